/*
 * Shows kitchen orders, one card per RestoranMasa with order number, time, customer and staff, and
 * each card holds a nested list of its basket lines drawn by MutfakSepetAdapter. A status tap in a
 * nested row is reported through OnSiparisClickListener with both the card index and the line
 * index. The caller can then pass those indices to updateSepetDurum to change that line and
 * refresh the whole list. addAll swaps the list reference and refreshes.
 */
package com.elvario.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.RestoranMasa;
import com.elvario.models.Sepet;

import java.util.ArrayList;
import java.util.List;

public class MutfakAdapter extends RecyclerView.Adapter<MutfakAdapter.CardViewHolder> {

    public List<RestoranMasa> mBelgeDatas;
    private OnSiparisClickListener mOnSiparisClickListener;
    private Context mContext;
    private Activity activity;
    public LinearLayoutManager linearLayoutManager;

    public MutfakAdapter(Activity _activity, ArrayList<RestoranMasa> _mBelgeDatas, OnSiparisClickListener _onSiparisClickListener) {
        this.activity = _activity;
        this.mBelgeDatas = _mBelgeDatas;
        this.mOnSiparisClickListener = _onSiparisClickListener;
    }

    public interface OnSiparisClickListener {
        void onDurumClick(Sepet sepet, String durum, int belgeIndex, int sepetIndex);
    }

    /**
     * The indices come from onDurumClick: _belgeIndex picks the order and _sepetIndex the line in
     * its belgeSepet. The full refresh rebinds every card, which builds fresh nested adapters that
     * show the new status.
     */
    public void updateSepetDurum(int _belgeIndex, int _sepetIndex, String _durum) {
        mBelgeDatas.get(_belgeIndex).belgeSepet.get(_sepetIndex).updateSiparisDurum(_durum);
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<RestoranMasa> _mBelgeDatas) {
        this.mBelgeDatas = _mBelgeDatas;
        notifyDataSetChanged();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView siparisNo;
        public TextView siparisTarih;
        public TextView siparisMusteri;
        public TextView siparisDurum;
        public TextView siparisAdres;
        public TextView siparisGidis;
        public TextView siparisDonus;
        public TextView siparisPersonel;
        public CardView cvMutfakSiparis;
        public RecyclerView rvMutfakSiparisSepet;

        public CardViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            cvMutfakSiparis = (CardView) view.findViewById(R.id.cvMutfakSiparis);
            siparisNo = (TextView) view.findViewById(R.id.siparisNo);
            siparisTarih = (TextView) view.findViewById(R.id.siparisTarih);
            siparisMusteri = (TextView) view.findViewById(R.id.siparisMusteri);
            siparisDurum = (TextView) view.findViewById(R.id.siparisDurum);
            siparisAdres = (TextView) view.findViewById(R.id.siparisAdres);
            siparisGidis = (TextView) view.findViewById(R.id.siparisGidis);
            siparisDonus = (TextView) view.findViewById(R.id.siparisDonus);
            siparisPersonel = (TextView) view.findViewById(R.id.siparisPersonel);
            rvMutfakSiparisSepet = (RecyclerView) view.findViewById(R.id.rvMutfakSiparisSepet);
        }

        @Override
        public void onClick(View view) { }

    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_mutfak, viewGroup, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder cardViewHolder, int position) {
        // bl_id is an int; String.valueOf avoids setText(int), which would treat the number as a
        // string resource id.
        int bl_id = mBelgeDatas.get(position).bl_id;
        cardViewHolder.siparisNo.setText(String.valueOf(bl_id));

        String bl_tarih = mBelgeDatas.get(position).bl_tarih;
        // Keeps the first 16 characters of bl_tarih. A shorter value throws
        // StringIndexOutOfBoundsException, so the date text must be at least that long.
        cardViewHolder.siparisTarih.setText(bl_tarih.substring(0, 16));

        String my_adi = mBelgeDatas.get(position).my_adi;
        cardViewHolder.siparisMusteri.setText(my_adi);

        String personel = mBelgeDatas.get(position).personel;
        cardViewHolder.siparisPersonel.setText(personel);

        //linear layout
        linearLayoutManager = new LinearLayoutManager(activity);
        cardViewHolder.rvMutfakSiparisSepet.setHasFixedSize(true);
        // Each bind gives the nested list its own LinearLayoutManager built from its own context,
        // since a layout manager can be attached to only one RecyclerView.
        cardViewHolder.rvMutfakSiparisSepet.setLayoutManager(new LinearLayoutManager(cardViewHolder.rvMutfakSiparisSepet.getContext()));
        // A new nested adapter is built on every bind over a copy of belgeSepet, so later changes
        // to that list show only after the card is bound again. The lambda adds the card's
        // position to the inner index before calling the listener.
        MutfakSepetAdapter adapter = new MutfakSepetAdapter(activity.getApplicationContext(), new ArrayList<>(mBelgeDatas.get(position).belgeSepet), (sepet, durum, index) -> mOnSiparisClickListener.onDurumClick(sepet, durum,position,index));
        cardViewHolder.rvMutfakSiparisSepet.setAdapter(adapter);

        cardViewHolder.cvMutfakSiparis.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so the normal click path still
                // runs.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBelgeDatas.size();
    }
}
