/*
 * A serializable bean with one count for each step type that DrawRoutes styles, plus walking. It
 * has setters only, so the counts are filled in but never read through this class.
 */
package com.torvalio.mobiettesor.models.routemodels;

import java.io.Serializable;

/**
 * How many steps of each type a route has.
 */
public class Vehicles implements Serializable {

    /**
     * Every count starts at 0, so a type the server leaves out reads as none.
     */
    private int walk;
    private int turyol;
    private int tram;
    private int metro;
    private int bus;
    private int ferry;
    private int ido;
    private int dentur;

    public void setWalk(int walk) {
        this.walk = walk;
    }

    public void setTuryol(int turyol) {
        this.turyol = turyol;
    }

    public void setTram(int tram) {
        this.tram = tram;
    }

    public void setMetro(int metro) {
        this.metro = metro;
    }

    public void setBus(int bus) {
        this.bus = bus;
    }

    public void setFerry(int ferry) {
        this.ferry = ferry;
    }

    public void setIdo(int ido) {
        this.ido = ido;
    }

    public void setDentur(int dentur) {
        this.dentur = dentur;
    }
}
