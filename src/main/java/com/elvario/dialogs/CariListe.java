/*
 * Lets the user pick a Cari record from a list that loads more pages as it scrolls and can be
 * narrowed by a search query. The search field opens the in-app Keypad, and its entry submits the
 * query. The submitted text is kept in lastQuery so later pages come from the same search, and
 * clearing the query returns to the unfiltered list. After each search the dialog is resized to
 * fit its rows, within the list height captured on first layout. Tapping a row passes the Cari to
 * the listener and closes the dialog.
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
import com.elvario.models.Cari;
import com.elvario.models.TabloGorunum;
import com.elvario.utils.EndlessScrollListener;
import com.elvario.utils.Tools;

import java.util.List;

public class CariListe extends AppCompatDialogFragment {
    private static final String TAG = "CariListe";
    private RecyclerView rvCari;
    TextView txtUyari;
    CariAdapter cariAdapter;
    LinearLayoutManager llManager;
    /**
     * Must be set before a row is tapped, since the row handler calls it without a check.
     */
    private OnClickListener onClickListener;
    private Toolbar toolbar;
    private Toolbar toolbarSearch;
    RelativeLayout relativeLayout;
    /**
     * Stays 0 until the list first lays out with a real height; resize uses it as the upper bound
     * and as the size when there are no rows.
     */
    int rvCariHeight = 0;
    /**
     * Empty means unfiltered; onLoadMore picks the plain or the search query from this value.
     */
    String lastQuery = "";

    public interface OnClickListener {
        void onClick(Cari cari);
    }

    public CariListe() {
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_cari_liste, container);
        Bundle bundle = getArguments();
        llManager = new LinearLayoutManager(getContext());
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("Cari Liste");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        // The menu must provide an arama item whose action view is a SearchView, because it is
        // cast without a check.
        toolbar.inflateMenu(R.menu.menu_cari_liste);
        MenuItem item = toolbar.getMenu().findItem(R.id.arama);

        SearchView searchView = (SearchView) item.getActionView();
        // Focusing the search field opens the in-app keypad instead of the system keyboard
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    Tools.klavyeKapat(v.getContext(), v);
                    Keypad keypad = new Keypad();
                    keypad.setTextPadShow(true);
                    keypad.setModal(true);
                    keypad.setOnKeyPadListener(new Keypad.OnKeyPadListener() {
                        @Override
                        public void onEnter(String text) {

                            // Passing true submits the query, so onQueryTextSubmit runs the search
                            // with the keypad text.
                            searchView.setQuery(text, true);
                            Tools.klavyeKapat(v.getContext(), v);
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
                // Every search starts from page 0, and the query is stored first so onLoadMore
                // keeps paging through the same search.
                lastQuery = query;
                List<Cari> cariList = new Cari(getContext()).getList(query, 0);
                // When there are results, a fresh EndlessScrollListener is attached so any paging
                // state kept in the old one starts over. With no results the warning replaces the
                // list and the old listener stays.
                if (cariList.size() > 0) {
                    cariAdapter.addAll(cariList);
                    txtUyari.setVisibility(View.GONE);
                    rvCari.setVisibility(View.VISIBLE);
                    rvCari.scrollToPosition(0);
                    rvCari.setOnScrollListener(endlessScrollListener());
                } else {
                    txtUyari.setVisibility(View.VISIBLE);
                    rvCari.setVisibility(View.INVISIBLE);
                }
                resize();
                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only clearing the text reloads the list; typing non-empty text does nothing
                // until it is submitted.
                if (TextUtils.isEmpty(newText)) {
                    List<Cari> cariList = new Cari(getContext()).getList(0);
                    lastQuery = "";
                    cariAdapter.addAll(cariList);
                    txtUyari.setVisibility(View.GONE);
                    rvCari.setVisibility(View.VISIBLE);
                    rvCari.scrollToPosition(0);
                    rvCari.setOnScrollListener(endlessScrollListener());
                    resize();
                }

                return false;
            }
        });


        txtUyari = v.findViewById(R.id.txtUyari);
        rvCari = v.findViewById(R.id.rvCari);
        relativeLayout = v.findViewById(R.id.rlBilgi);
        // The first unfiltered page fills the adapter before the view is returned.
        List<Cari> cariList = new Cari(getContext()).getList(0);
        cariAdapter = new CariAdapter(getContext(), cariList, new CariAdapter.OnClickListener() {
            @Override
            public void onClick(Cari cari) {
                onClickListener.onClick(cari);
                getDialog().cancel();
            }
        });
        // The hidden-fields string stored for TABLO_CARI_LISTE is handed to the adapter before it
        // is attached.
        String gizliAlanlar = new TabloGorunum().getGizliler(TabloGorunum.TABLO_CARI_LISTE);
        cariAdapter.setAlanlar(gizliAlanlar);
        rvCari.setLayoutManager(llManager);
        rvCari.setAdapter(cariAdapter);
        rvCari.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only the first non-zero height is kept, so later layout changes of the list do
                // not move the bound.
                if (rvCariHeight == 0) {
                    rvCariHeight = rvCari.getHeight();
                }
            }
        });
        rvCari.setOnScrollListener(endlessScrollListener());
        // Unlike the payment dialog, this one can be dismissed with the back key or an outside
        // tap.
        getDialog().setCancelable(true);
        return v;
    }

    /**
     * Builds a scroll listener tied to llManager. Each page it requests is fetched with or without
     * lastQuery and appended one row at a time, and an empty page adds nothing.
     */
    private EndlessScrollListener endlessScrollListener() {
        return new EndlessScrollListener(llManager) {
            @Override
            public void onLoadMore(int currentPage, int offset) {
                List<Cari> list;
                if (TextUtils.isEmpty(lastQuery)) {
                    list = new Cari(getContext()).getList(currentPage);
                } else {
                    list = new Cari(getContext()).getList(lastQuery, currentPage);
                }
                if (list.size() > 0) {
                    for (Cari c : list) {
                        cariAdapter.add(c);
                    }
                }
            }
        };
    }

    /**
     * Estimates the content height as the first laid-out row's height times the item count, so it
     * needs at least one row on screen and assumes all rows share that height. For example, 60 px
     * rows, 3 items and a 56 px toolbar give 236, which is kept if rvCariHeight is 800. With 20
     * items the sum is 1256, capped to 800. With no items the bound itself is used.
     */
    private void resize() {
        int rvHeight = rvCariHeight;
        if (cariAdapter.getItemCount() > 0) {
            rvHeight = rvCari.getChildAt(0).getHeight() * cariAdapter.getItemCount();
        }

        // Shrink the dialog to its content, but never beyond the initial list height
        if (toolbar.getHeight() + rvHeight <= rvCariHeight) {
            rvHeight = rvHeight + toolbar.getHeight();
        } else {
            rvHeight = rvCariHeight;
        }
        // The size goes to the outer rlBilgi container, with the width taken from the list.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                rvCari.getWidth(), rvHeight);
        relativeLayout.setLayoutParams(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
