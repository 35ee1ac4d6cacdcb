/*
 * Feeds a RecyclerView with product rows and loading-spinner rows from one list, where a null
 * entry stands for a spinner. setUrunList installs the list that all other methods read and
 * change. add, addAll and clear refresh the whole view, while addItem and removeItem report single
 * changes. Each product row shows name, code, VAT-inclusive price with currency symbol, and unit,
 * and a tap hands the product to the listener set through setOnClickListener.
 */
package com.elvario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.models.Urun;
import com.elvario.utils.Tools;

import java.util.List;

public class UrunListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Urun> mUrunList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private UrunListAdapter.OnClickListener onClickListener;

    public void setUrunList(List<Urun> _urunList){
        mUrunList = _urunList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof UrunHolder){
            final UrunHolder holderUrunList = (UrunHolder)holder;

            holderUrunList.txtUrunAdi.setText(mUrunList.get(position).ur_adi);
            holderUrunList.txtUrunAdi.append(String.format(" [%s] ",mUrunList.get(position).ur_kod));

            // Turns the VAT rate into a multiplier: an ur_kdv of 18 gives (18 + 100) / 100 = 1.18,
            // so a price of 50 is shown as 59 after Tools.decimalFormat formats it.
            double kdv = ((double) mUrunList.get(position).ur_kdv + 100) / 100;

            // urunFiyat holds the amount at index 0, which must parse as a double, and at index 1
            // a currency value that Tools.dovizSimge turns into the shown symbol.
            String[] urunFiyat = mUrunList.get(position).urunFiyat;
            String doviz = Tools.dovizSimge(urunFiyat[1]);
            double uFiyat = Double.valueOf(urunFiyat[0]);

            holderUrunList.txtUrunAdi.append(String.format(" (%s %s) ", Tools.decimalFormat(uFiyat * kdv,null), doviz));
            holderUrunList.txtUrunAdi.append(String.format(" (%s) ", mUrunList.get(position).ur_kullbirim));

            holderUrunList.mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position rather than the bound position,
                    // so the clicked product stays correct after inserts or removals.
                    // onClickListener must be set before the first tap.
                    onClickListener.onClick(mUrunList.get(holder.getAdapterPosition()));
                }
            });
        }else{
            ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            progressViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mUrunList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType comes from getItemViewType: VIEW_ITEM inflates a product card, and any other
        // value inflates the spinner layout.
        if(viewType == VIEW_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_urun_list,parent,false);
            viewHolder = new UrunHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progres_spinner,parent,false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public static class UrunHolder extends RecyclerView.ViewHolder{
        private TextView txtUrunAdi;
        private CardView mainContent;
        public ProgressBar progressBar;

        public UrunHolder(View view){
            super(view);
            txtUrunAdi = view.findViewById(R.id.txtUrunAdi);
            mainContent = view.findViewById(R.id.mainContent);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.loading_spinner);
        }
    }

    public interface OnClickListener{
        void onClick(Urun urun);
    }

    public void setOnClickListener(OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    public void add(Urun _urun) {
        mUrunList.add(_urun);
        notifyDataSetChanged();
    }

    /**
     * Appending null here adds a spinner row at the end, which removeItem can later drop by its
     * position.
     */
    public void addItem(Urun _urun) {
        mUrunList.add(_urun);
        notifyItemInserted(mUrunList.size() - 1);
    }

    public void removeItem(int position) {
        mUrunList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the spinner placeholders, so every other entry must be a product.
        return mUrunList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void addAll(List<Urun> _urunList) {
        mUrunList.addAll(_urunList);
        notifyDataSetChanged();
    }

    public void clear() {
        mUrunList.clear();
        notifyDataSetChanged();
    }
}
