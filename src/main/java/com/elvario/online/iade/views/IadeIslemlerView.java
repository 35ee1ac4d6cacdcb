/*
 * RecyclerView holder that exposes the widgets of one row: four CardViews, nine EditTexts, a
 * currency Spinner and four ImageButtons. It only looks the widgets up; showing cards, reading
 * amounts and wiring the buttons are left to the code that binds the holder.
 */
package com.elvario.online.iade.views;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;

public class IadeIslemlerView extends RecyclerView.ViewHolder {
    /**
     * The four cards have names that match the four delete buttons below.
     */
    public CardView nakit;
    public CardView urun;
    public CardView cari;
    public CardView degisim;
    /**
     * These are EditTexts, so binding code must read their current text and cannot rely on a value
     * it set earlier.
     */
    public EditText txtDegisimHesabi;
    public EditText txtFisTutar;
    public EditText txtCariAdi;
    public EditText txtCariTutar;
    public EditText txtUrunTutar;
    public EditText txtUrunAdi;
    public EditText txtNakitTutar;
    public EditText txtKur;
    public EditText txtDovizTutar;
     public Spinner spinnerDoviz;
    /**
     * Each button's name matches one card (nakit, urun, cari, degisim); any click handling is
     * attached outside this class.
     */
    public ImageButton btnNakitSil;
    public ImageButton btnUrunSil;
    public ImageButton btnCariSil;
    public ImageButton btnDegisimSil;

    /**
     * Every lookup runs against itemView, so the row layout must contain all seventeen ids, or the
     * matching field is null.
     */
    public IadeIslemlerView(View itemView) {
        super(itemView);
        nakit = itemView.findViewById(R.id.nakit);
        urun = itemView.findViewById(R.id.urun);
        cari = itemView.findViewById(R.id.cari);
        degisim = itemView.findViewById(R.id.degisim);

        txtDegisimHesabi = itemView.findViewById(R.id.txtDegisimHesabi);
        txtFisTutar = itemView.findViewById(R.id.txtFisTutar);
        txtCariAdi = itemView.findViewById(R.id.txtCariAdi);
        txtCariTutar = itemView.findViewById(R.id.txtCariTutar);
        txtUrunTutar = itemView.findViewById(R.id.txtUrunTutar);
        txtUrunAdi = itemView.findViewById(R.id.txtUrunAdi);
        txtNakitTutar = itemView.findViewById(R.id.txtNakitTutar);
        txtKur = itemView.findViewById(R.id.txtKur);
        txtDovizTutar = itemView.findViewById(R.id.txtDovizTutar);
        spinnerDoviz = itemView.findViewById(R.id.spinnerDoviz);
        btnNakitSil = itemView.findViewById(R.id.btnNakitSil);
        btnUrunSil = itemView.findViewById(R.id.btnUrunSil);
        btnCariSil = itemView.findViewById(R.id.btnCariSil);
        btnDegisimSil = itemView.findViewById(R.id.btnDegisimSil);
    }
}
