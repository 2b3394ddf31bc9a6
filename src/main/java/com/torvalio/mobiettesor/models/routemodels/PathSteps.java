/*
 * A serializable bean inside a Route. DrawRoutes reads type to pick the colour and pin, line as
 * the pin's title, and node as the polyline's points.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;
import java.util.List;

/**
 * One leg of a route: a walk or a ride on a line, with the points its line passes. Only walks
 * carry a distance, in metres.
 */
public class PathSteps implements Serializable {

    private String line;
    /**
     * Matched against the Statics patterns; a type that matches none of them is drawn as walking.
     */
    private String type;
    private int duration;
    private String action;
    private int distance;
    /**
     * This list can be empty, and then DrawRoutes puts no pin on the step. getNode returns the
     * list itself, so a caller that changes it changes the step.
     */
    private List<Nodes> node;

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<Nodes> getNode() {
        return node;
    }

    public void setNode(List<Nodes> node) {
        this.node = node;
    }
}
