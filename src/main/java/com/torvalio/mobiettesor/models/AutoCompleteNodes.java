/*
 * A mutable bean that AutoCompleteNodesParser fills field by field through the setters; equals and
 * hashCode are written so that they agree.
 */
package com.torvalio.mobiettesor.models;

/**
 * One place from the autocomplete service or the search history: a stop or a district with its
 * coordinates. Two entries are equal when name, code, type and coordinates are, so a history list
 * can tell a repeat.
 */
public class AutoCompleteNodes {

    private String name;
    private String code;
    private String type;
    private double lat;
    private double lon;
    /**
     * This field is optional: the parser leaves it null when the reply has no location. equals and
     * hashCode both ignore it.
     */
    private String location;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also returns false for null, so equals(null) is false.
        if (!(o instanceof AutoCompleteNodes))
            return false;
        AutoCompleteNodes n = (AutoCompleteNodes) o;
        // String.valueOf turns a null field into the text "null", so two entries with null names
        // compare equal without a null check. The coordinates must match exactly with ==.
        return String.valueOf(name).equals(String.valueOf(n.name)) && String.valueOf(code).equals(String.valueOf(n.code))
                && String.valueOf(type).equals(String.valueOf(n.type)) && lat == n.lat && lon == n.lon;
    }

    @Override
    public int hashCode() {
        // Uses only name and code, which are part of what equals compares, so equal entries always
        // share a hash. For example, two entries that differ only in lat land in the same bucket
        // but are not equal.
        return String.valueOf(name).hashCode() * 31 + String.valueOf(code).hashCode();
    }
}
