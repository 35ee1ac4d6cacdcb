/*
 * Shows restaurant basket lines with code, name, tax-inclusive price and quantity. The user ticks
 * lines and can lower the quantity of a ticked line with a numpad dialog. A Boolean list,
 * selected, runs parallel to mDatas by index and records which rows are ticked. Every method here
 * that changes mDatas rebuilds or shifts it so the indexes stay aligned. Ticking and unticking
 * report through onChecked and onUnChecked, and a numpad entry reports through onAdetChange.
 */
package com.elvario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.Numpad;
import com.elvario.models.Sepet;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RestoranSepetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Sepet> mDatas;
    Context mContext;
    RestoranListener restoranListener;
    /**
     * Used to show the Numpad dialog from a row's quantity area.
     */
    public FragmentManager fragmentManager;
    private Numpad mNumpad = new Numpad();
    /**
     * One entry per row of mDatas at the same index, true meaning ticked; binding reads it by
     * position, so it has to stay as long as mDatas.
     */
    public List<Boolean> selected;

    /**
     * Every row starts unticked.
     */
    public RestoranSepetAdapter(Context _context, ArrayList<Sepet> _datas,FragmentManager _fragmentManager, RestoranListener _restoranListener) {

        mDatas = _datas;
        mContext = _context;
        restoranListener = _restoranListener;
        fragmentManager = _fragmentManager;
        selected = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            selected.add(i,false);
        }
    }

    /**
     * Empties the list object passed in, not a copy, because mDatas holds that same reference.
     */
    public void clear() {
        mDatas.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    /**
     * Selection is rebuilt as all false, so ticks on the old list do not carry over to the new
     * one.
     */
    public void addAll(ArrayList<Sepet> _datas) {
        mDatas = _datas;
        selected = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            selected.add(i, false);
        }
        notifyDataSetChanged();

    }

    /**
     * New items go to the top; inserting false at index 0 of selected as well shifts existing
     * ticks down together with their rows.
     */
    public void add(Sepet sepet) {
        mDatas.add(0, sepet);
        selected.add(0, false);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        String kod = mDatas.get(position).sp_urkod;
        // Long codes are shortened, for example a 25-character code shows its first 20 characters
        // followed by "...".
        if (kod.length() > 20) {
            kod = kod.substring(0, 20) + "...";
        }

        String adi = mDatas.get(position).sp_uradi;

        ViewHolder h = (ViewHolder) holder;
        h.txtUrunAdi.setText(adi);
        h.txtKod.setText(("[" + kod + "]"));
        // sp_kdv is a percentage turned into a multiplier: 18 gives 1.18, so a sp_fiyat of 50 is
        // shown as 59 in the price format.
        double kdv = (mDatas.get(position).sp_kdv + 100.0) / 100.0;
        h.txtAdet.setText(String.valueOf(mDatas.get(position).sp_adet));
        h.txtFiyat.setText(Tools.decimalFormat(mDatas.get(position).sp_fiyat * kdv, Tools.getFormat(Tools.FIYAT_ONDALIK)));

        // The numpad opens only while txtAdet is enabled, and that tracks the checkbox, so only
        // ticked rows can change quantity.
        h.llAdet.setOnClickListener(view -> {

            ViewHolder viewHolder = (ViewHolder) holder;
            if (viewHolder.txtAdet.isEnabled()) {

                Numpad numpad = new Numpad();
                numpad.setView(viewHolder.txtAdet);
                numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                    @Override
                    public void onEnter(String number) {
                        double adet = Tools.toDouble(number);

                        // the entered quantity cannot exceed the item's quantity
                        if (adet > mDatas.get(position).sp_adet) {
                            adet = mDatas.get(position).sp_adet;
                        }

                        ViewHolder h1 = (ViewHolder) holder;
                        // With sp_adet 3 and input 5, the field shows 3.0 and onAdetChange
                        // receives 3.0; this adapter does not write sp_adet itself.
                        h1.txtAdet.setText(String.valueOf(adet));
                        restoranListener.onAdetChange(mDatas.get(position), adet);
                    }

                    @Override
                    public void onClose() {

                    }
                });
                numpad.show(fragmentManager, "Adet");
            }


        });

        // Tapping anywhere on the card toggles the checkbox, which runs the checked-change
        // listener below just as a direct tap would.
        h.cvRestoranUrun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder viewHolder = (ViewHolder) holder;

                if (viewHolder.chkRestoran.isChecked()) {
                    viewHolder.chkRestoran.setChecked(false);
                } else {
                    viewHolder.chkRestoran.setChecked(true);
                }

            }
        });

        // The saved state is restored with no listener attached, so binding itself never calls
        // onChecked or onUnChecked for this item.
        h.chkRestoran.setOnCheckedChangeListener(null);
        h.chkRestoran.setChecked(Boolean.TRUE.equals(selected.get(position)));
        // Quantity editing is enabled only for ticked rows.
        h.txtAdet.setEnabled(h.chkRestoran.isChecked());
        h.chkRestoran.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.txtAdet.setEnabled(isChecked);

                // The listener is told first, then the tick is stored, so a later rebind shows the
                // same state.
                if (isChecked) {
                    restoranListener.onChecked(mDatas.get(position));
                    selected.set(position,true);
                } else {
                    // Unticking resets the shown quantity to the item's full sp_adet, dropping any
                    // smaller numpad value on screen.
                    viewHolder.txtAdet.setText(String.valueOf(mDatas.get(position).sp_adet));

                    restoranListener.onUnChecked(mDatas.get(position));
                    selected.set(position,false);
                }
            }
        });

        // A null entry counts as unticked. The value matches what was set above, so setChecked
        // changes nothing and the listener is not called.
        if (selected.get(position) == null) {
            h.chkRestoran.setChecked(false);
        } else {
            if (selected.get(position)) {
                h.chkRestoran.setChecked(true);
            } else {
                h.chkRestoran.setChecked(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_restoran_sepet, parent, false);

        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtUrunAdi;
        public TextView txtKod;
        public TextView txtFiyat;
        public TextView txtAdet;
        public LinearLayout llAdet;
        public CardView cvRestoranUrun;
        public CheckBox chkRestoran;

        public ViewHolder(View itemView) {
            super(itemView);

            txtUrunAdi = (TextView) itemView.findViewById(R.id.txtUrunAdi);
            txtKod = (TextView) itemView.findViewById(R.id.txtKod);
            txtFiyat = (TextView) itemView.findViewById(R.id.txtFiyat);
            txtAdet = (TextView) itemView.findViewById(R.id.txtAdet);
            llAdet = (LinearLayout) itemView.findViewById(R.id.llAdet);
            cvRestoranUrun = (CardView) itemView.findViewById(R.id.cvRestoranUrun);
            chkRestoran = (CheckBox) itemView.findViewById(R.id.chkRestoran);
        }
    }

    /**
     * onAdetChange gets a quantity already capped at the item's sp_adet.
     */
    public interface RestoranListener {

        void onChecked(Sepet sepet);

        void onUnChecked(Sepet sepet);

        void onAdetChange(Sepet sepet, double adet);
    }
}
