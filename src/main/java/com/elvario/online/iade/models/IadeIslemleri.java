/*
 * Common view of an entry as amount, count, rate and currency, so the four subclasses can be
 * handled alike.
 */
package com.elvario.online.iade.models;

public abstract class IadeIslemleri {
    public abstract double getTutar();

    public abstract double getAdet();

    public abstract void setKur(double kur);

    public abstract String getDoviz();

    public abstract void setDoviz(String value);

    public abstract double getKur();
}
