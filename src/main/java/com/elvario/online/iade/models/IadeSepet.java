/*
 * One fetched product line; kdv is a percent, and adet and fiyat are overwritten by numpad edits.
 */
package com.elvario.online.iade.models;

public class IadeSepet {
    public int id;
    public String urunKodu;
    public String urunAdi;
    public String birim;
    public double adet;
    public double fiyat;
    public double kdv;
    public String sepetFiyat;
    public String tutar;
}
