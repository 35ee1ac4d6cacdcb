/*
 * Binds shipment basket rows (SevkiyatSepet) into cards for a RecyclerView built on
 * CustomRecycler, and passes taps to one OnClickListener supplied by the hosting screen.
 * bindViewHolder fills each card from the item and a product lookup. It shows weighing controls
 * only for products whose unit resolves to GRAMAJ, and colors the card by shipment state. checkAll
 * and unCheckAll change the confirmation flag on the listed baskets and tick or untick visible
 * checkboxes through mCheckBoxes, which bindViewHolder keeps in step with recycled holders.
 * setOnClickListener must be called before any row can be tapped, since every handler calls the
 * listener without a null check.
 */
package com.elvario.online.sevkiyat.sevketme.adapter;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Urun;
import com.elvario.online.sevkiyat.model.SevkiyatSepet;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SevkEtmeSepetAdapter extends CustomRecycler<SevkiyatSepet, SevkEtmeSepetAdapter.SevkEtmeView> {

    /**
     * Looks up the card's child views once per inflated row, so each later bind reuses these
     * references.
     */
    public static class SevkEtmeView extends RecyclerView.ViewHolder {
        public TextView txtAd, txtKod, txtSubTitle;
        public CheckBox chkOnay;
        public CardView cardView;
        public Button btnTart, btnTartArti;
        public ProgressBar chkProg;
        public View grupView;
        public ImageView btnMore;

        public SevkEtmeView(View v) {
            super(v);
            txtAd = (TextView) v.findViewById(R.id.txtAd);
            txtKod = (TextView) v.findViewById(R.id.txtKod);
            txtSubTitle = (TextView) v.findViewById(R.id.txtSubTitle);
            chkOnay = (CheckBox) v.findViewById(R.id.chkOnay);
            cardView = (CardView) v.findViewById(R.id.cardView);
            btnTart = (Button) v.findViewById(R.id.btnTart);
            btnTartArti = (Button) v.findViewById(R.id.btnTartArti);
            chkProg = (ProgressBar) v.findViewById(R.id.chkProg);
            grupView = v.findViewById(R.id.grupView);
            btnMore = (ImageView) v.findViewById(R.id.btnMore);
        }
    }

    /**
     * Starts at -1. setActivePosition only stores the value, so the red highlight changes only
     * when a row is bound again.
     */
    private int mActivePosition = -1;
    private OnClickListener mOnClickListener;
    /**
     * Keyed by getSepetNo(). Entries are replaced on each bind of the same number and dropped
     * when their checkbox is bound to another number.
     */
    private Map<Integer, CheckBox> mCheckBoxes = new HashMap<>();

    public SevkEtmeSepetAdapter(CustomRecycler.Adapter<SevkiyatSepet, SevkEtmeView> _adapter) {
        super(_adapter);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setActivePosition(int _position) {
        mActivePosition = _position;
    }

    public void bindViewHolder(final SevkEtmeView holder, final SevkiyatSepet item, int position) {
        // A recycled holder still maps its checkbox under the basket it showed before. Removing
        // that entry first keeps each checkbox under at most one number, so checkAll cannot tick a
        // row that now shows another basket.
        mCheckBoxes.values().remove(holder.chkOnay);
        mCheckBoxes.put(item.getSepetNo(), holder.chkOnay);

        Urun urun = new Urun(holder.cardView.getContext());
        // Looks up the product by number to learn what its ordered unit resolves to. The third
        // entry of the returned array decides whether weighing controls appear.
        String[] sipBirimler = urun.getUrun(item.getUrunNo()).kullanilanBirim(item.getUrunBirim(), null, null);
        if (sipBirimler[2].equalsIgnoreCase("GRAMAJ")) {
            holder.btnTart.setVisibility(View.VISIBLE);
            holder.btnMore.setVisibility(View.VISIBLE);

            // The popup picks its action by the clicked item's title. Only "Tart ve Ekle" calls
            // onTart with add true, and any other title resets, so the added title and the
            // compared title must change together.
            holder.btnMore.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.getMenu().add("Tart ve Ekle");
                popup.getMenu().add("Sıfırla");
                popup.setOnMenuItemClickListener(item1 -> {
                    if (item1.getTitle().toString().equalsIgnoreCase("Tart ve Ekle"))
                        mOnClickListener.onTart(item, position, true);
                    else
                        mOnClickListener.onReset(item, position);
                    return true;
                });
                popup.show();
            });

            // A direct tap weighs without adding (add false). Here and in the popup the position
            // is the one captured at bind time, unlike the card tap, which reads
            // getAdapterPosition when clicked.
            holder.btnTart.setOnClickListener(v -> mOnClickListener.onTart(item, position, false));
        } else {
            holder.btnMore.setVisibility(View.GONE);
            holder.btnTart.setVisibility(View.GONE);
            holder.btnTartArti.setVisibility(View.GONE);
        }

        // Reset to GONE first because holders are reused. Otherwise a row with no stock order
        // would keep the group marker of the row bound before it.
        holder.grupView.setVisibility(View.GONE);
        if (item.getStokSira() > 0)
            holder.grupView.setVisibility(View.VISIBLE);

        holder.chkOnay.setChecked(false);
        holder.chkOnay.setChecked(item.isOnay());
        holder.txtKod.setText(item.getUrunKodu());
        holder.txtAd.setText(item.getUrunAdi());
        // The name line is built in three steps: the name, then the amount and currency, then the
        // inventory count appended as a colored HTML span.
        holder.txtAd.append(" ( " + Tools.decimalFormat(item.getTutar(), null) + " " + item.getParaBirimi() + " ) ");
        // Positive counts are blue and zero is uncolored. Negative counts are red with the sign
        // dropped, so -3 appears as 3 in red.
        if (item.getEnvanterAdet() > 0) {
            String envanterHtml = String.format("<font color=#536DFE>&nbsp;(%s %s)</font>", item.getEnvanterAdet(), item.getUrunBirim());
            holder.txtAd.append(Html.fromHtml(envanterHtml));
        } else if (item.getEnvanterAdet() < 0) {
            String envanterHtml = String.format("<font color=#E53935>&nbsp;(%s %s)</font>", Math.abs(item.getEnvanterAdet()), item.getUrunBirim());
            holder.txtAd.append(Html.fromHtml(envanterHtml));
        } else {
            String envanterHtml = String.format("<font>&nbsp;(%s %s)</font>", item.getEnvanterAdet(), item.getUrunBirim());
            holder.txtAd.append(Html.fromHtml(envanterHtml));
        }

        // The shipped amount is the waybill quantity plus the invoice quantity; for example, 2 and
        // 1.5 give 3.5. All three figures go through the same three-decimal pattern.
        double sevkedilen = item.getIrsaliyeAdet() + item.getFaturaAdet();
        double sevkedilecek = item.getSevkEdilecekAdet();
        double siparis = item.getSiparisAdet();
        holder.txtSubTitle.setText(Html.fromHtml(String.format("[Sevk Edilen: <font color=#536DFE><b>%s</b></font>, Sevk Edilecek: <font color=#E53935><b>%s</b></font>, Sipariş Miktarı: <font color=#000><b>%s</b></font>", Tools.decimalFormat(sevkedilen, "#,###,###,##0.000"), Tools.decimalFormat(sevkedilecek, "#,###,###,##0.000"), Tools.decimalFormat(siparis, "#,###,###,##0.000"))));

        // Passes the holder rather than the item, so the listener must work out the basket from
        // the holder itself.
        holder.chkOnay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onChecked(holder);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onClick(item, holder.getAdapterPosition());
            }
        });

        // The order of the tests sets the priority: nothing left to ship is yellow, a confirmed
        // row whose to-ship amount equals the order is green, the active row is red, and all else
        // is white. With order 10, to-ship 10 and confirmed, the card is green even at the active
        // position. The comparisons use exact double equality.
        if (item.getSevkEdilecekAdet() == 0) {
            holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_yellow_100));
        } else if (item.getSevkEdilecekAdet() == item.getSiparisAdet() && item.isOnay()) {
            holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_green_100));
        } else if (mActivePosition == holder.getAdapterPosition()) {
            holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_red_100));
        } else {
            holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_white_1000));
        }
    }

    /**
     * Takes comma-separated basket numbers such as "3,7" with no spaces. Each piece goes through
     * Integer.valueOf, so " 7" or an empty string throws NumberFormatException, though only when
     * the list has at least one row. Every matching row is confirmed, passed back through set, and
     * its checkbox is ticked if one is currently bound to that number.
     */
    public void checkAll(String sepetNos) {
        String[] nos = sepetNos.split(",");
        List<SevkiyatSepet> datas = getDatas();
        for (SevkiyatSepet sepet : datas) {
            for (String no : nos) {
                if (sepet.getSepetNo() == Integer.valueOf(no)) {
                    sepet.setOnay(true);
                    set(datas.indexOf(sepet), sepet);

                    // Rows scrolled off screen have no mapped checkbox; they pick up the new flag
                    // from isOnay when next bound.
                    if (mCheckBoxes.get(sepet.getSepetNo()) != null)
                        mCheckBoxes.get(sepet.getSepetNo()).setChecked(true);
                }
            }
        }
    }

    /**
     * Parses and matches like checkAll, but it clears confirmation and also restores the to-ship
     * quantity to the order quantity, so a row with order 10 and to-ship 4 goes back to 10.
     */
    public void unCheckAll(String sepetNos) {
        String[] nos = sepetNos.split(",");
        List<SevkiyatSepet> datas = getDatas();
        for (SevkiyatSepet sepet : datas) {
            for (String no : nos) {
                if (sepet.getSepetNo() == Integer.valueOf(no)) {
                    sepet.setOnay(false);
                    sepet.setSevkEdilecekAdet(sepet.getSiparisAdet());
                    set(datas.indexOf(sepet), sepet);

                    if (mCheckBoxes.get(sepet.getSepetNo()) != null)
                        mCheckBoxes.get(sepet.getSepetNo()).setChecked(false);
                }
            }
        }
    }

    /**
     * Callbacks for row actions. onTart's add flag is true from the popup's first entry and false
     * from the plain weigh button.
     */
    public interface OnClickListener {
        void onTart(SevkiyatSepet item, int position, boolean add);

        void onReset(SevkiyatSepet item, int position);

        void onClick(SevkiyatSepet item, int position);

        void onChecked(final SevkEtmeView holder);
    }
}
