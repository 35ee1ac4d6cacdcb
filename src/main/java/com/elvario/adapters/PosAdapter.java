/*
 * Shows bank POS entries by name and reports which one the user taps. The adapter holds the list
 * given to its constructor or to addAll and inflates one card per row. On bind it sets the name
 * and a click listener that passes that row's BankaPos to the bankaPosClickListener.
 */
package com.elvario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.BankaPos;

import java.util.ArrayList;
import java.util.List;

public class PosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<BankaPos> mDatas;
    Context mContext;
    bankaPosClickListener mListener;

    public PosAdapter(Context _context, ArrayList<BankaPos> _datas, bankaPosClickListener _listener) {
        mDatas = _datas;
        mContext = _context;
        mListener = _listener;
    }

    /**
     * Takes the new list by reference and redraws every row.
     */
    public void addAll(ArrayList<BankaPos> _datas) {
        mDatas = _datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder here only ever creates this class's
        // ViewHolder.
        ViewHolder h = (ViewHolder) holder;
        h.txtPosAdi.setText(mDatas.get(position).posad);

        // A new listener is set on every bind, replacing the one this recycled card had for its
        // previous row.
        h.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(mDatas.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_bankapos, parent, false);

        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtPosAdi;
        public CardView mCardView;

        public ViewHolder(View itemView) {
            super(itemView);

            txtPosAdi = (TextView) itemView.findViewById(R.id.txtPosAdi);
            mCardView = (CardView) itemView.findViewById(R.id.cvBankaPos);
        }
    }

    /**
     * Receives the whole BankaPos object of the tapped row.
     */
    public interface bankaPosClickListener {
        void onClick(BankaPos selectedPos);
    }
}
