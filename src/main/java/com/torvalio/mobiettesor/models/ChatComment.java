/*
 * Holds one chat entry for display: its text, which side it sits on, an optional Route and Stats,
 * and a set of boolean flags that mark what kind of entry it is. Each member is a plain getter or
 * setter with no checks, defaults or derived values, so an object built with the no-argument
 * constructor has null text, route and stats and every flag false.
 */
package com.torvalio.mobiettesor.models;

import com.torvalio.mobiettesor.models.routemodels.Stats;

public class ChatComment {

    /**
     * Public, like comment below, so callers can read and write it directly as well as through
     * isLeft and setLeft; both paths touch the same field.
     */
    public boolean left;
    public String comment;
    private boolean active;
    private boolean textOnly;
    private Route route;
    private Stats stats;
    private boolean settings;
    private boolean chosenFromMap;
    private boolean touchForGPS;
    private boolean touchForNetwork;
    private boolean problemOccured;

    public boolean isChosenFromMap() {
        return chosenFromMap;
    }

    public void setChosenFromMap(boolean chosenFromMap) {
        this.chosenFromMap = chosenFromMap;
    }

    public boolean isSettings() {
        return settings;
    }

    public void setSettings(boolean settings) {
        this.settings = settings;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isTextOnly() {
        return textOnly;
    }

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    public boolean isTouchForGPS() {
        return touchForGPS;
    }

    public void setTouchForGPS(boolean touchForGPS) {
        this.touchForGPS = touchForGPS;
    }

    public boolean isTouchForNetwork() {
        return touchForNetwork;
    }

    public void setTouchForNetwork(boolean touchForNetwork) {
        this.touchForNetwork = touchForNetwork;
    }

    public boolean isProblemOccured() {
        return problemOccured;
    }

    public void setProblemOccured(boolean problemOccured) {
        this.problemOccured = problemOccured;
    }

    /**
     * Leaves every flag false and comment, route and stats null until the setters are called.
     */
    public ChatComment() {
    }

    /**
     * Takes all eleven values in field order; the five booleans after stats are positional, so
     * swapping two of them still compiles but sets the wrong flags.
     */
    public ChatComment(boolean left, String comment, boolean active, boolean textOnly, Route route, Stats stats,
                       boolean settings,boolean chosenFromMap,boolean touchForGPS,boolean touchForNetwork,boolean problemOccured) {
        this.left = left;
        this.comment = comment;
        this.active = active;
        this.textOnly = textOnly;
        this.route = route;
        this.stats = stats;
        this.settings = settings;
        this.chosenFromMap = chosenFromMap;
        this.touchForGPS = touchForGPS;
        this.touchForNetwork = touchForNetwork;
        this.problemOccured = problemOccured;
    }

}
