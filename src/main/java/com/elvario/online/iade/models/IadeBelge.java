/*
 * Plain holder of one document's fields; UrunSecFragment keeps the one given to getSepetList and
 * passes it on.
 */
package com.elvario.online.iade.models;

public class IadeBelge {
    public int id;
    public int cariNo;
    public String cariAdi;
    public String tarih;
    public String belgeNo;
    public String doviz;
    public String tutar;
    public double belgeKur;
    public String cariDoviz;
    public double cariKur;
}
