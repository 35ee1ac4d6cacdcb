/*
 * One checked row: its id, quantity, net price and price including tax.
 */
package com.elvario.online.iade.models;

public class IadeSelected {
    public int id;
    public double adet;
    public double fiyatKdv;
    public double fiyat;

    public int getId() {
        return id;
    }
}
