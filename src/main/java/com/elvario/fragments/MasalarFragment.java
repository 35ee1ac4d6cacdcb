/*
 * Shows restaurant tables as a three-column grid. It first lists area groups built from local
 * tabs, then loads the chosen area's tables online in background tasks. Tapping a table can
 * require a sales password checked against the local personnel table, then asks the server whether
 * another user holds the table's document before opening or creating it in the hosting Garson
 * activity's basket. Long press offers move or merge through a dialog gated by two permission
 * codes. fillMasa records the loaded area in aktifBolge, which the refresh gesture, the menu and
 * the dialog callback reuse to reload.
 */
package com.elvario.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvario.R;
import com.elvario.adapters.GarsonMasaAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Numpad;
import com.elvario.dialogs.RestoranMasalar;
import com.elvario.kullanici.Kullanici;
import com.elvario.models.RestoranMasa;
import com.elvario.models.RestoranTab;
import com.elvario.modules.Garson;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MasalarFragment extends Fragment {
    private RecyclerView rvMasalar;
    /**
     * Holds a GridLayoutManager, which extends LinearLayoutManager, so the three-column grid fits
     * this field type.
     */
    private LinearLayoutManager llMasalar;
    private SwipeRefreshLayout refresh;
    private ArrayList<RestoranMasa> mData;
    /**
     * Zero means the group list is showing. It is -1 after the all-tables load from fillGrups, so
     * refresh and the menu then prompt for an area instead of reloading.
     */
    public int aktifBolge;
    private GarsonMasaAdapter garsonMasaAdapter;
    /**
     * Set to the ps_no of the personnel row whose sales password was entered on the numpad.
     */
    public int garsonId;
    SharedPreferences prefs;
    private ProgressBar progressbar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_masalar, container, false);
        rvMasalar = view.findViewById(R.id.rvMasalar);
        llMasalar = new GridLayoutManager(getContext(), 3);
        rvMasalar.setLayoutManager(llMasalar);
        progressbar = view.findViewById(R.id.progressbar);


        refresh = view.findViewById(R.id.refresh);
        // The pull-to-refresh gesture reloads the current area, or shows a prompt to choose one
        // while aktifBolge is not positive.
        refresh.setOnRefreshListener(() -> {
            if (aktifBolge > 0)
                new MasaAsync().execute(aktifBolge);
            else
                Tools.bildirim(getContext(), "Bölge seçiniz...", 0, 2);

        });
        // Builds the group tiles and, when exactly one group exists, starts loading its tables at
        // once.
        fillGrups();
        // Assigned after fillGrups, which works because prefs is read only inside click callbacks
        // that fire after the view exists.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the refresh item appears.
        setHasOptionsMenu(true);
    }

    /**
     * Shows a non-cancelable progress dialog, then asks the server about the table's my_carino.
     * Both callbacks switch to the UI thread with runOnUiThread before touching views or the
     * basket.
     */
    public void belgeOlustur(RestoranMasa masa) {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Kontrol ediliyor...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new RestoranMasa(getContext()).masaControlRequest(masa.my_carino, new OkHttpConnect.OnCallback() {
            @Override
            public void onResponse(JSONObject obj) {
                getActivity().runOnUiThread(progressDialog::dismiss);

                // optInt yields 0 when the response has no belgeNo.
                int belgeNo = obj.optInt("belgeNo");
                // A "personel" key in the response marks the document as being edited by that
                // user, so it is not opened here.
                if (obj.has("personel")) {
                    //Belge başka bir kullanıcı tarafından kullanılmakta
                    getActivity().runOnUiThread(() ->
                            Toast.makeText(getContext(), "Belge "+obj.optString("personel")+" kullanıcısı tarafından düzenlenmektedir.", Toast.LENGTH_SHORT).show());
                } else {
                    // Casts the host activity to Garson and loads the returned document into its
                    // basket.
                    getActivity().runOnUiThread(() ->
                            ((Garson) getActivity()).getSepet().BelgeAsync(belgeNo));
                }
            }

            @Override
            public void onError(IOException e) {
                // When the check fails, local data decides. A table with bl_id greater than 0
                // reopens that document. Otherwise a new document is created for my_carino and the
                // toolbar shows the table name.
                getActivity().runOnUiThread(() -> {
                    if (masa.bl_id > 0) {
                        progressDialog.dismiss();
                        ((Garson) getActivity()).getSepet().BelgeAsync(masa.bl_id);
                    } else {
                        progressDialog.dismiss();
                        ((Garson) getActivity()).getSepet().belgeOlustur(masa.my_carino);
                        ((Garson) getActivity()).mToolbar.setTitle(masa.my_adi);
                    }
                });
            }
        });
    }

    /**
     * Replaces mData and the adapter on each call. Each tab becomes a RestoranMasa with bl_durum
     * "grup", so the adapter can treat it as a group tile that carries the tab id and name.
     */
    public void fillGrups() {
        RestoranTab restoranTab = new RestoranTab(getContext());
        List<RestoranTab> tabList = restoranTab.getTabs();

        mData = new ArrayList<>();
        for (RestoranTab tab : tabList) {
            RestoranMasa masa = new RestoranMasa(getContext());
            masa.my_adi = tab.tab_adi;
            masa.my_id = tab.tab_id;
            masa.bl_durum = "grup";

            mData.add(masa);
        }

        garsonMasaAdapter = new GarsonMasaAdapter(getContext(), mData, new GarsonMasaAdapter.garsonMasaClickListener() {
            @Override
            public void onMasaClick(RestoranMasa masa) {
                // Password entry is off unless SIFRE_KONTROL is set; its default is false.
                if (prefs.getBoolean(WebpossAyar.SIFRE_KONTROL, false)) {
                    Numpad numpad = new Numpad();
                    numpad.setTypePassword(true);
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @Override
                        public void onEnter(String text) {
                            SQLiteDatabase db = new DatabaseHelper(getActivity()).getReadableDatabase();
                            // Parameterized lookup. The first personnel row whose ps_satissifre
                            // equals the entered text supplies the ps_no.
                            Cursor cursor = db.rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?", new String[]{text});
                            if (cursor.moveToFirst()) {
                                garsonId = cursor.getInt(cursor.getColumnIndex("ps_no"));
                                belgeOlustur(masa);
                            } else {
                                Tools.bildirim(getActivity(),"Yanlış şifre girdiniz",Toast.LENGTH_SHORT, 0);
                            }
                            // The cursor and database are closed on both the match and the
                            // no-match path.
                            cursor.close();
                            db.close();
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    numpad.show(getFragmentManager(), "Numpad");
                } else {
                    belgeOlustur(masa);
                }
            }

            @Override
            public void onMasaLongClick(RestoranMasa masa, View view) {
                // The popup opens if either code is granted. The code checks 1591 before moving
                // and 1710 before merging, so with both at zero nothing is offered.
                if(Tools.personelizin(1591)==0 && Tools.personelizin(1710)==0){
                    Toast.makeText(getContext(), "Taşıma ve birleştirme yetkiniz yok0.", Toast.LENGTH_SHORT).show();
                }else {
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_masa, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The dialog works on the table's document bl_id in online mode, and
                            // when it finishes it reloads the current area if one is set.
                            RestoranMasalar restoranMasalar = new RestoranMasalar();
                            restoranMasalar.setSiparisNo(masa.bl_id);
                            restoranMasalar.setOnline(true);
                            restoranMasalar.setListener(() -> {
                                if (aktifBolge > 0)
                                    new MasaAsync().execute(aktifBolge);
                            });
                            // Stays false when the chosen action's permission is missing, so no
                            // dialog is shown. The click still counts as handled by returning
                            // true.
                            boolean izinVar = false;
                            if (menuItem.getItemId() == R.id.tasi) {
                                if(Tools.personelizin(1591)==0){
                                    Toast.makeText(getContext(), "Taşıma yetkiniz yok.", Toast.LENGTH_SHORT).show();
                                }else {
                                    izinVar = true;
                                    restoranMasalar.setMasaIslem(RestoranMasalar.MasaIslem.TASI);
                                }
                            } else {
                                if(Tools.personelizin(1710)==0){
                                    Toast.makeText(getContext(), "Birleştirme yetkiniz yok.", Toast.LENGTH_SHORT).show();
                                }else {
                                    izinVar = true;
                                    restoranMasalar.setMasaIslem(RestoranMasalar.MasaIslem.BIRLESTIR);
                                }
                            }

                            if (izinVar) {
                                restoranMasalar.show(getFragmentManager(), "Masalar");
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            }

            @Override
            public void onGrupClick(int bolgeid) {
                // A group tap loads that area's tables, and fillMasa stores the id as aktifBolge.
                new MasaAsync().execute(bolgeid);
            }

            @Override
            public void grupGeri() {
                // Going back resets the area to zero so refresh prompts again, then rebuilds the
                // group tiles.
                aktifBolge = 0;
                fillGrups();
            }
        });
        rvMasalar.setAdapter(garsonMasaAdapter);
        if (mData.size() == 1) {//Tek grup varsa tüm masalar yüklenir
            // With one group, -1 is passed as the area. MasaAsyncTum adds those tables without a
            // back button.
            new MasaAsyncTum().execute(-1);
        }
    }

    public void setMasaAsync(int bolge) {
        new MasaAsync().execute(bolge);
    }

    /**
     * Loads one area's tables off the UI thread and replaces the grid content. A null result shows
     * a toast and leaves the grid unchanged. The refresh spinner is stopped in both cases.
     */
    public class MasaAsync extends AsyncTask<Integer, String, ArrayList<RestoranMasa>> {

        @Override
        protected void onPreExecute() {
            refresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<RestoranMasa> masaList) {
            if (masaList == null) {
                Toast.makeText(getContext(), "Güncel liste yüklenemedi.", Toast.LENGTH_SHORT).show();
            } else {
                garsonMasaAdapter.addAll(masaList);
                // Adds the back control that leads to grupGeri.
                garsonMasaAdapter.geriButton();
                progressbar.setVisibility(View.INVISIBLE);
            }
            refresh.setRefreshing(false);
        }

        @Override
        protected ArrayList<RestoranMasa> doInBackground(Integer... bolge) {

            return fillMasa(bolge[0]);
        }
    }

    /**
     * Same loading path as MasaAsync, but it uses insertAll and never calls geriButton.
     */
    public class MasaAsyncTum extends AsyncTask<Integer, String, ArrayList<RestoranMasa>> {

        @Override
        protected void onPreExecute() {
            refresh.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(ArrayList<RestoranMasa> masaList) {
            if (masaList == null) {
                Toast.makeText(getContext(), "Güncel liste yüklenemedi.", Toast.LENGTH_SHORT).show();
            } else {
                garsonMasaAdapter.insertAll(masaList);
                progressbar.setVisibility(View.INVISIBLE);
            }
            refresh.setRefreshing(false);
        }

        @Override
        protected ArrayList<RestoranMasa> doInBackground(Integer... bolge) {
            return fillMasa(bolge[0]);
        }
    }

    /**
     * Runs inside doInBackground, so aktifBolge is written off the UI thread. It fetches every
     * table of the area with status TUMU and returns null when the fetch returns null.
     */
    public ArrayList<RestoranMasa> fillMasa(int bolge) {
        aktifBolge = bolge;
        RestoranMasa restoranMasa = new RestoranMasa(getContext());
        List<RestoranMasa> masaList = restoranMasa.getMasaListOnline(bolge, RestoranMasa.MasaDurum.TUMU);

        if (masaList == null) {
            return null;
        } else {
            //Kontrol sipariş hazır...
            boolean hazirSiparis = false;
            // Plays one notification sound if any table has ready orders and belongs to the
            // logged-in user's number. For example, a table with hazirSiparisSayisi 2 and
            // personel_id "7" triggers it when Kullanici.getNo() is 7.
            int kullaniciNo = Kullanici.getNo();
            for (RestoranMasa masa : masaList) {
                if (masa.hazirSiparisSayisi > 0 && (Integer.parseInt(masa.personel_id) == kullaniciNo)) {
                    hazirSiparis = true;
                    break;
                }
            }
            if (hazirSiparis) {
                // Ringtone failures are caught and printed so the table list is still returned.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Copies the result into an ArrayList to match the return type.
            return new ArrayList<>(masaList);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.garson_masa_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The menu refresh item follows the same rule as pull-to-refresh.
        if (item.getItemId() == R.id.yenile) {
            if (aktifBolge > 0)
                new MasaAsync().execute(aktifBolge);
            else
                Tools.bildirim(getContext(), "Bölge seçiniz...", 0, 2);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
