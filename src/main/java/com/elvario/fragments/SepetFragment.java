/*
 * Runs the waiter screen's basket page. A three-column grid lets the user browse product groups
 * and products from the local database, and a list shows the lines of the active document. Buttons
 * save, discard, cancel or print that document. The active document id is kept in mAktifBelge and
 * mirrored in the host Garson activity's session under "garsonAktifBelge". After a change, most
 * actions reload the lines with updateSepet and recompute the total with updateToplam. Server
 * requests are sent as form posts, and their callbacks are posted back to the main thread through
 * mHandler.
 */
package com.elvario.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.SepetAdapter;
import com.elvario.adapters.UrunAdapter;
import com.elvario.dialogs.UrunAyrinti;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.Belge;
import com.elvario.models.Doviz;
import com.elvario.models.Grup;
import com.elvario.models.RestoranMasa;
import com.elvario.models.Sepet;
import com.elvario.models.Urun;
import com.elvario.modules.Garson;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Session;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;
import com.elvario.utils.Yazdirma;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SepetFragment extends Fragment {

    /**
     * Replaced with a new instance each time fillSepetView runs. updateSepet, clearSepet and the
     * other methods work on whichever instance is current, so fillSepetView must have run before
     * any of them.
     */
    public SepetAdapter mSepetAdapter;

    /**
     * Parent of the most recently opened group, looked up from its gr_parent_id. grupMain sets it
     * back to null.
     */
    public Grup lastGrup;
    /**
     * Id of the document whose lines are shown. A value of 0 means no document is active, and
     * sepetDurum then shows the empty-basket layout.
     */
    public long mAktifBelge;
    /**
     * mBosSepet is visible when no document is active and mDoluSepet when one is; sepetDurum
     * toggles the two.
     */
    public RelativeLayout mBosSepet, mDoluSepet;
    private RecyclerView mUrunRecyler, mSepetView;
    private View mFragmentView;
    public Button mBtnSepetCount;
    private Button mBtnKaydet;
    private TextView mTxtToplam;
    private UrunAdapter mUrunAdapter;
    private LinearLayoutManager mLinearLayoutManagerUrun;
    /**
     * Shared by BelgeOnlineAsync and the onPause and onStop callbacks. Those callbacks dismiss it
     * and set it to null.
     */
    private ProgressDialog progressDialog;
    private Sepet mSelectedSepet;
    /**
     * Handed to every UrunAdapter this fragment creates. Group tiles and product tiles both report
     * through it, and favoriAc also triggers it to open the favourites.
     */
    public UrunAdapter.urunClickListener urunClickListener = new UrunAdapter.urunClickListener() {
        @Override
        public void onGrupClick(Grup grup) {
            // The grid is refilled first, and only then does the adapter receive the back button
            // for the new group.
            fiilUrunWithGrup(grup);
            lastGrup = new Grup(getContext()).get(grup.gr_parent_id);
            mUrunAdapter.geriButton(grup);
            // The main button is added only when the depth is already at least 1 before the
            // increment. Example: from the root (seviye 0), opening a group gives only a back
            // button and seviye 1. Opening a subgroup then also adds the main button, and seviye
            // becomes 2.
            if (seviye >= 1) {
                mUrunAdapter.mainButton();
            }
            seviye++;
        }

        @Override
        public void onUrunClick(Urun urun) {
            // The EKLE_URUN_AYRINTI preference chooses between opening the detail dialog and
            // adding the product directly with default values.
            boolean ekleUrunAyrinti = Kullanici.getPreferences().getBoolean(WebpossAyar.EKLE_URUN_AYRINTI, false);
            if (ekleUrunAyrinti) {
                UrunAyrinti dialog = new UrunAyrinti();
                dialog.setListener(new UrunAyrinti.ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // The value the dialog passes back is given to selectChiledWithTag, so it
                        // is matched against line ids (sp_id), not used as a row index. The list
                        // is reloaded before the search so the new line can be found.
                        updateSepet();
                        int position = selectChiledWithTag(pos);
                        updateToplam();
                        updateSepetButton();
                        ((Garson) getActivity()).tabSepetCount();
                        mSepetAdapter.select(position);
                        mSepetView.scrollToPosition(position);
                    }

                    @Override
                    public void onClose(int spId, boolean enter) {
                        // If the dialog closes without confirmation, the line with spId is deleted
                        // from the local basket.
                        if (!enter) {
                            new Sepet(getContext()).delete(spId);
                        }
                    }
                });
                // A null line tells the dialog to build a new line for the product rather than
                // edit an existing one.
                dialog.setSepet(null);
                dialog.setUrun(urun);
                dialog.setBelgeNo((int) mAktifBelge);
                dialog.setTheme(R.style.AppThemeDialogFull);
                dialog.setNumpadShow(false);
                dialog.show(getFragmentManager(), "Ürün Ayrıntı");
            } else {
                Sepet sepet = new Sepet(getContext());
                sepet.sp_belgeid = (int) mAktifBelge;
                sepet.setSepet(urun);
                // insert returns the new line id. That id is used to find and highlight the row
                // once the list has been reloaded.
                long insert_id = sepet.insert(1);
                // The reload must come before selectChiledWithTag. Otherwise the new line is not
                // in the adapter yet, and the position falls back to 0.
                updateSepet();
                int position = selectChiledWithTag(insert_id);
                updateToplam();
                updateSepetButton();
                ((Garson) getActivity()).tabSepetCount();
                mSepetAdapter.select(position);
                mSepetView.scrollToPosition(position);
            }
        }

        @Override
        public void grupGeri(Grup grup) {
            // Set to true so that the favoriAc call queued by filGrupView does not reopen the
            // favourites when the user returns to the root.
            favoriIsOpen = true;
            Log.d("seviye", String.valueOf(seviye));
            // At depth 1, going back means returning to the root grid. Deeper levels reopen the
            // given group instead. Example: at seviye 3 the group is refilled, the back and main
            // buttons are added (3 > 2), and seviye becomes 2.
            if (seviye == 1) {
                filGrupView();
            } else {
                fiilUrunWithGrup(grup);
                mUrunAdapter.geriButton(grup);
                if (seviye > 2) {
                    mUrunAdapter.mainButton();
                }
            }
            seviye--;
        }

        @Override
        public void grupMain() {
            // favoriIsOpen is left unchanged here, so the favourites reopen automatically only if
            // they had not been opened before.
            filGrupView();
            seviye = 0;
            lastGrup = null;
        }
    };
    /**
     * Number of group levels opened below the root grid; 0 means the root is shown.
     */
    public int seviye = 0;
    /**
     * Bound to the main looper so that network callbacks can update views and show dialogs or
     * toasts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true after BelgeOnlineAsync has loaded a document fetched from the server.
     * BelgeKaydet sends this flag with the save request. belgeOlustur and every server response
     * reset it to false.
     */
    private boolean isGetOnline = false;
    /**
     * Synthetic group with gr_id -1 that filGrupView builds when at least one favourite product
     * exists.
     */
    public Grup favoriGrubu = null;
    /**
     * Stops the delayed favoriAc from opening the favourites more than once. The save, discard and
     * cancel buttons clear it so that the next root build opens them again.
     */
    private boolean favoriIsOpen = false;


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items in group -1 are currency choices; the title text is passed to updateDoviz. Other
        // items carry a line id as their item id and an order value, and both are passed to
        // updateBirim.
        if (item.getGroupId() == -1) {
            Belge belge = new Belge(getContext()).get(mAktifBelge);
            belge.updateDoviz(item.getTitle().toString());
            updateSepet();
            updateToplam();
        } else {
            new Sepet(getContext()).updateBirim(item.getItemId(), item.getOrder());
            updateSepet();
            updateToplam();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mFragmentView = inflater.inflate(R.layout.fragment_urun, container, false);
        // The value defaults to 0, meaning no document is active, when the session has no stored
        // id.
        mAktifBelge = ((Garson) getActivity()).mSession.getLong("garsonAktifBelge", 0);
        mUrunRecyler = mFragmentView.findViewById(R.id.rvUrun);
        mLinearLayoutManagerUrun = new GridLayoutManager(getActivity(), 3);
        mUrunRecyler.setLayoutManager(mLinearLayoutManagerUrun);
        mSepetView = mFragmentView.findViewById(R.id.rvSepet);
        mSepetView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mBtnSepetCount = mFragmentView.findViewById(R.id.btnSepetCount);
        // Switches the host pager to page 1.
        mBtnSepetCount.setOnClickListener(view -> ((Garson) getActivity()).mViewPager.setCurrentItem(1));
        mTxtToplam = mFragmentView.findViewById(R.id.txtToplam);
        mBtnKaydet = mFragmentView.findViewById(R.id.btnKaydet);
        Button mBtnVazgec = mFragmentView.findViewById(R.id.btnVazgec);
        Button mBtnIptal = mFragmentView.findViewById(R.id.btnIptal);
        Button mBtnYazdir = mFragmentView.findViewById(R.id.btnYazdir);
        mDoluSepet = mFragmentView.findViewById(R.id.doluSepet);
        mBosSepet = mFragmentView.findViewById(R.id.bosSepet);

        // The cancel button is shown only when Tools.personelizin returns a non-zero value for
        // this code.
        if (Tools.personelizin(1589) == 0) {
            mBtnIptal.setVisibility(View.GONE);
        } else {
            mBtnIptal.setVisibility(View.VISIBLE);
        }

        mBtnIptal.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setMessage("İptal etmek istiyor musunuz?")
                .setTitle("Uyarı!")
                .setPositiveButton("İptal Et", (dialogInterface, i) -> {
                    iptal();
                    favoriIsOpen = false;
                })
                .setNegativeButton("Vazgeç", null)
                .create().show());

        // vazgec has already reset the active document to 0, so clearSepet only blanks the list
        // and the total text.
        mBtnVazgec.setOnClickListener(view -> {
            vazgec();
            clearSepet();
            favoriIsOpen = false;
        });
        mBtnKaydet.setOnClickListener(view -> {
            kaydet();
            clearSepet();
            favoriIsOpen = false;
        });
        mBtnYazdir.setOnClickListener(view -> yazdir());


        // The grid is built first and the basket list next, because updateToplam and the later
        // calls rely on mTxtToplam and on the adapter that fillSepetView creates.
        filGrupView();

        fillSepetView();
        updateToplam();
        sepetDurum();
        return mFragmentView;
    }

    /**
     * Re-reads the active id from the session, unlike updateSepet, which uses the field. It then
     * builds a new adapter over a fresh copy of that document's lines.
     */
    public void fillSepetView() {
        mAktifBelge = ((Garson) getActivity()).mSession.getLong("garsonAktifBelge", 0);
        List<Sepet> sepetList = new Sepet(getActivity()).getSepetForSatis(mAktifBelge);
        ArrayList<Sepet> sepetler = new ArrayList<>(sepetList);
        mSepetView = mFragmentView.findViewById(R.id.rvSepet);
        mSepetView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Cancelling a line, deleting one or closing a line dialog reloads the lines and the
        // total. Weighing and selection callbacks do nothing here.
        mSepetAdapter = new SepetAdapter(getActivity(), sepetler, new SepetAdapter.SepetListener() {
            @Override
            public void onTart(Sepet sepet) {

            }

            @Override
            public void onIptal(Sepet mSepet) {
                updateSepet();
                updateToplam();
                ((Garson) getActivity()).tabSepetCount();
            }

            @Override
            public void onDelete() {
                updateSepet();
                updateToplam();
                ((Garson) getActivity()).tabSepetCount();
            }

            @Override
            public void onSelect(Sepet sepet, boolean tempCheck) {
            }

            @Override
            public void dialogClose() {
                updateSepet();
                updateToplam();
            }
        });
        mSepetAdapter.setDialogTheme(R.style.AppThemeDialogFull);
        mSepetAdapter.setUrunKodu(false);
        mSepetAdapter.setNumpadShow(false);
        mSepetAdapter.setGarson(true);
        // Line dialogs are shown with the activity's support fragment manager, not this
        // fragment's.
        mSepetAdapter.setFragmentManager(getActivity().getSupportFragmentManager());
        mSepetView.setAdapter(mSepetAdapter);
        ((Garson) getActivity()).tabSepetCount();
    }

    /**
     * Wraps the top-level "Stok" groups (parent 0) as Urun tiles, with ur_kod "grup" and ur_no set
     * to the group id, so they share the product adapter. Example: groups A and B plus three
     * favourite products give the tiles FAVORİ (-1), A, B.
     */
    private void filGrupView() {
        ArrayList<Urun> listGrup = new ArrayList<>();
        List<Grup> mListGrup = new Grup(getActivity()).getGrupList("Stok", 0);
        ArrayList<Grup> Grups = new ArrayList<>(mListGrup);
        int favoriCount = new Urun(getActivity()).getFavoriCount();
        if (favoriCount > 0) {
            Grup favoriGrup = new Grup(getActivity());
            favoriGrup.gr_adi = "FAVORİ";
            favoriGrup.gr_id = -1;
            Grups.add(0, favoriGrup);
        }
        for (Grup grup : Grups) {
            Urun mGrup = new Urun(getActivity());
            mGrup.ur_adi = grup.gr_adi;
            mGrup.ur_no = grup.gr_id;
            mGrup.ur_kod = "grup";
            // The match is by name, ignoring case. Any group named FAVORİ, not only the synthetic
            // one, is stored here, and the last match wins.
            if (grup.gr_adi.equalsIgnoreCase("FAVORİ")) {
                favoriGrubu = grup;
            }
            listGrup.add(mGrup);
        }
        // A new adapter is created on each rebuild, which drops any back or main buttons added to
        // the previous one.
        mUrunRecyler = mFragmentView.findViewById(R.id.rvUrun);
        mLinearLayoutManagerUrun = new GridLayoutManager(getActivity(), 3);
        mUrunRecyler.setLayoutManager(mLinearLayoutManagerUrun);
        mUrunAdapter = new UrunAdapter(getActivity(), listGrup, urunClickListener);
        mUrunRecyler.setAdapter(mUrunAdapter);
        // Opens the favourites group automatically once the list is shown
        new Handler().postDelayed(this::favoriAc, 500);
    }

    /**
     * Opens the favourites through the same listener a tap would use, so seviye, lastGrup and the
     * adapter buttons update as if the user had tapped. Nothing happens when no favourites group
     * exists or it is already open.
     */
    private void favoriAc() {
        if (favoriGrubu != null) {
            if (!favoriIsOpen) {
                mUrunAdapter.getListener().onGrupClick(favoriGrubu);
                favoriIsOpen = true;
            }
        }
    }

    /**
     * Builds the filter used by getUrunList. The synthetic id -1 selects favourite products. Any
     * other id runs a full-text MATCH on the ur_grup column of tburun_fts.
     */
    private void fiilUrunWithGrup(Grup grup) {
        mUrunAdapter.clear();
        String wereCluse = "";
        if (grup.gr_id == -1) {
            wereCluse = " (N)ur_favori = 1 ";
        } else {
            wereCluse = "tburun_fts MATCH 'ur_grup:" + grup.gr_id + "'";
        }
        List<Urun> mUrunList = new Urun(getActivity()).getUrunList(wereCluse, null);
        ArrayList<Urun> listUrun = new ArrayList<>(mUrunList);
        // Subgroups are looked up only for real groups. Each one is inserted at index 0, so the
        // subgroups come before the products and in reverse order. Example: subgroups S1, S2 and
        // product P1 give S2, S1, P1.
        if (grup.gr_id != -1) {
            List<Grup> mListGrup = new Grup(getActivity()).getGrupList("Stok", grup.gr_id);
            ArrayList<Grup> Grups = new ArrayList<>(mListGrup);
            for (Grup gr : Grups) {
                Urun mGrup = new Urun(getActivity());
                mGrup.ur_adi = gr.gr_adi;
                mGrup.ur_no = gr.gr_id;
                mGrup.ur_kod = "grup";
                listUrun.add(0, mGrup);
            }
        }
        mUrunAdapter.addAll(listUrun);
        mUrunRecyler.setAdapter(mUrunAdapter);
    }

    /**
     * Shows the adapter's row count when the session holds an active document, and "0" otherwise.
     * The null check covers calls made before onCreateView has found the button.
     */
    public void updateSepetButton() {
        long aktifBelge = ((Garson) getActivity()).mSession.getLong("garsonAktifBelge", 0);
        if (mBtnSepetCount != null) {
            if (aktifBelge > 0) {
                mBtnSepetCount.setText(String.valueOf(mSepetAdapter.getItemCount()));
            } else {
                mBtnSepetCount.setText("0");
            }
        }
    }

    /**
     * Looks up the active document, the currency symbol for its bl_doviz, the grand total from
     * toplamYeni and the table name from bl_crno. It then shows "name - total symbol", with
     * decimals set by the TUTAR_ONDALIK format. Example: with two decimals, a total of 125.5
     * appears as 125.50.
     */
    public void updateToplam() {
        Belge belge = new Belge(getContext()).get(mAktifBelge);
        String kurSimge = new Doviz(getContext()).kurSimge(belge.bl_doviz);

        Map<?, ?> toplamMap = new Sepet(getContext()).toplamYeni((int) mAktifBelge);
        // The map value is unboxed from Double, so a missing GENELTOPLAM entry throws a
        // NullPointerException.
        double geneltoplam = (Double) toplamMap.get(Sepet.Toplam.GENELTOPLAM);
        mTxtToplam.setText(String.format("%s - %s %s",
                new RestoranMasa(getContext()).getMasaAdi(belge.bl_crno),
                Tools.decimalFormat(geneltoplam, Tools.getFormat(Tools.TUTAR_ONDALIK)),
                kurSimge));
    }

    /**
     * Reloads from mAktifBelge as it stands, not from the session, and keeps the current adapter
     * instance.
     */
    public void updateSepet() {
        mSepetAdapter.clear();
        mSepetAdapter.notifyDataSetChanged();
        List<Sepet> sepetList = new Sepet(getActivity()).getSepetForSatis(mAktifBelge);
        ArrayList<Sepet> sepetler = new ArrayList<>(sepetList);
        mSepetAdapter.addAll(sepetler);
    }

    /**
     * Changes only the views. The database and mAktifBelge are left as they are, and the total
     * text becomes the fixed string "0.00".
     */
    public void clearSepet() {
        mSepetAdapter.clear();
        mSepetAdapter.notifyDataSetChanged();
        mTxtToplam.setText(String.format("%s", "0.00"));
    }

    /**
     * Asks the server to discard the order for this document's table, then deletes the local
     * document and resets the active id. The server response and any error are ignored.
     */
    public void vazgec() {
        Thread thread = new Thread(() -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The host comes from the SOCKET preference. The timeout is parsed from TIMEOUT with
            // Integer.valueOf, so a non-numeric stored value throws NumberFormatException.
            String ip = preferences.getString(WebpossAyar.SOCKET, "192.168.0.15");
            OkHttpConnect con = new OkHttpConnect(getContext(), Integer.valueOf(preferences.getString(WebpossAyar.TIMEOUT, "5")));
            // The document is read inside the lambda, before the delete below. Its table number
            // bl_crno is what identifies the order to the server.
            Belge mBelge = new Belge(getContext()).get(mAktifBelge);
            con.setUrl("http://" + ip + ":7715/");
            FormBody paramas = new FormBody.Builder()
                    .add("masa", String.valueOf(mBelge.bl_crno))
                    .add("request", "vazgec")
                    .build();
            con.setParamas(paramas);
            con.callJsonAsync(new OkHttpConnect.OnCallback() {
                @Override
                public void onResponse(JSONObject output) {

                }

                @Override
                public void onError(IOException exception) {

                }
            }, "sepet");
        });
        // run executes the body on the calling thread, so the request is handed to callJsonAsync
        // before the local document is deleted.
        thread.run();
        Belge belge = new Belge(getContext());
        belge.delete(mAktifBelge);

        ((Garson) getActivity()).mSession.putLong("garsonAktifBelge", 0);
        // The field is reset together with the session so that sepetDurum switches to the empty
        // layout.
        mAktifBelge = 0;
        sepetDurum();
        ((Garson) getActivity()).mSession.commit();
        ((Garson) getActivity()).mViewPager.setCurrentItem(0);
        ((Garson) getActivity()).mToolbar.setTitle(getContext().getResources().getString(R.string.title_activity_garson));
        // Reloads with id 0, emptying the list and total for the now-inactive document.
        updateSepet();
        updateToplam();
    }

    /**
     * save returns -1 when the document is refused, reported to the user as an empty basket.
     * Otherwise the upload is handed to the activity's kaydetThread as an existing document (isNew
     * false), and the local state is reset as vazgec does.
     */
    public void kaydet() {
        Belge belge = new Belge(getContext());
        if (belge.save(mAktifBelge) == -1) {
            Toast.makeText(getContext(), "Fatura sepeti boş olarak kaydedilemez !", Toast.LENGTH_SHORT).show();
        } else {
            BelgeKaydet belgeKaydet = new BelgeKaydet(mAktifBelge, false);
            ((Garson) getActivity()).kaydetThread(belgeKaydet);
            ((Garson) getActivity()).mSession.putLong("garsonAktifBelge", 0);
            mAktifBelge = 0;
            sepetDurum();
            ((Garson) getActivity()).mSession.commit();
            ((Garson) getActivity()).mViewPager.setCurrentItem(0);
            ((Garson) getActivity()).mToolbar.setTitle(getContext().getResources().getString(R.string.title_activity_garson));
            updateSepet();
            updateToplam();
        }
    }

    /**
     * Updates the status of each printed line through updateSatirDurum, unless the line's printer
     * number is in the failed list. Example: lines on printers 1, 2, 2 with failed list [2] update
     * only the printer-1 line. An empty failed list updates every line.
     */
    public void updateSepetDurum(List<Yazdirma.SepetSatir> sepetSatirs, List<Integer> hataliYazicilar) {
        for (Yazdirma.SepetSatir satir : sepetSatirs) {
            boolean degistir = true;
            for (int hataliNo : hataliYazicilar) {
                if (satir.mYaziciNo == hataliNo) {
                    degistir = false;
                }
            }
            if (degistir) {
                new Sepet(getContext()).updateSatirDurum(satir.mSepetId);
            }
        }

    }

    /**
     * Sends the "iptal" request for the table, then, like vazgec, deletes the local document and
     * resets the active id right away. The server reply is handled later on the main thread.
     */
    public void iptal() {
        Thread thread = new Thread(() -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String ip = preferences.getString(WebpossAyar.SOCKET, "192.168.0.15");
            OkHttpConnect con = new OkHttpConnect(getContext(), Integer.valueOf(preferences.getString(WebpossAyar.TIMEOUT, "5")));
            Belge mBelge = new Belge(getContext()).get(mAktifBelge);
            con.setUrl("http://" + ip + ":7715/");
            FormBody paramas = new FormBody.Builder()
                    .add("masa", String.valueOf(mBelge.bl_crno))
                    .add("request", "iptal")
                    .build();
            con.setParamas(paramas);
            con.callJsonAsync(new OkHttpConnect.OnCallback() {
                @Override
                public void onResponse(JSONObject output) {
                    mHandler.post(() -> {
                        isGetOnline = false;
                        if (output != null) {
                            try {
                                String insert_id = output.getString("sonuc");
                                Log.d("insert_id", "insert_id:" + insert_id);
                                // A sonuc of -1 shows the server's printer error text in a dialog.
                                // A positive value needs no message, and any other value shows a
                                // retry toast.
                                if (Long.valueOf(insert_id) == -1) {
                                    String yaziciHata = output.getString("yaziciHata");
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                                    mBuilder.setTitle("Yazdırma Hatası");
                                    mBuilder.setMessage(yaziciHata);
                                    mBuilder.setPositiveButton("Tamam", null);
                                    mBuilder.create().show();

                                } else if (Long.valueOf(insert_id) > 0) {
                                } else {
                                    Toast.makeText(getContext(), "İptal işlemi gerçekleştirilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), "İptal edilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onError(IOException exception) {
                    // A "timeout" message, compared ignoring case, is replaced with a readable
                    // text before being shown.
                    mHandler.post(() -> {
                        isGetOnline = false;
                        String message = exception.getMessage();
                        if ("timeout".equalsIgnoreCase(message)) {
                            message = "Sunucuya ulaşılamadı.";
                        }
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    });
                }
            }, "belgeIptal");
        });
        thread.run();
        Belge belge = new Belge(getContext());
        belge.delete(mAktifBelge);

        ((Garson) getActivity()).mSession.putLong("garsonAktifBelge", 0);
        mAktifBelge = 0;
        sepetDurum();
        ((Garson) getActivity()).mSession.commit();
        ((Garson) getActivity()).mViewPager.setCurrentItem(0);
        ((Garson) getActivity()).mToolbar.setTitle(getContext().getResources().getString(R.string.title_activity_garson));
        updateSepet();
        updateToplam();
    }

    /**
     * Printing requires a non-zero Tools.personelizin result for this code. The branch id comes
     * from the session key "sube", with 0 as the default.
     */
    public void yazdir() {
        if (Tools.personelizin(1590) == 0) {
            Toast.makeText(getContext(), "Adisyon yazdırmak için yetkiniz yok.", Toast.LENGTH_SHORT).show();
        } else {
            Session mSession = new Session(getContext());
            Yazdirma yazdirma = new Yazdirma(getContext(), 1, mSession.getInt("sube", 0), (int) mAktifBelge, "Hesap Fişi");
            yazdirma.execute();
        }
    }

    /**
     * Scans the adapter rows in order, selecting and scrolling to each row whose sp_id matches. It
     * returns the last matching index, or 0 when nothing matches, which cannot be told apart from
     * a match at row 0.
     */
    public int selectChiledWithTag(long sp_id) {
        int index = 0, ret = 0;
        for (Sepet satir : mSepetAdapter.getDatas()) {
            if (satir.sp_id == sp_id) {
                mSepetAdapter.select(index);
                mSepetView.scrollToPosition(index);
                ret = index;
            }
            index++;
        }
        return ret;
    }

    /**
     * Starts fetching the server document for the given id on a background thread.
     */
    public void BelgeAsync(int belge_id) {
        new BelgeOnlineAsync().execute(belge_id);
    }

    /**
     * The progress dialog is dismissed here and in onStop so its window does not outlive the
     * visible fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Makes belgeNo the active document, stores it in the session and shows page 0. A
     * non-cancellable dialog is shown for two seconds before switching to page 2, while the total
     * and list are rebuilt synchronously. Failures in those synchronous steps show a toast; the
     * delayed callback runs outside the try.
     */
    public void belgeGetir(long belgeNo) {
        try {
            mSepetAdapter.clear();
            mAktifBelge = belgeNo;

            ((Garson) getActivity()).mSession.putLong("garsonAktifBelge", mAktifBelge);
            ((Garson) getActivity()).mSession.commit();
            ((Garson) getActivity()).mViewPager.setCurrentItem(0);
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setMessage("Sepet oluşturuluyor...");
            dialog.setCancelable(false);
            dialog.show();
            new Handler().postDelayed(() -> {
                ((Garson) getActivity()).mViewPager.setCurrentItem(2);
                dialog.dismiss();
            }, 2000);
            updateToplam();
            // updateToplam reads mAktifBelge, which is already set above, so it can run before the
            // list is rebuilt.
            fillSepetView();
            sepetDurum();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Sepet oluşturulamadı. Tekrar deneyiniz.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a new restaurant-sale document for the table with the activity's waiter id. It
     * clears the current adapter instead of rebuilding it, and its progress dialog stays
     * cancellable.
     */
    public void belgeOlustur(int masa_id) {
        isGetOnline = false;
        mBtnKaydet.setVisibility(View.VISIBLE);
        mSepetAdapter.clear();
        Belge belge = new Belge(getContext());
        belge.bl_crno = masa_id;
        belge.bl_aciklama = "Restoran Ekran";
        belge.bl_psno = ((Garson) getActivity()).getMasalar().garsonId;
        // create returns the new document id, which becomes the active id stored in the session.
        mAktifBelge = belge.create(Belge.RESTORAN_SATIS);

        ((Garson) getActivity()).mSession.putLong("garsonAktifBelge", mAktifBelge);
        ((Garson) getActivity()).mSession.commit();
        ((Garson) getActivity()).mViewPager.setCurrentItem(0);
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Sepet oluşturuluyor...");
        dialog.show();
        new Handler().postDelayed(() -> {
            ((Garson) getActivity()).mViewPager.setCurrentItem(2);
            dialog.dismiss();
        }, 2000);
        updateToplam();
        sepetDurum();
    }

    /**
     * Driven only by mAktifBelge: any positive id shows the basket and product grid, and 0 or a
     * negative id shows the empty layout.
     */
    public void sepetDurum() {

        if (mAktifBelge > 0) {
            mBosSepet.setVisibility(View.GONE);
            mDoluSepet.setVisibility(View.VISIBLE);
            mUrunRecyler.setVisibility(View.VISIBLE);
        } else {
            mBosSepet.setVisibility(View.VISIBLE);
            mDoluSepet.setVisibility(View.GONE);
            mUrunRecyler.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads one document to the server address held by the activity. Its kaydet method runs the
     * upload on the calling thread.
     */
    public class BelgeKaydet {
        private long mBelgeNo;
        private boolean isNew;

        BelgeKaydet(long belgeNo, boolean isNew) {
            this.mBelgeNo = belgeNo;
            this.isNew = isNew;
        }

        public void kaydet() {
            Thread thread = new Thread(this::belgeKaydetOnline);
            thread.run();
        }

        private void belgeKaydetOnline() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            OkHttpConnect con = new OkHttpConnect(getContext(), Integer.valueOf(preferences.getString(WebpossAyar.TIMEOUT, "5")));
            con.setUrl(String.format("http://%s:7715/", ((Garson) getActivity()).mServerIp));
            try {
                // The document is serialised in offline form, and isGetOnline is added both inside
                // the JSON and as a separate field. If serialisation throws, no parameters are set
                // and the call below still goes out.
                JSONObject belgeJson = new Belge(getContext()).getBelgeJsonObjet((int) mBelgeNo, Belge.BELGE_OFFLINE);
                belgeJson.put("isGetOnline", isGetOnline);
                FormBody paramas = new FormBody.Builder()
                        .add("isGetOnline", String.valueOf(isGetOnline))
                        .add("data", belgeJson.toString())
                        .add("request", "insert")
                        .build();
                con.setParamas(paramas);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            con.callJsonAsync(new OkHttpConnect.OnCallback() {
                @Override
                public void onResponse(JSONObject output) {
                    mHandler.post(() -> {
                        isGetOnline = false;
                        if (output != null) {
                            try {
                                String insert_id = output.getString("sonuc");
                                Log.d("insert_id", "insert_id:" + insert_id);
                                // A sonuc of -1 shows the printer error. A positive sonuc deletes
                                // the local copy of an existing document; for a new one, the
                                // server copy is fetched with that id. Any other value shows a
                                // retry toast.
                                if (Long.valueOf(insert_id) == -1) {
                                    String yaziciHata = output.getString("yaziciHata");
                                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                                    mBuilder.setTitle("Yazdırma Hatası");
                                    mBuilder.setMessage(yaziciHata);
                                    mBuilder.setPositiveButton("Tamam", null);
                                    mBuilder.create().show();

                                } else if (Long.valueOf(insert_id) > 0) {
                                    Log.d("Siliyorum", "BelgeNo:" + mBelgeNo);
                                    if (!isNew) {
                                        new Belge(getContext()).delete(mBelgeNo);
                                    } else {
                                        BelgeAsync(Integer.valueOf(insert_id));
                                    }
                                } else {
                                    Toast.makeText(getContext(), "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getContext(), "Belge gönderilemedi. Tekrar deneyiniz...", Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every outcome, including a null response. For an existing
                        // document it refreshes the tables of the activity's active area.
                        if (!isNew) {
                            int masa_id = ((Garson) getActivity()).getMasalar().aktifBolge;
                            ((Garson) getActivity()).getMasalar().setMasaAsync(masa_id);
                        }
                    });
                }

                @Override
                public void onError(IOException exception) {
                    mHandler.post(() -> {
                        isGetOnline = false;
                        String message = exception.getMessage();
                        if ("timeout".equalsIgnoreCase(message)) {
                            message = "Sunucuya ulaşılamadı.";
                        }
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    });
                }
            }, "garsonBelgeKaydetOnline");
        }
    }

    /**
     * Fetches the server document for a table id in the background. On success it loads it with
     * belgeGetir; otherwise it shows the server's error text or a generic message.
     */
    public class BelgeOnlineAsync extends AsyncTask<Integer, Integer, RestoranMasa.BelgeMasaOnline> {

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Belge alınıyor...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Belge alınamadı.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(RestoranMasa.BelgeMasaOnline result) {
            // isGetOnline is set after belgeGetir, so a later save of this document reports it as
            // fetched online.
            if (result.id > 0) {
                belgeGetir(result.id);
                isGetOnline = true;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                if (result.error != null) {
                    Toast.makeText(getContext(), result.error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "Belge Alınamadı...", Toast.LENGTH_SHORT).show();
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected RestoranMasa.BelgeMasaOnline doInBackground(Integer... masa_id) {
            RestoranMasa restoranMasa = new RestoranMasa(getContext());
            return restoranMasa.getMasaBelgeOnline(masa_id[0]);
        }
    }
}
