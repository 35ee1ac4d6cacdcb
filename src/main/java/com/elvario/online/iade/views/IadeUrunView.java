/*
 * RecyclerView holder for one product row: seven TextViews plus a selection CheckBox, each looked
 * up once from the inflated item view.
 */
package com.elvario.online.iade.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;

public class IadeUrunView extends RecyclerView.ViewHolder {
    public TextView urunKodu;
    public TextView urunAdi;
    public TextView iadeMiktar;
    public TextView birim;
    public TextView sfiyat;
    public TextView fiyat;
    public TextView tutar;
    public CheckBox chkUrun;
    public IadeUrunView(View itemView) {
        super(itemView);

        urunKodu = itemView.findViewById(R.id.urunKodu);
        urunAdi = itemView.findViewById(R.id.urunAdi);
        // The field is called iadeMiktar but it is bound to R.id.iadeMiktari, so a search for one
        // name will not find the other.
        iadeMiktar = itemView.findViewById(R.id.iadeMiktari);
        birim = itemView.findViewById(R.id.birim);
        sfiyat = itemView.findViewById(R.id.sfiyat);
        fiyat = itemView.findViewById(R.id.fiyat);
        tutar = itemView.findViewById(R.id.tutar);
        chkUrun = itemView.findViewById(R.id.chkUrun);

    }
}
