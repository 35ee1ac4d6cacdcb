/*
 * Displays restaurant tables and table groups in one grid, with null entries drawn as a loading
 * spinner. Each entry's bl_durum chooses its card: "grup" opens a group via onGrupClick and
 * "grupGeri" is a back card that calls grupGeri. Any other value gives a table card showing name,
 * delay, staff, ready orders and total; it calls onMasaClick, and onMasaLongClick when the table
 * has an order. geriButton and mainButton insert extra cards at the top, add and insertAll append,
 * addAll replaces the list, and clear empties it in place. The delay threshold used for coloring
 * is read from settings once, in the constructor.
 */
package com.elvario.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Ayarlar;
import com.elvario.models.RestoranMasa;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.List;

public class GarsonMasaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<RestoranMasa> mDatas;
    Context mContext;
    garsonMasaClickListener mListener;
    /**
     * Minutes of delay above which a table with an order is colored red. It is parsed once from
     * the MASA_SURE setting, so that setting must hold an integer string or the constructor throws
     * NumberFormatException.
     */
    private int restoranMasaSure;
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private long haricSiparis;

    public GarsonMasaAdapter(Context _context, ArrayList<RestoranMasa> _datas, garsonMasaClickListener _listener) {
        mDatas = _datas;
        mContext = _context;
        mListener=_listener;

        Ayarlar ayarlar=new Ayarlar(mContext);
        restoranMasaSure= Integer.valueOf(ayarlar.getString(WebpossAyar.MASA_SURE));
    }

    /**
     * Callbacks for the three card kinds; onMasaLongClick also receives the pressed view.
     */
    public interface garsonMasaClickListener {
        void onGrupClick(int id);
        void grupGeri();
        void onMasaClick(RestoranMasa _masa);
        void onMasaLongClick(RestoranMasa masa,View view);
    }

    public void add(RestoranMasa _masa) {
        mDatas.add(_masa);
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Puts a "Geri" card at index 0 and shifts every other entry down by one; calling it twice
     * leaves two such cards.
     */
    public void geriButton() {
        RestoranMasa masa = new RestoranMasa(mContext);
        masa.my_adi = "Geri";
        masa.bl_durum="grupGeri";
        mDatas.add(0, masa);
        notifyDataSetChanged();
    }

    /**
     * Puts a "Main" card at index 0, marked with bl_durum "grupMain".
     */
    public void mainButton() {
        RestoranMasa masa = new RestoranMasa(mContext);
        masa.my_adi = "Main";
        masa.bl_durum="grupMain";
        mDatas.add(0, masa);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later add, clear and insertAll calls work on the passed
     * list, not the old one.
     */
    public void addAll(ArrayList<RestoranMasa> _datas) {
        mDatas = _datas;
        notifyDataSetChanged();
    }

    public void insertAll(ArrayList<RestoranMasa> _datas) {
        mDatas.addAll(_datas);
        notifyDataSetChanged();
    }

    /**
     * Scans every entry and keeps the last one whose bl_id equals siparis_id, so when ids are
     * duplicated only that one is removed; no match leaves the list unchanged.
     */
    public void hariciSiparisRemove(long siparis_id)
    {
        RestoranMasa my_masa=null;
        for (RestoranMasa masa : mDatas) {
            if (masa.bl_id==siparis_id)
            {
                my_masa=masa;
            }
        }

        if (my_masa!=null)
         mDatas.remove(my_masa);
    }


    /**
     * Holds the spinner shown for null entries; binding only sets it to indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.loading_spinner);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUrunAdi;
        public TextView txtFiyat;
        public CardView cvUrun;
        public RelativeLayout rlGeriButton;
        public RelativeLayout rlUrAdi;
        public LinearLayout llFiyat;
        public ImageView imageButton;

        public ViewHolder(View itemView) {
            super(itemView);

            txtUrunAdi = (TextView) itemView.findViewById(R.id.txtUrunAdi);
            txtFiyat = (TextView) itemView.findViewById(R.id.txtFiyat);
            cvUrun = (CardView) itemView.findViewById(R.id.cvUrun);
            rlGeriButton = (RelativeLayout) itemView.findViewById(R.id.rlGeriButon);
            rlUrAdi = (RelativeLayout) itemView.findViewById(R.id.rlUrAdi);
            llFiyat = (LinearLayout) itemView.findViewById(R.id.llFiyat);
            imageButton = (ImageView) itemView.findViewById(R.id.imageButton);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading slot and gets the spinner view type.
        return mDatas.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder){
            final ViewHolder viewHolder = (ViewHolder)holder;
            // Every bind first resets the icon, visibility, alpha and long-click handler, because
            // holders are recycled and the branches below change only part of this state.
            viewHolder.imageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_arrow_back_grey_36dp));
            viewHolder.rlUrAdi.setVisibility(View.VISIBLE);
            viewHolder.rlGeriButton.setVisibility(View.GONE);
            viewHolder.llFiyat.setAlpha(1f);
            viewHolder.cvUrun.setOnLongClickListener(null);

            // bl_durum must be non-null for every non-null entry, since equals is called on it
            // directly.
            if (mDatas.get(position).bl_durum.equals("grup") ) {
                viewHolder.llFiyat.setVisibility(View.GONE);
                viewHolder.txtUrunAdi.setText(mDatas.get(position).my_adi);
                viewHolder.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onGrupClick(mDatas.get(position).my_id);
                    }
                });
                viewHolder.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_grey_100));
            }
            else if (mDatas.get(position).bl_durum.equals("grupGeri")) {
                viewHolder.txtUrunAdi.setText(mDatas.get(position).my_adi);
                viewHolder.llFiyat.setVisibility(View.GONE);
                viewHolder.rlGeriButton.setVisibility(View.VISIBLE);
                viewHolder.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_grey_200));
                viewHolder.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.grupGeri();
                    }
                });
            }
            else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(mDatas.get(position).my_adi);
                stringBuilder.append("\n");
                // The delay line appears only when gecikme is non-empty and parses to more than
                // zero. For example, "12" adds "12 DK" and "0" adds nothing.
                if (!TextUtils.isEmpty(mDatas.get(position).gecikme)) {
                    if (Integer.valueOf(mDatas.get(position).gecikme) > 0) {
                        stringBuilder.append(mDatas.get(position).gecikme);
                        stringBuilder.append(" DK");
                        stringBuilder.append("\n");
                    }
                }
                stringBuilder.append(mDatas.get(position).personel);
                stringBuilder.append("\n");
                stringBuilder.append(mDatas.get(position).hazirSiparisler);
                stringBuilder.append("\n");

                viewHolder.txtUrunAdi.setText(stringBuilder.toString());
                viewHolder.llFiyat.setVisibility(View.VISIBLE);
                viewHolder.rlGeriButton.setVisibility(View.GONE);
                // The total is formatted through Tools.decimalFormat and followed by the currency
                // symbol.
                viewHolder.txtFiyat.setText(String.format("%s %s", Tools.decimalFormat(mDatas.get(position).toplam, null), mDatas.get(position).paraSimge));
                viewHolder.cvUrun.setCardBackgroundColor(mContext.getResources().getColor(R.color.md_white_1000));


                if (mDatas.get(position).siparis_var)
                {
                    // When an order is present, gecikme is parsed without the empty check above,
                    // so it must hold an integer string here. With restoranMasaSure 30, gecikme
                    // "45" gives a red bar, while "30" or "10" gives a green one.
                    int gecikmeDakika=Integer.valueOf(mDatas.get(position).gecikme);

                    viewHolder.llFiyat.setBackgroundColor(mContext.getResources().getColor(gecikmeDakika>restoranMasaSure ? R.color.md_red_700 : R.color.md_green_400));

                    // Status "P", in either case, dims the price bar to half opacity.
                    if (mDatas.get(position).bl_durum.equalsIgnoreCase("P"))
                        viewHolder.llFiyat.setAlpha(0.5f);
                }
                else {
                    // Tables with no order always get the blue bar.
                    viewHolder.llFiyat.setBackgroundColor(mContext.getResources().getColor(R.color.md_blue_700));
                }

                viewHolder.cvUrun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry is fetched at tap time, by the bound index, from the current
                        // list.
                        mListener.onMasaClick(mDatas.get(position));
                    }
                });

                // Only tables with an order get a long-press handler; returning true consumes the
                // event, so no normal click follows.
                if (mDatas.get(position).siparis_var)
                {
                viewHolder.cvUrun.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mListener.onMasaLongClick(mDatas.get(position),view);
                        return true;
                    }
                });
                }
            }
        }
        else{
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_masa_group, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progres_spinner, parent, false);
            holder = new ProgressViewHolder(view);
        }
        
        return holder;
    }

}
