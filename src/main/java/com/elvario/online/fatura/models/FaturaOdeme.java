/*
 * Plain holder of public fields; FaturaApi.odemeDegistir sends a list of these as its request
 * body.
 */
package com.elvario.online.fatura.models;

public class FaturaOdeme {

    public int bankano;
    public int cekId;
    public long planid;
    public String odemeTipi;
    public String birim;
    public double kur;
    public double tutar;
    public long posid;

}
