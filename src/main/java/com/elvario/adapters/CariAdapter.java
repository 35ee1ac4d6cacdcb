/*
 * Binds Cari records to cards that show the name, an optional code, the branch in parentheses and
 * an optional signed balance, and hands the tapped Cari to the listener given in the constructor.
 * The mAlanlar string decides which fields appear. It must be set through setAlanlar before the
 * first bind, because binding calls contains on it. addAll swaps in a new list and add appends to
 * the current one, and each is followed by a full refresh.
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
import com.elvario.models.Cari;
import com.elvario.models.Doviz;

import java.util.List;

public class CariAdapter extends RecyclerView.Adapter<CariAdapter.CariView> {

    Context mContext;
    List<Cari> mCariList;
    /**
     * Free-form field list checked with contains: "cr_kod" shows the code, and "bakiye" hides the
     * balance.
     */
    String mAlanlar;
    private OnClickListener onClickListener;

    public void setAlanlar(String _alanlar) {
        this.mAlanlar = _alanlar;
    }

    public CariAdapter(Context _context, List<Cari> _cariList, OnClickListener _listener) {
        mContext = _context;
        mCariList = _cariList;
        onClickListener = _listener;
    }

    public interface OnClickListener {
        void onClick(Cari _cari);
    }

    @Override
    public CariView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cari_liste, parent, false);
        return new CariView(view);
    }

    @Override
    public int getItemCount() {
        return mCariList.size();
    }

    @Override
    public void onBindViewHolder(CariView holder, final int position) {
        String subeText = "";
        // A branch name becomes " (name)"; a null branch leaves the text empty.
        if (mCariList.get(position).cs_sube != null)
            subeText = " (" + mCariList.get(position).cs_sube + ")";
        String kodText = "";

        double cr_bakiye=mCariList.get(position).cr_bakiye;
        // Cleared first so a recycled holder never keeps an earlier row's balance text.
        holder.txtCariBakiye.setText("");
        // The balance sign picks the color and letter. For example, cr_bakiye -150.5 gives red
        // text " (150.5 <symbol> B)", 200 gives blue text ending in "A", and 0 leaves the field
        // empty as cleared above.
        if (!mAlanlar.contains("bakiye")) {
            String bakiyeIsaret="";
            if (cr_bakiye > 0) {
                holder.txtCariBakiye.setTextColor(mContext.getResources().getColor(R.color.md_blue_900));
                bakiyeIsaret="A";
            }
            else if (cr_bakiye < 0) {
                holder.txtCariBakiye.setTextColor(mContext.getResources().getColor(R.color.md_red_900));
                bakiyeIsaret = "B";
            }

            if (cr_bakiye != 0) {
                // The symbol comes from a new Doviz built for each row and given that row's
                // cr_doviz.
                holder.txtCariBakiye.setText(String.format(" (%s %s %s)", Math.abs(mCariList.get(position).cr_bakiye), new Doviz(mContext).kurSimge(mCariList.get(position).cr_doviz), bakiyeIsaret));
            }
        }

        holder.cvCari.setOnClickListener(v -> onClickListener.onClick(mCariList.get(position)));

        holder.txtCariAdi.setText(mCariList.get(position).cr_adi);
        holder.txtCariKod.setText(mAlanlar.contains("cr_kod") ? mCariList.get(position).cr_kod : kodText);
        holder.txtCariSube.setText(subeText);
    }

    public static class CariView extends RecyclerView.ViewHolder {

        public TextView txtCariAdi;
        public TextView txtCariKod;
        public TextView txtCariSube;
        public TextView txtCariBakiye;
        public CardView cvCari;
        public CariView(View itemView) {
            super(itemView);

            txtCariAdi = (TextView) itemView.findViewById(R.id.txtCariAdi);
            txtCariKod = (TextView) itemView.findViewById(R.id.txtCariKod);
            txtCariSube = (TextView) itemView.findViewById(R.id.txtCariSube);
            txtCariBakiye = (TextView) itemView.findViewById(R.id.txtCariBakiye);
            cvCari = (CardView) itemView.findViewById(R.id.cvCari);
        }
    }

    public void addAll(List<Cari> _datas) {
        mCariList = _datas;
        notifyDataSetChanged();
    }

    public void add(Cari _cari) {
        // Appends to whatever list the adapter holds, including one passed to addAll, so that list
        // must be modifiable.
        mCariList.add(_cari);
        notifyDataSetChanged();
    }

}
