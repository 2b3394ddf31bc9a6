/*
 * An immutable holder that ClosestNodeParser builds from one JSON object; all three fields are set
 * once in the constructor and are never changed.
 */
package com.torvalio.mobiettesor.models;

/**
 * A stop near a point, as the closest-node service lists it. Its type and code name it in a paths
 * query.
 */
public class ClosestNode {

    private String name;
    private String code;
    private String type;

    public ClosestNode(String name, String code, String type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
