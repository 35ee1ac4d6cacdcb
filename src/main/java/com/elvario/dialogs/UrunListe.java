/*
 * Shows a dialog listing products in pages of 25, lets the user filter them by name or look one up
 * by a numeric code, and passes the chosen product to a caller-set OnClickListener before closing.
 * Text from the SearchView, or from a Keypad dialog that submits into it, rewrites the search
 * clause and page of one shared Urun.Filter before each getUrunList call. lastQuery holds the
 * current text so the endless-scroll listener can fetch later pages with the same clause. Results
 * fill a CustomRecycler adapter, and resize shrinks the surrounding layout to fit short lists,
 * capped at the list height recorded on first layout.
 */
package com.elvario.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.CariAdapter;
import com.elvario.models.Urun;
import com.elvario.utils.CustomRecycler;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.Tools;

import java.util.List;

public class UrunListe extends AppCompatDialogFragment {

    /**
     * Called without a null check when a row is tapped and when a numeric lookup finds a product,
     * so setOnClickListener must run before the dialog is used.
     */
    private OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private static final String TAG = "UrunListe";

    private Toolbar toolbar;
    private Toolbar toolbarSearch;

    private RecyclerView rvUrun;

    TextView txtUyari;

    RelativeLayout relativeLayout;

    /**
     * Stays 0 until a layout pass reports a non-zero list height; resize then uses this first
     * height as its upper bound.
     */
    int rvUrunHeight = 0;

    LinearLayoutManager llManager;

    CustomRecycler<Urun, CariAdapter.CariView> mAdapter;

    String lastQuery = "";
    /**
     * String.format turns each "%%" into a literal percent sign, so the text abc yields ur_adi
     * LIKE '%abc%', a substring match on the product name.
     */
    private String searchPattern = "ur_adi LIKE '%%%s%%'";
    /**
     * Shared by the initial load, both search callbacks and load-more, each of which overwrites
     * its search clause and page before querying.
     */
    private Urun.Filter filter;

    public UrunListe() {
        // Required empty public constructor
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
        this.filter = new Urun.Filter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_cari_liste, container);
        getArguments();

        // Limit and page are set before the first getUrunList call below, so the initial list is
        // page 0 with 25 rows.
        filter.setLimit(25);
        filter.setPage(0);

        llManager = new LinearLayoutManager(getContext());

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Ürün Listesi");
        toolbar.setNavigationOnClickListener(v -> {
            getDialog().cancel();
        });
        toolbar.inflateMenu(R.menu.menu_cari_liste);

