/*
 * Lists Grup entries as cards labeled with gr_adi and reports the tapped Grup to the listener
 * passed in the constructor; clear empties the list in place and refreshes.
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
import com.elvario.models.Grup;

import java.util.ArrayList;
import java.util.List;

public class GrupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the list passed to the constructor by reference, so clear also empties the caller's
     * list.
     */
    List<Grup> mDatas;
    Context mContext;
    grupClickListener mListener;

    public GrupAdapter(Context _context, ArrayList<Grup> _datas, grupClickListener _listener) {
        mDatas = _datas;
        mContext = _context;
        mListener = _listener;
    }

    /**
     * Receives the whole Grup object, not just its name.
     */
    public interface grupClickListener {
        void onClick(Grup _grup);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtGrup;
        public CardView mCardView;

        public ViewHolder(View itemView) {
            super(itemView);

            txtGrup = (TextView) itemView.findViewById(R.id.txtUrunAdi);
            mCardView = (CardView) itemView.findViewById(R.id.cvGrup);
        }
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Every holder is a ViewHolder, since onCreateViewHolder builds only that type, so this
        // cast holds.
        final ViewHolder viewHolder = (ViewHolder)holder;
        viewHolder.txtGrup.setText(mDatas.get(position).gr_adi);

        viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at tap time, by the bound position, from the current list.
                mListener.onClick(mDatas.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grup, parent, false);

        return new ViewHolder(view);
    }

}
