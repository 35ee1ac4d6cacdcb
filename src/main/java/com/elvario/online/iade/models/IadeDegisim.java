/*
 * Entry tied to a party number, whose description defaults to a fixed label; amount, rate and
 * currency back the IadeIslemleri accessors.
 */
package com.elvario.online.iade.models;

public class IadeDegisim extends IadeIslemleri {
    public int cariNo;
    public double tutar;
    public String aciklama = "Değişim Fişi";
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
