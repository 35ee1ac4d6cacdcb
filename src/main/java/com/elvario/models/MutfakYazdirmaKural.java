/*
 * Holds one rule that pairs a stock group id and a cari group id with a printer type string and a
 * printer number; the constructor sets all four fields, and each field has a plain getter and
 * setter with no checks on any value.
 */
package com.elvario.models;

public class MutfakYazdirmaKural {

    private int stokGrupId;
    private int cariGrupId;
    private String yaziciTur;
    private int yaziciNo;

    /**
     * Values are stored as given, so a null yaziciTur or a zero or negative id is kept unchanged.
     */
    public MutfakYazdirmaKural(int stokGrupId, int cariGrupId, String yaziciTur, int yaziciNo) {
        this.stokGrupId = stokGrupId;
        this.cariGrupId = cariGrupId;
        this.yaziciTur = yaziciTur;
        this.yaziciNo = yaziciNo;
    }

    public int getStokGrupId() {
        return stokGrupId;
    }

    public void setStokGrupId(int stokGrupId) {
        this.stokGrupId = stokGrupId;
    }

    public int getCariGrupId() {
        return cariGrupId;
    }

    public void setCariGrupId(int cariGrupId) {
        this.cariGrupId = cariGrupId;
    }

    public String getYaziciTur() {
        return yaziciTur;
    }

    public void setYaziciTur(String yaziciTur) {
        this.yaziciTur = yaziciTur;
    }

    public int getYaziciNo() {
        return yaziciNo;
    }

    public void setYaziciNo(int yaziciNo) {
        this.yaziciNo = yaziciNo;
    }
}
