/*
 * Lists the product lines fetched for a document and lets the user pick which ones to take,
 * editing each picked line's quantity and tax-inclusive price on a numpad. getSepetList rebuilds
 * the adapter and fills it from the server. Row checkboxes and the header checkbox keep
 * mSelectedList in step with the checked rows, and each numpad entry writes to both the row item
 * and its selected entry. The forward button hands mSelectedList and the stored document to the
 * wizard activity, and a load error steps the wizard back.
 */
package com.elvario.online.iade.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.dialogs.Numpad;
import com.elvario.online.iade.IadeSihirbaziActivity;
import com.elvario.online.iade.models.IadeBelge;
import com.elvario.online.iade.models.IadeSelected;
import com.elvario.online.iade.models.IadeSepet;
import com.elvario.online.iade.retrofit.IadeApi;
import com.elvario.online.iade.views.IadeUrunView;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.CustomFragment;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.ListUtils;
import com.elvario.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class UrunSecFragment extends CustomFragment {
    private IadeSihirbaziActivity mSihirbaz;

    private RecyclerView mListView;
    private Button btnForward;

    CustomRecycler<IadeSepet, IadeUrunView> mListAdapter;
    CheckBox chkUrun;
    /**
     * Holds one IadeSelected per checked row, matched to rows by id; adapterOlustur replaces it
     * with an empty list.
     */
    List<IadeSelected> mSelectedList = new ArrayList<>();
    /**
     * While true, every row the adapter binds is shown checked and appended to mSelectedList; any
     * row checkbox click sets it back to false.
     */
    boolean checkAll = false;
    private IadeBelge mBelge;

    @Override
    public String getName() {
        return "Test";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iade_urun_sec, container, false);

        // The wizard activity is reached through its static instance rather than through the
        // fragment's host.
        mSihirbaz = IadeSihirbaziActivity.getInstance();

        mListView = view.findViewById(R.id.listview);
        chkUrun = view.findViewById(R.id.chkUrun);
        btnForward = view.findViewById(R.id.btnForward);

        // Rebuilding the adapter empties mSelectedList, and re-adding the current rows makes
        // binding either select all of them or leave them all unchecked in fresh views.
        chkUrun.setOnClickListener(v -> {
            checkAll = chkUrun.isChecked();
            List<IadeSepet> datas = mListAdapter.getDatas();
            adapterOlustur();
            mListAdapter.addAll(datas);
        });

        btnForward.setOnClickListener(v -> {
            // Moving on needs at least one checked row; otherwise only a notice is shown.
            if (mSelectedList.size() == 0)
                Tools.bildirim(getContext(), "Ürün seçmediniz!", 0, 0);
            else {
                mSihirbaz.forward();
                // The wizard gets the selection together with the document kept by getSepetList.
                mSihirbaz.setUrunler(mSelectedList, mBelge);
            }
        });

        adapterOlustur();
        return view;
    }

    /**
     * Attaches a new, empty adapter, sets the header box to checkAll and starts with an empty
     * selection; callers must add the rows again themselves.
     */
    private void adapterOlustur() {
        chkUrun.setChecked(checkAll);
        mSelectedList = new ArrayList<>();
        // Views in this cache are reattached without onBindViewHolder being called, so while
        // scrolling a row's checkbox state and its selection entry are not set again.
        mListView.setItemViewCacheSize(9999);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListAdapter = new CustomRecycler<>(new CustomRecycler.Adapter<IadeSepet, IadeUrunView>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_iade_urun_item, parent, false);
                return new IadeUrunView(view);
            }

            @Override
            public void onBindViewHolder(IadeUrunView holder, IadeSepet item, int position) {
                int findPosition = new ListUtils<IadeSelected>(mSelectedList).findPosition("getId", item.id);
                double adet = findPosition > 0 ? mSelectedList.get(findPosition).adet : item.adet;
                double fiyat = findPosition > 0 ? mSelectedList.get(findPosition).fiyat : item.fiyat;
                // Turns the tax percent into a multiplier: a tax of 18 gives (100 + 18) / 100 =
                // 1.18, so a net price of 10 is shown as 11.8.
                double kdv = (100 + item.kdv) / 100;

                holder.urunAdi.setText(item.urunAdi);
                holder.urunKodu.setText(item.urunKodu);
                holder.iadeMiktar.setText(Tools.decimalFormat(adet, null));
                holder.birim.setText(item.birim);
                holder.sfiyat.setText(item.sepetFiyat);
                holder.fiyat.setText(Tools.decimalFormat(fiyat * kdv, null));
                holder.tutar.setText(item.tutar);

                holder.iadeMiktar.setOnClickListener(v -> {
                    // Quantity opens the numpad only while the row is checked, because the entered
                    // value is also written into the row's entry in mSelectedList.
                    if (holder.chkUrun.isChecked()) {
                        Numpad numpad = new Numpad();
                        numpad.setModal(true);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String text) {
                                // The entry is looked up again when the value is entered, since
                                // mSelectedList may have changed after the row was bound.
                                int findPosition = new ListUtils<IadeSelected>(mSelectedList).findPosition("getId", item.id);
                                holder.iadeMiktar.setText(Tools.decimalFormat(Tools.toDouble(text), null));
                                // Writing to item as well means a row that is unchecked and
                                // checked again keeps the edited quantity, since a new entry
                                // copies item.adet.
                                item.adet = Tools.toDouble(text);
                                mSelectedList.get(findPosition).adet = item.adet;
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getFragmentManager(), "Adet");
                    }
                });

                holder.fiyat.setOnClickListener(v -> {
                    if (holder.chkUrun.isChecked()) {
                        Numpad numpad = new Numpad();
                        numpad.setModal(true);
                        numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                            @Override
                            public void onEnter(String text) {
                                int findPosition = new ListUtils<IadeSelected>(mSelectedList).findPosition("getId", item.id);
                                // The typed price includes tax and is stored net: with a
                                // multiplier of 1.18, typing 23.6 stores 20 and shows 23.6 again.
                                double nfiyat = Tools.toDouble(text) / kdv;
                                holder.fiyat.setText(Tools.decimalFormat(nfiyat * kdv, null));
                                item.fiyat = nfiyat;
                                mSelectedList.get(findPosition).fiyat = item.fiyat;
                            }

                            @Override
                            public void onClose() {
                            }
                        });
                        numpad.show(getFragmentManager(), "Fiyat");
                    }
                });

                // Select-all binding checks the row and adds an entry from the item's current
                // values, with fiyatKdv holding the price including tax.
                if (checkAll) {
                    holder.chkUrun.setChecked(true);
                    IadeSelected selected = new IadeSelected();
                    selected.id = item.id;
                    selected.adet = item.adet;
                    selected.fiyatKdv = item.fiyat * kdv;
                    selected.fiyat = item.fiyat;
                    mSelectedList.add(selected);
                }

                holder.chkUrun.setOnClickListener(v -> {
                    // A manual click ends select-all, so rows bound later are no longer selected
                    // automatically.
                    checkAll = false;
                    if (!holder.chkUrun.isChecked()) {
                        int selectedPosition = new ListUtils<IadeSelected>(mSelectedList).findPosition("getId", item.id);
                        // Unchecking removes the row's entry and clears the header box whenever
                        // the selected count no longer equals the row count.
                        mSelectedList.remove(selectedPosition);
                        if (mListAdapter.getDatas().size() != mSelectedList.size())
                            chkUrun.setChecked(false);
                    } else {
                        IadeSelected selected = new IadeSelected();
                        selected.id = item.id;
                        selected.adet = item.adet;
                        selected.fiyatKdv = item.fiyat * kdv;
                        selected.fiyat = item.fiyat;
                        mSelectedList.add(selected);

                        // The header box becomes checked once every row is selected.
                        if (mListAdapter.getDatas().size() == mSelectedList.size())
                            chkUrun.setChecked(true);
                    }
                });
            }
        });
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Clears any selection, keeps belge for the forward button, then requests the lines for id and
     * urno and fills the list from the response.
     */
    public void getSepetList(int id, int urno, IadeBelge belge) {
        checkAll = false;
        mBelge = belge;
        adapterOlustur();
        IadeApi api = RetrofitAPI.create(IadeApi.class, getContext());
        new RetrofitAPI<>(api.sepetList(id, urno), new RetrofitAPI.OnCallListener<List<IadeSepet>>() {
            @Override
            public void onStart() {
                mListAdapter.clear();
                // While the request runs, the list holds a single null row.
                mListAdapter.add(null);
            }

            @Override
            public void onComplete(@Nullable List<IadeSepet> data) {
                // Drops the last row, which is the null added in onStart, before adding the data;
                // null data leaves the list empty.
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
                if (data != null)
                    mListAdapter.addAll(data);
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                // On failure the message is shown, the list is emptied and the wizard steps back.
                Toast.makeText(getContext(), error.message(), Toast.LENGTH_SHORT).show();
                mListAdapter.clear();
                mSihirbaz.backward();
            }
        }).call();
    }
}
