/*
 * Entry with only amount, rate and currency, with no party or product id, backing the
 * IadeIslemleri accessors.
 */
package com.elvario.online.iade.models;

public class IadeNakit extends IadeIslemleri{
    public double tutar;
    public double kur;
    public String doviz;
    @Override
    public double getTutar() {
        return tutar;
    }

    @Override
    public void setKur(double kur) {
        this.kur = kur;
    }

    @Override
    public String getDoviz() {
        return doviz;
    }

    @Override
    public void setDoviz(String doviz) {
        this.doviz = doviz;
    }

    @Override
    public double getKur() {
        return kur;
    }

    @Override
    public double getAdet() {
        return 1;
    }
}
