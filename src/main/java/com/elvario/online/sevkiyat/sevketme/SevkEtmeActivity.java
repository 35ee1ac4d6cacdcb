/*
 * Shows a paged, searchable list of Sevkiyat records loaded through Retrofit and opens
 * SevkEtmeSepetActivity for confirmed ones. getSevkiyatList is the only loading path. onResume,
 * pull-to-refresh, search submit, search collapse and the close button all call it with page 0,
 * and the endless scroll listener calls it with later pages. mOlcut holds the current search text,
 * which the menu sets and every request reads. mListAdapter is cleared on page 0 and appended to
 * for other pages.
 */
package com.elvario.online.sevkiyat.sevketme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvario.R;
import com.elvario.kullanici.Kullanici;
import com.elvario.online.sevkiyat.model.Sevkiyat;
import com.elvario.online.sevkiyat.sevketme.retrofit.SevkEtme;
import com.elvario.retrofit.RetrofitAPI;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SevkEtmeActivity extends AppCompatActivity {
    private static final String TAG = SevkEtmeActivity.class.getName();
    /**
     * Page size sent with each request; endlesScrollerCreate also uses it as the threshold that
     * decides whether more pages are fetched.
     */
    private static int LIMIT = 70;
    /**
     * Search text sent as "olcut". It is kept across menu recreation so onCreateOptionsMenu can
     * restore the query.
     */
    private String mOlcut = "";
    /**
     * The last requested page. onResume and pull-to-refresh reload from page 0.
     */
    private int mSonSayfa = 0;
    private RecyclerView mListView;
    private CustomRecycler<Sevkiyat, SevkEtmeView> mListAdapter;
    private SevkEtme mSevkEtme;
    private SwipeRefreshLayout mRefresh;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sevk_etme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The service and the adapter are created before the first load, which happens in onResume
        // after onCreate, because every request callback touches mListAdapter.
        mSevkEtme = RetrofitAPI.create(SevkEtme.class, this);
        adapterOlustur();

        mListView = findViewById(R.id.listView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListView.setAdapter(mListAdapter);
        mListView.setLayoutManager(mLinearLayoutManager);

        mRefresh = findViewById(R.id.refresh);
        if (mRefresh != null) {
            mRefresh.setColorSchemeResources(R.color.greenThemeColorPrimary);
            // The spinner is stopped right away and page 0 is reloaded, which also clears the list
            // in onStart.
            mRefresh.setOnRefreshListener(() -> {
                mRefresh.setRefreshing(false);
                getSevkiyatList(0);
            });
        }
    }

    private void adapterOlustur() {
        mListAdapter = new CustomRecycler<Sevkiyat, SevkEtmeView>(new CustomRecycler.Adapter<Sevkiyat, SevkEtmeView>() {
            @Override
            public void onBindViewHolder(SevkEtmeView holder, final Sevkiyat item, int pos) {
                // Holders are recycled, so both branches set the background colour and the click
                // listener; otherwise a row would keep the colour or action of the item it showed
                // before. Unconfirmed items only show a notification, and confirmed ones open the
                // basket screen with the item passed under Sevkiyat.KEY.
                if (!item.isOnay()) {
                    holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_red_100));
                    holder.cardView.setOnClickListener(v -> Tools.bildirim(v.getContext(), "Sipariş onaylanmamış!", 0, 0));
                } else {
                    holder.cardView.setCardBackgroundColor(Kullanici.getContext().getResources().getColor(R.color.md_white_1000));
                    holder.cardView.setOnClickListener(v -> {
                        Intent intent = new Intent(SevkEtmeActivity.this, SevkEtmeSepetActivity.class);
                        intent.putExtra(Sevkiyat.KEY, item);
                        startActivity(intent);
                    });
                }

                holder.txtTitle.setText(item.getCariAdi());
                // The title is built by appending, so it ends up as cariAdi (formatted tutar
                // doviz) - belgeTarih.
                holder.txtTitle.append(String.format(" (%s %s)", Tools.decimalFormat(item.getTutar(), null), item.getDoviz()));
                holder.txtTitle.append(" - " + item.getBelgeTarih());
                // The subtitle is reset in both branches before "Sevk Tarihi" is appended, so
                // recycled rows do not pile up old text; belgeNo is shown as a prefix only when it
                // is non-empty.
                if (!TextUtils.isEmpty(item.getBelgeNo()))
                    holder.txtSubTitle.setText(String.format("%s - ", item.getBelgeNo()));
                else
                    holder.txtSubTitle.setText("");

                holder.txtSubTitle.append("Sevk Tarihi: " + item.getSevkTarih());
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sevketme_liste, parent, false);
                return new SevkEtmeView(view);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from page 0 on every resume, so the list is refreshed again when the user comes
        // back from the basket screen.
        getSevkiyatList(0);
    }

    private void getSevkiyatList(final int sayfa) {
        mSonSayfa = sayfa;
        Map<String, String> map = new HashMap<>();
        try {
            // The server gets a single form field holding JSON text; for page 2 that text holds
            // limit 70, the current olcut and sayfa 2.
            map.put("parameters", new JSONObject()
                    .putOpt("limit", LIMIT)
                    .putOpt("olcut", mOlcut)
                    .putOpt("sayfa", sayfa)
                    .toString()
            );
            map.put("param_type", "json");
        } catch (JSONException e) {
            // If building the JSON fails, the request still goes out, with whatever entries the
            // map already holds.
            e.printStackTrace();
        }

        new RetrofitAPI<>(mSevkEtme.list(map), new RetrofitAPI.OnCallListener<List<Sevkiyat>>() {
            @Override
            public void onStart() {
                // Page 0 clears the list first; in every case a null placeholder is appended, and
                // the callbacks below remove it again.
                if (sayfa == 0)
                    mListAdapter.clear();
                mListAdapter.add(null);
            }

            @Override
            public void onComplete(List<Sevkiyat> data) {
                // Removes the placeholder added in onStart, which is always the last item at this
                // point.
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
                if (mRefresh.isRefreshing()) mRefresh.setRefreshing(false);

                if (data != null) {
                    // Page 0 replaces the data and installs a new scroll listener, which replaces
                    // the previous one. Later pages only append, and null data leaves the list
                    // unchanged apart from the removed placeholder.
                    if (sayfa == 0) {
                        mListAdapter.setDatas(data);
                        mListView.setOnScrollListener(endlesScrollerCreate(mLinearLayoutManager));
                    } else
                        mListAdapter.addAll(data);
                }
            }

            @Override
            public void onError(com.elvario.retrofit.Error error) {
                // On failure the message is shown and the placeholder is removed, but the items
                // already loaded stay.
                Toast.makeText(SevkEtmeActivity.this, error.message(), Toast.LENGTH_SHORT).show();
                mListAdapter.remove(mListAdapter.getItemCount() - 1);
            }
        }).call();
    }

    public EndlessScrollListener endlesScrollerCreate(LinearLayoutManager lllManager) {
        return new EndlessScrollListener(lllManager) {
            @Override
            public void onLoadMore(int current_page, int visible_count) {
                // More pages are requested only once the list holds at least LIMIT - 1 items. A
                // first page of 70 items gives 70 >= 69, so current_page is loaded; a first page
                // of 40 items stops paging.
                if (mListAdapter.getItemCount() >= LIMIT - 1) {
                    getSevkiyatList(current_page);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sevketme_menu, menu);

        MenuItem search_sevk_etme = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) search_sevk_etme.getActionView();


        // When the menu is built again while a search is active, the search view is expanded and
        // the previous text is put back as both hint and query.
        if (!mOlcut.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                search_sevk_etme.expandActionView();
            searchView.setQueryHint(mOlcut);
            searchView.setQuery(mOlcut, false);
        }

        MenuItemCompat.setOnActionExpandListener(search_sevk_etme, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the filter and reloads only when the query is empty; a
                // non-empty query keeps its filter.
                if (searchView.getQuery().toString().isEmpty()) {
                    mOlcut = "";
                    getSevkiyatList(0);
                }
                return true;
            }
        });

        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the submitted text as the filter and reloads from page 0; returning false
                // lets SearchView run its default submit handling.
                mOlcut = query;
                getSevkiyatList(0);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // X butonuna basınca
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // The close button clears the hint, the query and the filter, then reloads the unfiltered
        // list from page 0.
        closeButton.setOnClickListener(v -> {
            searchView.setQueryHint("");
            searchView.setQuery("", false);
            mOlcut = "";
            getSevkiyatList(0);
        });

        // The flags make the keyboard offer capital letters for typed search text.
        searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the activity; the method returns true for every item, so none
        // reaches the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Holder for one list row; its fields are private, but the enclosing activity's binding code
     * can still reach them because this class is nested.
     */
    public static class SevkEtmeView extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtSubTitle;
        private CardView cardView;

        public SevkEtmeView(View view) {
            super(view);

            txtTitle = view.findViewById(R.id.txtTitle);
            txtSubTitle = view.findViewById(R.id.txtSubTitle);
            cardView = view.findViewById(R.id.cardView);
        }
    }
}
