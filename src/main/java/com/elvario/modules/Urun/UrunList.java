/*
 * Shows products page by page, with a search box. The shared filter string olcut is rebuilt by
 * resume, text search and barcode lookup. Each rebuild reloads page 0 through UrunListSearch,
 * which replaces the adapter's list and installs a new endless-scroll listener. UrunListLoader
 * then appends later pages using the same olcut. A submitted query of six or more digits is
 * treated as a barcode: UrunLoadRestfull looks it up locally, then on the server, and on success
 * searches by the returned product code. Tapping a product or the add menu opens UrunEkle only
 * when the staff permission check allows it.
 */
package com.elvario.modules.Urun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.UrunListAdapter;
import com.elvario.dialogs.Keypad;
import com.elvario.models.Urun;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.Tools;

import java.util.List;

public class UrunList extends AppCompatActivity {
    private RecyclerView mUrunListView;
    private Context mContext;
    private AutoCompleteTextView mQueryTextView;
    private ProgressBar progressBar;

    private UrunListAdapter mUrunListAdapter;
    private LinearLayoutManager layoutManager;

    private SearchView searchView;

    /**
     * SQL condition text passed to Urun.Filter.setSearch. The default "1" applies no narrowing,
     * and searches replace it with LIKE fragments.
     */
    private String olcut = "1";
    /**
     * Set after a text search, so that clearing the search field later reloads the list once with
     * an empty filter.
     */
    private boolean search = false;
    /**
     * Page size for every query. The endless scroller also uses it to decide whether more pages
     * may exist.
     */
    private static int LIMIT = 25;

