/*
 * RecyclerView holder for one row showing belgeNo, tarih, cariAdi and tutar inside a CardView;
 * each child view is looked up once so binding code can reuse the references.
 */
package com.elvario.online.iade.views;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;

public class IadeBelgeView extends RecyclerView.ViewHolder {
    public TextView belgeNo;
    public TextView tarih;
    public TextView cariAdi;
    public TextView tutar;
    public CardView main;


    /**
     * findViewById returns null for an id the inflated layout lacks, and the matching field then
     * stays null.
     */
    public IadeBelgeView(View itemView) {
        super(itemView);

        belgeNo = itemView.findViewById(R.id.belgeNo);
        tarih = itemView.findViewById(R.id.tarih);
        cariAdi = itemView.findViewById(R.id.cariAdi);
        tutar = itemView.findViewById(R.id.tutar);
        main = itemView.findViewById(R.id.main);
    }
}
