/*
 * Groups the Stats, Vehicles and Path of one route so it can be held by a ChatComment and passed
 * around as a single Serializable object.
 */
package com.torvalio.mobiettesor.models;

import com.torvalio.mobiettesor.models.routemodels.Path;
import com.torvalio.mobiettesor.models.routemodels.Stats;
import com.torvalio.mobiettesor.models.routemodels.Vehicles;

import java.io.Serializable;

/**
 * Java serialization of a Route succeeds only if the Stats, Vehicles and Path objects it
 * references are serializable too.
 */
public class Route implements Serializable {

    private Stats stats;
    private Vehicles vehicles;
    private Path path;

    public Route(Stats stats, Vehicles vehicles, Path path) {
        this.stats = stats;
        this.vehicles = vehicles;
        this.path = path;
    }

    public Route() {
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Vehicles getVehicles() {
        return vehicles;
    }

    public void setVehicles(Vehicles vehicles) {
        this.vehicles = vehicles;
    }
}
