/*
 * Shows open kitchen orders grouped by table and lets staff change each item's preparation status.
 * MutfakSiparisListAsync fetches occupied tables online and keeps only unfinished items whose
 * product group matches a print rule from the local database. It then rebuilds the adapter, and it
 * runs on start, from the refresh menu item and every ten minutes from a Timer. Status clicks from
 * the adapter come back to onDurumClick, which posts the change on a background thread and, on
 * success, patches the adapter that was current at click time.
 */
package com.elvario.modules;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.MutfakAdapter;
import com.elvario.database.DatabaseHelper;
import com.elvario.models.MutfakYazdirmaKural;
import com.elvario.models.RestoranMasa;
import com.elvario.models.Sepet;
import com.elvario.utils.OkHttpConnect;
import com.elvario.utils.Tools;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;

public class Mutfak extends AppCompatActivity implements MutfakAdapter.OnSiparisClickListener {
	private static final String TAG = "Mutfak";
	private RecyclerView rvMutfakSiparis, rvMutfakSiparisSepet;
	private MutfakAdapter mutfakAdapter;
	private LinearLayoutManager linearLayoutManager;
	private LinearLayout llMutfak;
	private ProgressBar pbMutfak;
	private Toolbar toolbar;

	private DatabaseHelper dbh;
	/**
	 * Drives the periodic refresh; it is created in setRepeatingAsyncTask and cancelled in
	 * onDestroy, so no new refresh is posted after the activity is gone.
	 */
	private Timer timer;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mutfak);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		dbh = new DatabaseHelper(this);

		// Starting the timer before the views are looked up works because the timer thread only
		// posts to a main-thread Handler, and that post cannot run until onCreate has returned.
		setRepeatingAsyncTask();

		rvMutfakSiparis = findViewById(R.id.rvMutfakSiparis);
		rvMutfakSiparisSepet = findViewById(R.id.rvMutfakSiparisSepet);
		llMutfak = findViewById(R.id.llMutfak);
		pbMutfak = findViewById(R.id.pbMutfak);

		rvMutfakSiparis.setHasFixedSize(true);
		rvMutfakSiparis.setLayoutManager(new LinearLayoutManager(this));
		linearLayoutManager = new LinearLayoutManager(this);

		new MutfakSiparisListAsync().execute();
	}

	private void setRepeatingAsyncTask() {

		// The Handler is created on the main thread, so work posted from the timer thread runs
		// there, where AsyncTask.execute has to be called.
		final Handler handler = new Handler();
		timer = new Timer();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							new MutfakSiparisListAsync().execute();
						} catch (Exception e) {
							Log.d("***", "Mutfak listesi yenilenemedi.");
						}
					}
				});
			}
		};

		// A delay of 0 runs the first refresh at once; a period of 600000 ms is 600 s, so later
		// refreshes come every 10 minutes.
		timer.schedule(task, 0, 600000); // schedule refresh
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_mutfak, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.action_refresh) {
			new MutfakSiparisListAsync().execute();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDurumClick(final Sepet sepet, final String yeniDurum, final int belgeIndex, final int sepetIndex) {
		// The adapter is captured now so the update lands in the adapter that belgeIndex and
		// sepetIndex refer to, even if a refresh replaces mutfakAdapter in the meantime.
		final MutfakAdapter adapter = mutfakAdapter;
		new Thread(() -> {
			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				String ip = preferences.getString(WebpossAyar.SOCKET, "192.168.0.15");
				String ts = preferences.getString(WebpossAyar.TIMEOUT, "5");
				// A non-numeric timeout setting throws here and is caught below, so only the stack
				// trace is printed and the status is not sent.
				int timeout = Integer.valueOf(ts);
				OkHttpConnect connect = new OkHttpConnect(this, timeout);
				connect.setUrl("http://" + ip + ":7715/");
				FormBody params = new FormBody.Builder()
					.add("sp_id", String.valueOf(sepet.sp_id))
					.add("sp_siparisdurum", yeniDurum)
					.add("request", "siparisDurumUpdate")
					.build();
				connect.setParamas(params);
				// The row changes only when the JSON reply has a "success" key; any other reply or
				// an exception leaves the shown status as it was.
				if (connect.callJsonSync().has("success")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.updateSepetDurum(belgeIndex, sepetIndex, yeniDurum);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	public class MutfakSiparisListAsync extends AsyncTask<Integer, String, List<RestoranMasa>> {
		@Override
		protected void onPreExecute() {
			// The list is hidden while loading, and onPostExecute shows it again only on a
			// non-null result, so after a failed fetch the progress bar stays until a later load
			// succeeds.
			llMutfak.setVisibility(View.GONE);
			pbMutfak.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(List<RestoranMasa> sonuc) {
			if (sonuc == null) {
				Tools.bildirim(Mutfak.this, "Liste alınamadı", 0, 0);
			} else {
				ArrayList<RestoranMasa> filteredList = new ArrayList<>();
				for (RestoranMasa rm : sonuc) {
					List<Sepet> filteredSepet = new ArrayList<>();
					for (Sepet sp : rm.belgeSepet) {
						// The rule list is queried again for every item. The inner break stops at
						// the first matching rule, so an item is added at most once, and with no
						// rules nothing is kept.
						for (MutfakYazdirmaKural kural : yazdirmaKurallariGetir(dbh, 1)) {
							Log.d("Gelen yazdırmaKuralları", kural.getCariGrupId() + "*** " + kural.getStokGrupId() + "***" + kural.getYaziciNo() + "*** " + kural.getYaziciTur());
							// Sadece hazırlanıyora çek
							if (!sp.sp_siparisdurum.equalsIgnoreCase("TAMAMLANDI")) {
								// Example: a table has three items, one marked TAMAMLANDI, one
								// whose product group equals a rule's getCariGrupId and one
								// matching no rule. It keeps only the second.
								if (sp.getUrunListForMutfak(sp.sp_urno).ur_grup == kural.getCariGrupId()) {
									filteredSepet.add(sp);
									break;
								}
							}
						}
					}

					if (filteredSepet.size() > 0) {
						// Replaces the table's item list in place; tables left with no items are
						// dropped from the display.
						rm.belgeSepet = filteredSepet;
						filteredList.add(rm);
					}
				}
				mutfakAdapter = new MutfakAdapter(Mutfak.this, filteredList, Mutfak.this);
				rvMutfakSiparis.setAdapter(mutfakAdapter);
				llMutfak.setVisibility(View.VISIBLE);
				pbMutfak.setVisibility(View.GONE);
			}
		}

		@Override
		protected List<RestoranMasa> doInBackground(Integer... integers) {
			return new RestoranMasa(Mutfak.this).getMasaListOnline(-1, RestoranMasa.MasaDurum.DOLU);
		}
	}

	public ArrayList<MutfakYazdirmaKural> yazdirmaKurallariGetir(DatabaseHelper dbh, int yaziciNo) {
		// yaziciNo is an int, so only digits enter the SQL. SQLite reads "adisyon" in double
		// quotes as a string literal when no column has that name.
		String sql = "SELECT * FROM tbresyazdirmakural WHERE krl_yazici = " + yaziciNo + " AND krl_tur = " + "\"adisyon\";";
		ArrayList<MutfakYazdirmaKural> kurallar = new ArrayList<>();
		// Each row becomes one rule built from the krl_salon, krl_urungrup, krl_tur and krl_yazici
		// columns, passed in that order.
		Cursor cursor = dbh.getWritableDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			kurallar.add(
				new MutfakYazdirmaKural(
					cursor.getInt(cursor.getColumnIndex("krl_salon")),
					cursor.getInt(cursor.getColumnIndex("krl_urungrup")),
					cursor.getString(cursor.getColumnIndex("krl_tur")),
					cursor.getInt(cursor.getColumnIndex("krl_yazici"))
				)
			);
		}
		cursor.close();
		return kurallar;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the positive button finishes the activity; the negative one just closes the dialog.
		builder.setMessage("Çıkmak istiyor musunuz?").setTitle("Uyarı").setPositiveButton("Evet", (dialog, id) -> {
			Mutfak.this.finish();
		}).setNegativeButton("Hayır", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
