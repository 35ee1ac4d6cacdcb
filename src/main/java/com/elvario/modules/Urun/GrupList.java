/*
 * Lets the user walk the stock group tree and pick one group for UrunEkle. grupListCache works as
 * a stack of the lists shown at each level, starting with the root groups under parent 0.
 * isimCache holds the names of the groups opened so far, so it is always one entry shorter than
 * grupListCache. Opening a group with subgroups pushes onto both stacks and updates the title, and
 * back and menu presses pop one level until the root is reached.
 */
package com.elvario.modules.Urun;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvario.R;
import com.elvario.adapters.GrupListAdapter;
import com.elvario.models.Grup;

import java.util.ArrayList;
import java.util.List;

public class GrupList extends AppCompatActivity
{

    private ActionBar mActionBar;
    private RecyclerView mGrupListView;
    private GrupListAdapter mGrupLlistAdapter;
    private List<List<Grup>> grupListCache;
    private List<String> isimCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grup_list);

                Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        mActionBar = actionBar;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mGrupLlistAdapter = new GrupListAdapter();
        mGrupListView = (RecyclerView) findViewById(R.id.grupListView);
        grupListCache = new ArrayList<>();
        isimCache = new ArrayList<>();

        final List<Grup> grupList = new Grup(GrupList.this).getAll("Stok", 0);
        grupListCache.add(grupList);
        mGrupLlistAdapter.setGrupList(grupList);
        mGrupLlistAdapter.setOnCLickListener(new GrupListAdapter.OnClickListener() {
            @Override
            public void onSelect(Grup _grup) {
                // Hands the chosen group to the instance returned by UrunEkle.getInstance() and
                // closes this screen.
                UrunEkle.getInstance().setGrup(_grup);
                finish();
            }

            @Override
            public void onClick(Grup _grup) {
                // A plain click on a group without subgroups does nothing; such a group can only
                // be taken through onSelect.
                if (_grup.altGrupSayisi > 0) {
                    isimCache.add(_grup.gr_adi);
                    final List<Grup> altList = new Grup(GrupList.this).getAll("Stok", _grup.gr_id);
                    grupListCache.add(altList);
                    mGrupLlistAdapter.setGrupList(altList);
                    setTitle();
                }
            }
        });

        mGrupListView.setLayoutManager(new LinearLayoutManager(GrupList.this));
        mGrupListView.setAdapter(mGrupLlistAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // While below the root, any menu item, Up and urunEkle included, only goes back one level;
        // Up finishes and urunEkle opens UrunEkle only at the root.
        if (grupListCache.size() > 1) {
            // The previous level is shown before popping: with a stack of three lists, index 1 is
            // shown and index 2 is removed.
            mGrupLlistAdapter.setGrupList(grupListCache.get(grupListCache.size() - 2));
            grupListCache.remove(grupListCache.size() - 1);
            isimCache.remove(isimCache.size() - 1);
            setTitle();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() ==  R.id.urunEkle) {
            Intent i = new Intent(GrupList.this, UrunEkle.class);
            GrupList.this.startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setTitle () {
        String s = "";
        if (isimCache.size() > 0) {
            for (String x : isimCache) {
                s += x + " > ";
            }
            // Each name is followed by " > " and the last two characters are cut, so for the names
            // Drinks and Hot the title becomes "Drinks > Hot " with one trailing space.
            mActionBar.setTitle(s.substring(0, s.length()-2));
        } else {
            mActionBar.setTitle("Grup Listesi");
        }
    }

    @Override
    public void onBackPressed () {
        if (grupListCache.size() > 1) {
            mGrupLlistAdapter.setGrupList(grupListCache.get(grupListCache.size() - 2));
            grupListCache.remove(grupListCache.size() - 1);
            isimCache.remove(isimCache.size() - 1);
            setTitle();
        } else {
            finish();
        }
    }
}
