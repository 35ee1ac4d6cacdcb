/*
 * Entry tied to a product id, with amount, rate and currency held in plain fields behind the
 * IadeIslemleri accessors.
 */
package com.elvario.online.iade.models;

public class IadeUrun extends IadeIslemleri{
    public int urunId;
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
