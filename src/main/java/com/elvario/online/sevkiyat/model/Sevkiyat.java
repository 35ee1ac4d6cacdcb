package com.elvario.online.sevkiyat.model;

import java.io.Serializable;

/**
 * One shipment document of the list; fields are named as in the server JSON.
 */
public class Sevkiyat implements Serializable {

    public static final String KEY = "sevkiyat";

    private int belgeId;
    private String belgeNo, belgeTarih, sevkTarih, cariAdi, cariSube, cariDoviz, doviz;
    private double tutar;
    private boolean onay;

    public int getBelgeId() {
        return belgeId;
    }

    public String getBelgeNo() {
        return belgeNo;
    }

    public String getBelgeTarih() {
        return belgeTarih;
    }

    public String getSevkTarih() {
        return sevkTarih;
    }

    public String getCariAdi() {
        return cariAdi;
    }

    public String getCariSube() {
        return cariSube;
    }

    public String getCariDoviz() {
        return cariDoviz;
    }

    public String getDoviz() {
        return doviz;
    }

    public double getTutar() {
        return tutar;
    }

    public boolean isOnay() {
        return onay;
    }
}
