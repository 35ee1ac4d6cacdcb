/*
 * Shows a list of Aciklama items as cards labeled with their name, and passes only the tapped
 * item's name, not the item, to an OnClickListener the caller sets.
 */
package com.elvario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Aciklama;

import java.util.List;

public class AciklamaAdapter extends RecyclerView.Adapter<AciklamaAdapter.AciklamaView> {

    private List<Aciklama> aciklamaList;
    private OnClickListener onClickListener;

    /**
     * Receives the getAdi() text of the tapped row.
     */
    public interface OnClickListener{
        void onClick(String adi);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The list must be set before the RecyclerView asks for a count, because getItemCount reads
     * its size directly.
     */
    public void setAciklamaList(List<Aciklama> aciklamaList) {
        this.aciklamaList = aciklamaList;
    }

    public static class AciklamaView extends RecyclerView.ViewHolder{
        private CardView cvAciklama;
        private TextView txtAciklamaAdi;

        public AciklamaView(View itemView) {
            super(itemView);
            cvAciklama = (CardView)itemView.findViewById(R.id.cvAciklama);
            txtAciklamaAdi = (TextView) itemView.findViewById(R.id.txtAciklamaAdi);
        }
    }

    @Override
    public void onBindViewHolder(AciklamaView holder, final int position) {
        holder.txtAciklamaAdi.setText(aciklamaList.get(position).getAdi());
        // The name is read again at tap time from the current list using the bound position, so
        // the listener must be set before any card is tapped.
        holder.cvAciklama.setOnClickListener(v -> onClickListener.onClick(aciklamaList.get(position).getAdi()));
    }

    @Override
    public AciklamaView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_aciklama_liste, parent, false);
        return new AciklamaView(view);
    }

    @Override
    public int getItemCount() {
        return aciklamaList.size();
    }

}