        // The SearchView is the action view of the arama menu item, so it is only reachable after
        // the menu is inflated on the line above.
        final SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.arama).getActionView();
        MenuItem klavye = toolbar.getMenu().findItem(R.id.klavye);
        klavye.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                Keypad keypad = new Keypad();
                keypad.setTextPadShow(true);
                keypad.setModal(true);
                keypad.setOnKeyPadListener(new Keypad.OnKeyPadListener() {
                    @Override
                    public void onEnter(String text) {
                        // Passing true to setQuery submits the text, so keypad input goes through
                        // onQueryTextSubmit just like typed input.
                        searchView.setQuery(text, true);
                        Tools.klavyeKapat(view.getContext(), view);
                        searchView.clearFocus();
                    }
                });
                keypad.show(getFragmentManager(), "Keypad");

                return true;
            }
        });


        // Opens the Keypad each time the search field gains focus; clearing focus in onEnter lets
        // a later tap regain focus and open it again.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    Keypad keypad = new Keypad();
                    keypad.setTextPadShow(true);
                    keypad.setModal(true);
                    keypad.setOnKeyPadListener(new Keypad.OnKeyPadListener() {
                        @Override
                        public void onEnter(String text) {
                            searchView.setQuery(text, true);
                            searchView.clearFocus();
                        }
                    });
                    keypad.show(getFragmentManager(), "Keypad");

                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before branching so load-more pages reuse the same text.
                lastQuery = query;

                // Digits-only text of five or more characters goes to the code lookup branch:
                // 12345 is looked up, while 1234 and 12ab5 run a name search.
                if (query.length() < 5 || !TextUtils.isDigitsOnly(query)) {
                    // Quotes are doubled so the text stays inside the SQL string literal
                    filter.setSearch(String.format(searchPattern, lastQuery.replace("'", "''")));
                    // A new query always starts again from page 0.
                    filter.setPage(0);
                    List<Urun> urunList = new Urun(getContext()).getUrunList(filter);

                    // Only a non-empty result replaces the adapter rows; otherwise the old rows
                    // stay in the adapter while the list is hidden and the warning is shown.
                    if (urunList.size() > 0) {
                        mAdapter.clear();
                        mAdapter.addAll(urunList);
                        txtUyari.setVisibility(View.GONE);
                        rvUrun.setVisibility(View.VISIBLE);
                        rvUrun.scrollTo(0, 0);
                        // Each reload installs a new EndlessScrollListener instance in place of
                        // the previous one.
                        rvUrun.setOnScrollListener(endlessScrollListener());
                    } else {
                        txtUyari.setVisibility(View.VISIBLE);
                        rvUrun.setVisibility(View.INVISIBLE);
                    }
                    resize();
                } else {
                    Urun urun;

                    // The gramajli, adetli and fiyatli results are checked in that order; the
                    // first non-null array supplies element 0 as the code for getUrun, and if all
                    // three are null the raw query is used.
                    Urun barkodUrun = new Urun(getContext());
                    String gramBarkod[] = barkodUrun.gramajliBarkodOlustur(query);
                    String adetBarkod[] = barkodUrun.adetliBarkodOlustur(query);
                    String fiyatBarkod[] = barkodUrun.fiyatliBarkodOlustur(query);

                    if (gramBarkod != null) {
                        urun = new Urun(getContext()).getUrun(gramBarkod[0]);
                    } else if (adetBarkod != null) {
                        urun = new Urun(getContext()).getUrun(adetBarkod[0]);
                    } else if (fiyatBarkod != null) {
                        urun = new Urun(getContext()).getUrun(fiyatBarkod[0]);
                    } else {
                        urun = new Urun(getContext()).getUrun(query);
                    }

                    // A ur_no of 0 or less is treated as not found; the dialog is dismissed in
                    // both cases.
                    if (urun.ur_no > 0) {
                        onClickListener.onClick(urun);
                    }

                    dismiss();
                }

                // Returning false tells SearchView the submit was not consumed, so its default
                // submit handling still runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the field reloads the list; other edits do not query until they
                // are submitted.
                if (TextUtils.isEmpty(newText)) {
                    lastQuery = "";
                    // With an empty lastQuery the clause becomes ur_adi LIKE '%%', which matches
                    // every non-null name.
                    filter.setSearch(String.format(searchPattern, lastQuery));
                    filter.setPage(0);
                    List<Urun> urunList = new Urun(getContext()).getUrunList(filter);

                    mAdapter.clear();
                    mAdapter.addAll(urunList);
                    txtUyari.setVisibility(View.GONE);
                    rvUrun.setVisibility(View.VISIBLE);
                    rvUrun.scrollTo(0, 0);
                    rvUrun.setOnScrollListener(endlessScrollListener());
                    resize();
                }

                return false;
            }
        });


        // These views are assigned after the listeners above are registered; the listeners only
        // run on later user input, by which time the fields are set.
        txtUyari = view.findViewById(R.id.txtUyari);
        txtUyari.setText("Aradığınız ürün bulunamadı.");
        rvUrun = view.findViewById(R.id.rvCari);
        relativeLayout = view.findViewById(R.id.rlBilgi);

        // The initial page uses the filter as set above, with no search clause applied by this
        // class yet.
        List<Urun> urunList = new Urun(getContext()).getUrunList(filter);

        mAdapter = new CustomRecycler<>(new CustomRecycler.Adapter<Urun, CariAdapter.CariView>() {
            @Override
            public void onBindViewHolder(CariAdapter.CariView holder, final Urun item, int position) {
                holder.txtCariAdi.setText(item.ur_adi);
                holder.txtCariKod.setText(item.ur_kod);
                // Balance and branch text are blanked because the row layout is shared with
                // another list and holders may be reused.
                holder.txtCariBakiye.setText("");
                holder.txtCariSube.setText("");

                // The tapped product goes to the listener before the dialog closes.
                holder.cvCari.setOnClickListener(view -> {
                    onClickListener.onClick(item);
                    dismiss();
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.adapter_cari_liste, parent, false);
                return new CariAdapter.CariView(v);
            }
        });
        mAdapter.setDatas(urunList);

        rvUrun.setLayoutManager(llManager);
        rvUrun.setAdapter(mAdapter);

        rvUrun.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (rvUrunHeight == 0) {
                    rvUrunHeight = rvUrun.getHeight();
                }
            }
        });
        rvUrun.setOnScrollListener(endlessScrollListener());


        getDialog().setCancelable(true);

        return view;
    }

    /**
     * Builds a load-more listener over llManager whose onLoadMore receives the page to fetch and
     * appends its rows to mAdapter.
     */
    private EndlessScrollListener endlessScrollListener() {
        return new EndlessScrollListener(llManager) {
            @Override
            public void onLoadMore(int current_page, int itemCount) {
                List<Urun> urunList;

                // With no query, only the page changes and the filter keeps whatever search clause
                // it already holds.
                if (TextUtils.isEmpty(lastQuery)) {
                    filter.setPage(current_page);
                    urunList = new Urun(getContext()).getUrunList(filter);
                } else {
                    // Rebuilds the clause from lastQuery with quotes doubled, as in
                    // onQueryTextSubmit.
                    filter.setSearch(String.format(searchPattern, lastQuery.replace("'", "''")));
                    filter.setPage(current_page);
                    urunList = new Urun(getContext()).getUrunList(filter);
                }

                // An empty page adds nothing, leaving the list as it is.
                if (urunList.size() > 0) {
                    for (Urun urun : urunList) {
                        mAdapter.add(urun);
                    }
                }
            }
        };
    }


    /**
     * Sizes the list container to the rows shown: with 3 items, a first child 60 px high and a 56
     * px toolbar, it sets 3 × 60 + 56 = 236 px, capped at rvUrunHeight; with no items it starts
     * from rvUrunHeight and ends at that cap.
     */
    private void resize() {
        int newHeight = rvUrunHeight;

        if (mAdapter.getItemCount() > 0) {
            View childAt = rvUrun.getChildAt(0);

            // Before any child is laid out, 1 px per item stands in for the row height.
            if (childAt == null) {
                newHeight = 1 * mAdapter.getItemCount();
            } else {
                newHeight = childAt.getHeight() * mAdapter.getItemCount();
            }
        }

        newHeight = newHeight + toolbar.getHeight();
        newHeight = newHeight <= rvUrunHeight ? newHeight : rvUrunHeight;

        // FrameLayout params with the list's current width replace the container's existing layout
        // params.
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(rvUrun.getWidth(), newHeight);
        relativeLayout.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Receives the product picked from the list or found by the numeric lookup.
     */
    public interface OnClickListener {
        void onClick(Urun urun);
    }
}
