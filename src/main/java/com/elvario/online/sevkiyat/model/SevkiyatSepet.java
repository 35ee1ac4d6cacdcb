/*
 * Mutable bean for one line of a Sevkiyat basket. It has six String, seven double, three int and
 * one boolean field, and each has a plain getter and setter with no checks. Unset fields keep Java
 * defaults (null, 0.0, 0, false). No setter changes any other field.
 */
package com.elvario.online.sevkiyat.model;

public class SevkiyatSepet {
    /**
     * Text fields accept null, and nothing here trims or validates them.
     */
    private String urunKodu, urunAdi, paraBirimi, urunTipi, barkod, urunBirim;
    /**
     * Quantities and amounts are doubles, so fractional values such as 2.5 are kept. Nothing here
     * ties tutar to fiyat or to any quantity, so callers that change one must update the others.
     */
    private double siparisAdet, envanterAdet, irsaliyeAdet, faturaAdet, sevkEdilecekAdet, fiyat, tutar;
    /**
     * Plain ints with no range checks; an unset value reads as 0.
     */
    private int stokSira, sepetNo, urunNo;
    private boolean onay;

    public double getSevkEdilecekAdet() {
        return sevkEdilecekAdet;
    }

    public void setSevkEdilecekAdet(double sevkEdilecekAdet) {
        this.sevkEdilecekAdet = sevkEdilecekAdet;
    }

    public String getUrunBirim() {
        return urunBirim;
    }

    public void setUrunBirim(String urunBirim) {
        this.urunBirim = urunBirim;
    }

    /**
     * Boolean getter uses the "is" prefix, so bean-style tools see the property as onay.
     */
    public boolean isOnay() {
        return onay;
    }

    public void setOnay(boolean onay) {
        this.onay = onay;
    }

    public int getSepetNo() {
        return sepetNo;
    }

    public void setSepetNo(int sepetNo) {
        this.sepetNo = sepetNo;
    }

    public String getUrunKodu() {
        return urunKodu;
    }

    public void setUrunKodu(String urunKodu) {
        this.urunKodu = urunKodu;
    }

    public String getUrunAdi() {
        return urunAdi;
    }

    public void setUrunAdi(String urunAdi) {
        this.urunAdi = urunAdi;
    }

    public double getSiparisAdet() {
        return siparisAdet;
    }

    public void setSiparisAdet(double siparisAdet) {
        this.siparisAdet = siparisAdet;
    }

    public double getEnvanterAdet() {
        return envanterAdet;
    }

    public void setEnvanterAdet(double envanterAdet) {
        this.envanterAdet = envanterAdet;
    }

    public double getIrsaliyeAdet() {
        return irsaliyeAdet;
    }

    public void setIrsaliyeAdet(double irsaliyeAdet) {
        this.irsaliyeAdet = irsaliyeAdet;
    }

    public double getFaturaAdet() {
        return faturaAdet;
    }

    public void setFaturaAdet(double faturaAdet) {
        this.faturaAdet = faturaAdet;
    }

    public double getFiyat() {
        return fiyat;
    }

    public void setFiyat(double fiyat) {
        this.fiyat = fiyat;
    }

    public double getTutar() {
        return tutar;
    }

    public void setTutar(double tutar) {
        this.tutar = tutar;
    }

    public String getParaBirimi() {
        return paraBirimi;
    }

    public void setParaBirimi(String paraBirimi) {
        this.paraBirimi = paraBirimi;
    }

    public String getUrunTipi() {
        return urunTipi;
    }

    public void setUrunTipi(String urunTipi) {
        this.urunTipi = urunTipi;
    }

    public int getStokSira() {
        return stokSira;
    }

    public void setStokSira(int stokSira) {
        this.stokSira = stokSira;
    }

    public String getBarkod() {
        return barkod;
    }

    public void setBarkod(String barkod) {
        this.barkod = barkod;
    }

    public int getUrunNo() {
        return urunNo;
    }

    public void setUrunNo(int urunNo) {
        this.urunNo = urunNo;
    }
}
