/*
 * Plain holder of public fields; FaturaApi.list returns its data as a list of these objects.
 */
package com.elvario.online.fatura.models;

public class Fatura {

    public int st_id;
    public String sb_adi;
    public String cr_adi;
    public String ps_adi;
    public String st_doviz;
    public String st_kur;
    public String st_tutar;
    public String st_tarih;
    public String cs_sube;
}
