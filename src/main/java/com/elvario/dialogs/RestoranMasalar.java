/*
 * Shows a grid of restaurant tables, one tab per area, so the user can pick a target table for the
 * current order, then either moves the order (TASI) or joins it (BIRLESTIR) and closes. Selecting
 * a tab starts MasaAsync, which loads tables for that tab through fillMasa using the status filter
 * set by setMasaIslem, and fills the shared garsonMasaAdapter. A table click sends the operation
 * to a server on a worker thread when online, or applies it through RestoranMasa locally.
 * setMasaIslem, setSiparisNo, setOnline and setListener must be called before the dialog is shown,
 * since loading, clicks and onDestroy read their values.
 */
package com.elvario.dialogs;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.adapters.GarsonMasaAdapter;
import com.elvario.models.RestoranMasa;
import com.elvario.models.RestoranTab;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;

public class RestoranMasalar extends AppCompatDialogFragment {
	private static final String TAG = "RestoranMasalar";
	
	public enum MasaIslem {
		TASI, BIRLESTIR
	}
	private RecyclerView rvMasalar;
	private TabLayout tabLayout;
	private GarsonMasaAdapter garsonMasaAdapter;
	private LinearLayoutManager llMasalar;
	private ProgressBar progressbar;
	private ClickListener listener;
	private Toolbar toolbar;
	private ImageButton btnGeri;
	private ImageButton btnKapat;
	private boolean online = false;
    /**
     * Status filter passed to the table list queries; it is derived only in setMasaIslem.
     */
    private RestoranMasa.MasaDurum masaDurum;
    MasaIslem masaIslem;
    
    public RestoranMasalar() {
		setStyle(STYLE_NO_FRAME, R.style.AppThemeDialog);
		setCancelable(false);
	}

    public boolean isOnline() {
        return online;
    }
    
    public void setOnline(boolean online) {
        this.online = online;
    }
	
	public void setMasaIslem(final MasaIslem masaIslem) {
		this.masaIslem = masaIslem;
        // BIRLESTIR lists tables with status DOLU; any other value, TASI included, lists BOS
        // tables. It must run before the first tab is selected, because fillMasa reads masaDurum.
        if(masaIslem==MasaIslem.BIRLESTIR)
            masaDurum = RestoranMasa.MasaDurum.DOLU;
        else
            masaDurum = RestoranMasa.MasaDurum.BOS;
	}
	
	long siparisNo;
	public void setSiparisNo(final long siparisNo) {
		this.siparisNo = siparisNo;
	}
	
	public void setListener(ClickListener listener) {
        this.listener = listener;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.dialog_restoran_masalar, container);
        getArguments();
        getDialog().setCancelable(false);

        
        rvMasalar = (RecyclerView) view.findViewById(R.id.rvMasalar);
        llMasalar = new GridLayoutManager(getContext(), 4);
        rvMasalar.setLayoutManager(llMasalar);
        progressbar=(ProgressBar)view.findViewById(R.id.progressbar);

        toolbar = view.findViewById(R.id.toolbar);

        btnGeri =view.findViewById(R.id.btnGeri);

        btnGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.tabanim_tabs);
        // The listener is attached before the tabs are added because TabLayout selects the first
        // tab it is given, and that selection is what loads the first table list. Each selection
        // starts a new MasaAsync that carries the online flag as it is at that moment.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int tab_id = Integer.valueOf(tab.getTag().toString());
				final MasaAsync masaAsync = new MasaAsync();
				masaAsync.setOnline(isOnline());
				masaAsync.execute(tab_id);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});


        // Each tab carries its tab_id as the tag, and onTabSelected parses that tag back into an
        // int.
        for (RestoranTab tab : new RestoranTab(getContext()).getTabs()) {
            TabLayout.Tab tabLay = tabLayout.newTab();
            tabLay.setText(tab.tab_adi);
            tabLay.setTag(tab.tab_id);
            tabLayout.addTab(tabLay);
        }


        // Created after the tabs, so the first MasaAsync started by addTab runs onPreExecute
        // before this adapter exists. By the time onPostExecute runs on the main thread,
        // onCreateView has finished and the adapter is set.
        garsonMasaAdapter = new GarsonMasaAdapter(getContext(), null, new GarsonMasaAdapter.garsonMasaClickListener() {
            @Override
            public void onGrupClick(int my_bolgeNo) {
            }

            @Override
            public void onMasaClick(RestoranMasa masa) {
            	Toast.makeText(getContext(), "İD:" + masa.my_carino + ", İşlem:" + String.valueOf(masaIslem), Toast.LENGTH_SHORT).show();
            	if(isOnline()){
                    // The request runs off the main thread, and the dialog is cancelled only in
                    // the callback, once the server has answered or failed.
                    Thread thread=new Thread(()->{
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                        String serverIp = prefs.getString(WebpossAyar.SOCKET, "192.168.0.15");
                        // The timeout is stored as a string and parsed with Integer.valueOf, so it
                        // must hold a whole number.
                        OkHttpConnect httpConnect=new OkHttpConnect(getContext(),Integer.valueOf(prefs.getString(WebpossAyar.TIMEOUT,"5")));
                        // The URL is built from the stored host and a fixed port.
                        httpConnect.setUrl("http://"+ serverIp +":"+ "7715"+"/");
                        FormBody.Builder formBody=new FormBody.Builder();
                        formBody.add("siparisNo",String.valueOf(siparisNo));
                        // TASI sends the table's my_carino as cariNo. BIRLESTIR sends the table's
                        // bl_id as belgeNo. Both send the order number and a request name matching
                        // the operation.
                        formBody.add("request",(masaIslem==MasaIslem.TASI) ? "masaTasi" : "masaBirlestir");

                        if(masaIslem==MasaIslem.TASI)
                            formBody.add("cariNo",String.valueOf(masa.my_carino));
                        else
                            formBody.add("belgeNo",String.valueOf(masa.bl_id));
                        httpConnect.setParamas( formBody.build());
                        httpConnect.callJsonAsync(new OkHttpConnect.OnCallback() {
                            @Override
                            public void onResponse(JSONObject obj) {
                                // The dialog closes on both response and error. The server answers
                                // {succes: true} when the change is made; any other answer, like
                                // an error, is shown to the user.
                                if (!obj.optBoolean("succes"))
                                    Tools.bildirim(getContext(), "Masa işlemi yapılamadı.", Toast.LENGTH_SHORT, 0);
                                getDialog().cancel();
                            }
                            @Override
                            public void onError(IOException ie) {
                                Tools.bildirim(getContext(), "Masa işlemi yapılamadı. " + ie.getMessage(), Toast.LENGTH_SHORT, 0);
                                getDialog().cancel();
                            }
                        },masaIslem.toString());
                    });
                    thread.start();
                }else{
                    // The offline path runs synchronously on the main thread and closes the dialog
                    // right away.
                    if(masaIslem==MasaIslem.TASI)
                        new RestoranMasa(getContext()).masaTasi(siparisNo,masa.my_carino);
                    else
                        new RestoranMasa(getContext()).masaBirlestir(siparisNo,masa.bl_id);
                    getDialog().cancel();
                }
            }

            @Override
			public void onMasaLongClick(final RestoranMasa masa,View v) {
			}

			@Override
			public void grupGeri() {
			}
        });

        toolbar.setTitle("Restoran Masalar");
     
        return view;
    }
	
    /**
     * Runs on the MasaAsync background thread. It returns null when the chosen query returns null,
     * and otherwise returns a new ArrayList copy of the list.
     */
    private ArrayList<RestoranMasa> fillMasa(final int bolgeno,boolean online) {
		RestoranMasa masa = new RestoranMasa(getContext());
		List  liste = online? masa.getMasaListOnline(bolgeno,masaDurum) : masa.getMasaList(bolgeno,masaDurum);
        return (liste==null)? null : new ArrayList<>(liste);
    }

    /**
     * Loads one tab's tables. onPreExecute runs on the thread that calls execute, doInBackground
     * runs fillMasa on a worker thread, and onPostExecute fills the adapter.
     */
    public class MasaAsync extends AsyncTask<Integer, String, ArrayList<RestoranMasa>> {
        private boolean online=false;
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            // Null only during the first load, which starts before the adapter is created.
            if(garsonMasaAdapter!=null)
                garsonMasaAdapter.clear();
        }

        @Override
        protected void onPostExecute(ArrayList<RestoranMasa> s) {
            // A null list leaves the adapter empty and shows a toast. The progress bar is hidden
            // in both cases.
            if(s==null){
				Toast.makeText(getContext(),"Güncel liste yüklenemedi.", Toast.LENGTH_SHORT).show();
			}else{
                garsonMasaAdapter.addAll(s);
                // The current order number is passed to hariciSiparisRemove after the tables are
                // added.
                garsonMasaAdapter.hariciSiparisRemove(siparisNo);
                rvMasalar.setAdapter(garsonMasaAdapter);
                progressbar.setVisibility(View.INVISIBLE);
            }
            progressbar.setVisibility(View.GONE);
        }
        @Override
        protected ArrayList<RestoranMasa> doInBackground(Integer... params) {
            int tab_id = params[0];
            return fillMasa(tab_id,online);
        }
        public void setOnline(boolean online) {
            this.online=online;
        }
    }
	
	public interface ClickListener{
        void onClose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onClose is called without a null check, so a listener must be set before the dialog is
        // destroyed.
        listener.onClose();
    }
}
