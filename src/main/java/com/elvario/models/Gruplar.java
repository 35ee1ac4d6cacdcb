/*
 * Holds one group row's columns, with a getter and a setter for each field. Unlike Grup it does no
 * database work, and it carries gr_alturunvar, gr_renk and dy_yol, which Grup lacks. With only the
 * implicit no-argument constructor, every field stays at its Java default (0 or null) until its
 * setter is called.
 */
package com.elvario.models;

public class Gruplar {
    private int gr_id;
    private String gr_adi;
    private int gr_parent_id;
    private int gr_sira;
    private int gr_alturunvar;
    private String gr_izahat;
    private String gr_renk;
    private String dy_yol;

    public int getGr_id() {
        return gr_id;
    }

    public void setGr_id(int gr_id) {
        this.gr_id = gr_id;
    }

    public String getGr_adi() {
        return gr_adi;
    }

    public void setGr_adi(String gr_adi) {
        this.gr_adi = gr_adi;
    }

    public int getGr_parent_id() {
        return gr_parent_id;
    }

    public void setGr_parent_id(int gr_parent_id) {
        this.gr_parent_id = gr_parent_id;
    }

    public int getGr_sira() {
        return gr_sira;
    }

    public void setGr_sira(int gr_sira) {
        this.gr_sira = gr_sira;
    }

    public int getGr_alturunvar() {
        return gr_alturunvar;
    }

    public void setGr_alturunvar(int gr_alturunvar) {
        this.gr_alturunvar = gr_alturunvar;
    }

    public String getGr_izahat() {
        return gr_izahat;
    }

    public void setGr_izahat(String gr_izahat) {
        this.gr_izahat = gr_izahat;
    }

    public String getGr_renk() {
        return gr_renk;
    }

    public void setGr_renk(String gr_renk) {
        this.gr_renk = gr_renk;
    }

    public String getDy_yol() {
        return dy_yol;
    }

    public void setDy_yol(String dy_yol) {
        this.dy_yol = dy_yol;
    }
}
