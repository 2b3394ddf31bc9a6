/*
 * Pairs a route's list of points with its list of steps; both lists are stored and returned as the
 * same references passed in, and are null after the no-argument constructor.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;
import java.util.List;

public class Path implements Serializable {

    private List<PathPoints> points;
    private List<PathSteps> steps;

    public Path() {
    }

    public Path(List<PathPoints> points, List<PathSteps> steps) {
        this.points = points;
        this.steps = steps;
    }

    public List<PathPoints> getPoints() {
        return points;
    }

    public void setPoints(List<PathPoints> points) {
        this.points = points;
    }

    public List<PathSteps> getSteps() {
        return steps;
    }

    public void setSteps(List<PathSteps> steps) {
        this.steps = steps;
    }
}
