/*
 * Lists kitchen order-basket lines in a RecyclerView, each card showing name, quantity, unit, note
 * and status, and lets staff move a line to a new status. onBindViewHolder reads each line's
 * status string to choose which of the two buttons appear. A button click hands the item, a target
 * status string and the bound position to the OnDurumClickListener given to the constructor.
 * addAll swaps in a new list and redraws every row.
 */
package com.elvario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Sepet;

import java.util.ArrayList;
import java.util.List;

public class MutfakSepetAdapter extends RecyclerView.Adapter<MutfakSepetAdapter.CardViewHolder> {

    public Context mContext;
    public List<Sepet> mSepet;
    private OnDurumClickListener onDurumClickListener;

    /**
     * The list is kept by reference, not copied, so the caller and the adapter share it.
     */
    public MutfakSepetAdapter(Context mContext, List<Sepet> _mSepet, OnDurumClickListener listener) {
        this.mContext = mContext;
        mSepet = _mSepet;
        this.onDurumClickListener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows at once; no per-item change events are
     * sent.
     */
    public void addAll(ArrayList<Sepet> _mSepet) {
        mSepet = _mSepet;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_mutfak_sepet, viewGroup, false);

        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, int i) {

        // Status text is compared below ignoring case, so "hazir" and "HAZIR" pick the same
        // buttons.
        cardViewHolder.sepetUrunDurum.setText(mSepet.get(i).sp_siparisdurum);

        cardViewHolder.sepetUrunAd.setText(mSepet.get(i).sp_uradi);
        cardViewHolder.sepetUrunAdet.setText(String.valueOf(mSepet.get(i).sp_adet));
        cardViewHolder.sepetUrunBirim.setText(String.valueOf(mSepet.get(i).sp_birim));

        // A single space is written instead of skipping, so a recycled card never keeps the
        // previous row's note.
        if (mSepet.get(i).sp_aciklama == null) {
            cardViewHolder.sepetUrunAciklama.setText(" ");
        } else {
            cardViewHolder.sepetUrunAciklama.setText(String.valueOf(mSepet.get(i).sp_aciklama));
        }

        // Three cases: TAMAMLANDI hides both buttons; HAZIR shows only the HAZIR button; any other
        // status shows both.
        if (mSepet.get(i).sp_siparisdurum.equalsIgnoreCase("TAMAMLANDI")) {
            // GONE removes the buttons from layout, so a listener left from an earlier bind of
            // this holder cannot receive clicks.
            cardViewHolder.btnSepetHazir.setVisibility(View.GONE);
            cardViewHolder.btnSepetHazirla.setVisibility(View.GONE);
        } else if (mSepet.get(i).sp_siparisdurum.equalsIgnoreCase("HAZIR")) {
            cardViewHolder.btnSepetHazir.setVisibility(View.VISIBLE);
            cardViewHolder.btnSepetHazir.setOnClickListener(v -> onDurumClickListener.onDurumClick(mSepet.get(i), "HAZIR", i));
            // INVISIBLE, unlike GONE, keeps the button's space, so the HAZIR button stays in the
            // same place as on rows showing both.
            cardViewHolder.btnSepetHazirla.setVisibility(View.INVISIBLE);
        } else {
            cardViewHolder.btnSepetHazir.setVisibility(View.VISIBLE);
            cardViewHolder.btnSepetHazirla.setVisibility(View.VISIBLE);
            cardViewHolder.btnSepetHazir.setOnClickListener(v -> onDurumClickListener.onDurumClick(mSepet.get(i), "HAZIR", i));
            cardViewHolder.btnSepetHazirla.setOnClickListener(v -> onDurumClickListener.onDurumClick(mSepet.get(i), "HAZIRLANIYOR", i));
        }


    }

    @Override
    public int getItemCount() {
        return mSepet.size();
    }

    /**
     * Non-static inner class, so it carries a reference to its adapter.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        TextView sepetUrunAd, sepetUrunAdet, sepetUrunBirim, sepetUrunAciklama, sepetUrunDurum;
        public CardView cvMutfakSiparisSepet;
        Button btnSepetHazir, btnSepetHazirla;

        public CardViewHolder(View itemView) {
            super(itemView);

            sepetUrunAd = itemView.findViewById(R.id.sepetUrunAd);
            sepetUrunAdet = itemView.findViewById(R.id.sepetUrunAdet);
            sepetUrunBirim = itemView.findViewById(R.id.sepetUrunBirim);
            sepetUrunAciklama = itemView.findViewById(R.id.sepetUrunAciklama);
            sepetUrunDurum = itemView.findViewById(R.id.sepetUrunDurum);
            cvMutfakSiparisSepet = itemView.findViewById(R.id.cvMutfakSiparisSepet);
            btnSepetHazir = itemView.findViewById(R.id.btnSepetHazir);
            btnSepetHazirla = itemView.findViewById(R.id.btnSepetHazirla);

        }
    }

    /**
     * This adapter only ever passes "HAZIR" or "HAZIRLANIYOR" as durum, plus the position the row
     * had when it was bound.
     */
    public interface OnDurumClickListener {
        void onDurumClick(Sepet sepet, String durum,int position);
    }
}
