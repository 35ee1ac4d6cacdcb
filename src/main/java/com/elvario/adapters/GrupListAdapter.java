/*
 * Shows Grup entries as cards with an icon that appears only for groups that have subgroups.
 * Tapping the card reports a selection via onSelect, and tapping the icon asks for the subgroups
 * via onClick. The list and listener are set through setters, and the list must be set before the
 * RecyclerView queries getItemCount.
 */
package com.elvario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Grup;

import java.util.List;

 public class GrupListAdapter extends RecyclerView.Adapter<GrupListAdapter.GrupHolder> {

     private List<Grup> mGrupList;
     private GrupListAdapter.OnClickListener mOnCLickListener;

     public void setOnCLickListener(GrupListAdapter.OnClickListener _onCLickListener) {
         mOnCLickListener = _onCLickListener;
     }

     public void setGrupList(List<Grup> _grupList) {
         this.mGrupList = _grupList;
         notifyDataSetChanged();
     }

    public interface OnClickListener {
        void onClick(Grup _grup);
        void onSelect(Grup _grup);
    }

    @Override
    public GrupListAdapter.GrupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_grup_list, parent, false);

        return new GrupHolder(view);
    }

    @Override
    public void onBindViewHolder(GrupHolder holder, final int position) {
        holder.txtGrupAdi.setText(mGrupList.get(position).gr_adi);
        // INVISIBLE rather than GONE keeps the icon's space in the layout. For example,
        // altGrupSayisi 0 hides the icon and 3 shows it.
        holder.imgOk.setVisibility(mGrupList.get(position).altGrupSayisi == 0? View.INVISIBLE:View.VISIBLE);
        // Both handlers read the item at tap time by the bound position, and both need the
        // listener set beforehand.
        holder.mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCLickListener.onSelect(mGrupList.get(position));  //Grup Seçimi
            }
        });

        holder.imgOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCLickListener.onClick(mGrupList.get(position)); // Altgrupları listelemek için.
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list directly, so it must not be null once the adapter is attached.
        return mGrupList.size();
    }

    public static class GrupHolder extends RecyclerView.ViewHolder{
        private CardView mainContent;
        private TextView txtGrupAdi;
        private ImageView imgOk;
        public GrupHolder(View view) {
            super(view);
            txtGrupAdi = (TextView) view.findViewById(R.id.txtGrupAdi);
            mainContent = (CardView) view.findViewById(R.id.mainContent);
            imgOk = (ImageView) view.findViewById(R.id.imgOk);

        }
    }
}