    private List<Urun> urunList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urun_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.loading_spinner);
        progressBar.setVisibility(View.GONE);


        // get the action bar
        ActionBar actionBar = getSupportActionBar();

        // make sure action bar exist
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mUrunListAdapter = new UrunListAdapter();
        mUrunListView = (RecyclerView) findViewById(R.id.urunListView);
        mUrunListAdapter.setOnClickListener(new UrunListAdapter.OnClickListener() {
            @Override
            public void onClick(Urun urun) {
                // A permission result of 0 (permission 713) blocks editing. Any other value opens
                // the editor with the product's ur_no.
                if (Tools.personelizin(713) == 0) {
                    Tools.bildirim(UrunList.this, "Ürün düzenlemek için yetkiniz yok.", 0, 0);
                }else {
                    Intent intent = new Intent(UrunList.this, UrunEkle.class);
                    intent.putExtra("ur_no", urun.ur_no);
                    startActivity(intent);
                }
            }
        });

        layoutManager = new LinearLayoutManager(this);
        mUrunListView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UrunListSearch urunList = new UrunListSearch();
        // Runs on every resume, including the return from UrunEkle, so edits show up. Reusing
        // olcut keeps the active filter.
        urunList.execute(new Urun.Filter().setPage(0).setLimit(LIMIT).setSearch(olcut).setShortType("ASC"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*
        Inflate the menu; this adds items to the action bar if it is present.
         */
        getMenuInflater().inflate(R.menu.menu_urun_list, menu);

        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchViewItem.getActionView();
        mQueryTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Removes newlines, which can arrive with scanner input, before the digit check.
                query = query.replaceAll("\n", "");
                // "869123" counts as a barcode and goes to the lookup task. "12345" is too short
                // and "AB1234" has letters, so both become text searches on name and code.
                if(TextUtils.isDigitsOnly(query) && query.length() >= 6){
                    UrunLoadRestfull urunLoadRestfull = new UrunLoadRestfull();
                    urunLoadRestfull.execute(query);
                }else {
                    search = true;
                    // escape quotes so the text stays inside the SQL literal
                    String safeQuery = query.replace("'", "''");
                    olcut = "(ur_adi LIKE  '%" + safeQuery + "%' OR ur_kod LIKE '%" + safeQuery + "%')";

                    UrunListSearch urunList = new UrunListSearch();
                    urunList.execute(new Urun.Filter().setPage(0).setLimit(LIMIT).setSearch(olcut).setShortType("ASC"));
                }

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fires only when a text search was active. The empty text yields '%%' patterns,
                // which match every non-null name or code.
                if (newText.length() == 0 && search == true) {
                    search = false;
                    olcut = "(ur_adi LIKE  '%" + newText + "%' OR ur_kod LIKE '%" + newText + "%')";

                    UrunListSearch urunList = new UrunListSearch();
                    urunList.execute(new Urun.Filter().setPage(0).setLimit(LIMIT).setSearch(olcut).setShortType("ASC"));
                }

                return false;
            }
        });

        mQueryTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // ACTION_DOWN limits this to one handling per key press. Without it, the key-up
                // event would act a second time.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter submits the typed text, then clears the field without submitting or
                    // reloading so the next scan starts from empty and the results stay.
                    searchView.setQuery(mQueryTextView.getText(), true);
                    search = false;
                    searchView.setQuery("", false);
                }
                return false;
            }
        });

        // Asks the keyboard to type capital letters.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.urunEkle) {
            if (Tools.personelizin(11) == 0) {
                Tools.bildirim(UrunList.this, "Ürün eklemek için yetkiniz yok.", 0, 0);
            } else {
                Intent intent = new Intent(UrunList.this, UrunEkle.class);
                startActivity(intent);
            }
        }

        // Text typed on the keypad is submitted as a query, so it follows the same barcode-or-text
        // rule as typed searches.
        if(item.getItemId() == R.id.klavye){
            Keypad keypad = new Keypad();
            keypad.setTextPadShow(true);
            keypad.setModal(true);
            keypad.setOnKeyPadListener(input -> {
                searchView.setQuery(input, true);
                searchView.clearFocus();
            });

            keypad.show(this.getSupportFragmentManager(), "Keypad");
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * More pages are requested only when the list holds at least LIMIT items. For example, a first
     * page of 12 results never triggers a further load.
     */
    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager lllManager){
        return new EndlessScrollListener(lllManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The item count includes every page loaded so far, so once the first page was
                // full this stays true for later pages.
                if(mUrunListAdapter.getItemCount() > LIMIT - 1){
                    UrunListLoader urunList = new UrunListLoader();
                    urunList.execute(new Urun.Filter().setPage(page).setLimit(LIMIT).setSearch(olcut).setShortType("ASC"));

                }
            }
        };
    }

    /**
     * Loads page 0 and replaces the whole list. The list is hidden behind the spinner while the
     * query runs.
     */
    private class UrunListSearch extends AsyncTask<Urun.Filter,String,List<Urun>>{
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            mUrunListView.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(List<Urun> urunler) {

            mUrunListAdapter.setUrunList(urunler);
            mUrunListView.setAdapter(mUrunListAdapter);
            // A new scroll listener for each search restarts page counting from the new first
            // page.
            mUrunListView.setOnScrollListener(endlesScrollerCreate(layoutManager));

            progressBar.setVisibility(View.GONE);
            mUrunListView.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Urun> doInBackground(Urun.Filter... params) {
            return new Urun(getApplicationContext()).getUrunList(params[0]);
        }
    }

    /**
     * Appends a further page. A null item marks the end of the list while the page loads.
     */
    private class UrunListLoader extends AsyncTask<Urun.Filter,String,List<Urun>>{

        @Override
        protected void onPreExecute() {

            mUrunListAdapter.addItem(null);
        }

        @Override
        protected void onPostExecute(List<Urun> urunList) {
            // Removes the null placeholder, which is expected to still be the last item, before
            // the new page is added after it.
            mUrunListAdapter.removeItem(mUrunListAdapter.getItemCount() - 1);
            mUrunListAdapter.addAll(urunList);
        }

        @Override
        protected List<Urun> doInBackground(Urun.Filter... params) {
            return new Urun(getApplicationContext()).getUrunList(params[0]);
        }
    }

    /**
     * Resolves a barcode to a product code, then searches the list by it. Negative codes returned
     * from the lookup become messages instead.
     */
    private class UrunLoadRestfull extends AsyncTask<String,String,String>{

        private ProgressDialog mProgressDialog;
        private String mBarcode;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(UrunList.this);
            mProgressDialog.setMessage("Ürün Aranıyor...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            mProgressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(String urunkodu) {
            // The codes -1, -2 and -3 stand for an error, no product on the server, and a product
            // already added. Any other value is treated as a product code.
            if(urunkodu.equalsIgnoreCase("-1")){
                Tools.bildirim(UrunList.this.getBaseContext(),"Hata oluştu.", 0, 0);
            }else if(urunkodu.equalsIgnoreCase("-2")){
                Tools.bildirim(UrunList.this.getBaseContext(),"Ürün sunucuda bulunamadı.", 0, 0);
            }else if(urunkodu.equalsIgnoreCase("-3")){
                Tools.bildirim(UrunList.this.getBaseContext(),"Ürün daha önce eklenmiş.", 0, 0);
            }else {
                // escape quotes so the code stays inside the SQL literal
                String kod = urunkodu.replace("'", "''");
                // Unlike text search, this also matches the bi_barkod column.
                olcut = "(ur_adi LIKE  '%"+kod+"%' OR ur_kod LIKE '%"+kod+"%' OR bi_barkod LIKE  '%"+kod+"%')";
                UrunListSearch urunList = new UrunListSearch();
                urunList.execute(new Urun.Filter().setPage(0).setLimit(LIMIT).setSearch(olcut).setShortType("ASC"));
            }
            mProgressDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            this.mBarcode = params[0];
            // The local barcode check runs first. Only when it returns null does the task update
            // the dialog message and ask the server.
            String urunKodu = new Urun(getBaseContext()).barcodeControl(mBarcode);
            if(urunKodu == null){
                publishProgress("Ürün sunucuda aranıyor...");
                urunKodu = new Urun(getBaseContext()).getUrunWithRestful(mBarcode);
            }

            return urunKodu;
        }
    }
}
