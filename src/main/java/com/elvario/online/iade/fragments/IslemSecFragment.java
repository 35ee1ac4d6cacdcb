/*
 * Offers three ways to start a document search: a typed document number, a record picked from
 * CariListe, or a product picked from UrunListe. Each button opens a dialog whose callback calls
 * forward on the shared wizard and then getBelgeList with the type "belge", "cari" or "stok", the
 * chosen value as text, and the text of the date spinner's selected item.
 */
package com.elvario.online.iade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.elvario.R;
import com.elvario.dialogs.CariListe;
import com.elvario.dialogs.Keypad;
import com.elvario.dialogs.UrunListe;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.utils.CustomFragment;

public class IslemSecFragment extends CustomFragment {

    private Button btnBelgeNoIleAra;
    private Button btnCaridenAra;
    private Button btnStoktanAra;
    private Spinner spinnerTarih;
    private IadeSihirbaziActivity mSihirbaz;

    public IslemSecFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_iade_islem_sec, container, false);

        mSihirbaz = IadeSihirbaziActivity.getInstance();

        btnBelgeNoIleAra = view.findViewById(R.id.btnBelgeNoIleAra);
        btnCaridenAra = view.findViewById(R.id.btnCaridenAra);
        btnStoktanAra = view.findViewById(R.id.btnStoktanAra);

        spinnerTarih = view.findViewById(R.id.spinnerTarih);
        // Index 2 is preselected, so the spinner's entries need at least three items.
        spinnerTarih.setSelection(2);

        btnBelgeNoIleAra.setOnClickListener(v -> {
            Keypad keypad = new Keypad();
            keypad.setTextPadShow(true);
            // The keypad shows its text pad and opens as a modal dialog.
            keypad.setModal(true);
            keypad.setOnKeyPadListener(text -> {
                mSihirbaz.forward();
                // The typed text is used unchanged as the document number, and the date is the
                // spinner text read at the moment of confirming.
                mSihirbaz.getBelgeList("belge",text,spinnerTarih.getSelectedItem().toString());
            });
            keypad.show(getFragmentManager(),"Keypad");
        });

        btnCaridenAra.setOnClickListener(v -> {
            CariListe liste = new CariListe();
            liste.setOnClickListener(cari -> {
                mSihirbaz.forward();
                // The picked record's cr_no is turned into text, because getBelgeList takes every
                // filter value as a string.
                mSihirbaz.getBelgeList("cari", String.valueOf(cari.cr_no),spinnerTarih.getSelectedItem().toString());
            });
            liste.show(getFragmentManager(),"Cari Liste");
        });

        btnStoktanAra.setOnClickListener(v -> {
            UrunListe liste = new UrunListe();
            liste.setOnClickListener(urun -> {
                mSihirbaz.forward();
                // Stock searches parse this text back into an integer in
                // BelgeSecFragment.getBelgeList, so the value has to stay a plain number string.
                mSihirbaz.getBelgeList("stok", String.valueOf(urun.ur_no),spinnerTarih.getSelectedItem().toString());
            });
            liste.show(getFragmentManager(),"Ürün Liste");
        });

        return view;
    }

    @Override
    public String getName() {
        return "Test";
    }
}
