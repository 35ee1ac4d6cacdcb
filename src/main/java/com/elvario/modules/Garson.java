/*
 * Waiter screen with two tabs in a ViewPager: the tables list at position 0 and the cart at
 * position 1. The session key "garsonAktifBelge" holds the id of the open order document, and a
 * value above zero means an order is in progress. That value decides the cart tab's count label,
 * where back navigation goes, and whether leaving asks to send or discard the order. Page changes,
 * the toolbar home button and the system back button all go through _onBackPressed, which returns
 * true when it has handled the step itself.
 */
package com.elvario.modules;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvario.R;
import com.elvario.fragments.MasalarFragment;
import com.elvario.fragments.SepetFragment;
import com.elvario.utils.Session;
import com.elvario.utils.WebpossAyar;

import java.util.ArrayList;
import java.util.List;

public class Garson extends AppCompatActivity {

    public ViewPager mViewPager;
    public Toolbar mToolbar;
    public Session mSession;
    /**
     * Socket server address read from default preferences under WebpossAyar.SOCKET, with a fixed
     * fallback when unset.
     */
    public String mServerIp;
    private TabLayout mTabLayout;

    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garson);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mViewPager = findViewById(R.id.tabanim_viewpager);
        setupViewPager(mViewPager);

        mTabLayout = findViewById(R.id.tablayout);
        mTabLayout.setupWithViewPager(mViewPager);

        // Assigned after the pager is set up, but it is only read from callbacks that run later,
        // such as page changes, back presses and the delayed tab count.
        mSession = new Session(this);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the cart tab; its send button is refreshed whenever it is
                // selected.
                if (position == 1) {
                    if (getSepet() != null) {
                        getSepet().updateSepetButton();
                        if (getSepet().mSepetAdapter != null) {
                            getSepet().mSepetAdapter.setUrunAyrintiDialog(true);
                        }
                    }
                    if (getSepet() != null && getSepet().mSepetAdapter != null) {
                        getSepet().mSepetAdapter.setUrunAyrintiDialog(false);
                    }
                } else {
                    if (position == 0) {
                        // _onBackPressed(false) returns true when it handled navigation itself;
                        // only otherwise are the tables reloaded, either for the open region
                        // (aktifBolge > 0) or as the group list.
                        if (!_onBackPressed(false)) {
                            if (getMasalar().aktifBolge > 0) {
                                getMasalar().setMasaAsync(getMasalar().aktifBolge);
                            } else {
                                getMasalar().fillGrups();
                            }
                        }
                        tabSepetCount();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mServerIp = defaultSharedPreferences.getString(WebpossAyar.SOCKET, "192.168.0.15");

        // Updates the cart tab label after two seconds, once the cart fragment has had time to
        // create its adapter.
        new Handler().postDelayed(this::tabSepetCount, 2000);
    }

    /**
     * The casts rely on the order in setupViewPager: the tables fragment at index 0 and the cart
     * fragment at index 1.
     */
    public MasalarFragment getMasalar() {
        return ((MasalarFragment) mViewPagerAdapter.getFragment(0));
    }

    public SepetFragment getSepet() {
        return ((SepetFragment) mViewPagerAdapter.getFragment(1));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of the addFrag calls sets the tab positions that getMasalar, getSepet and the
        // page listener rely on.
        Fragment masalar = Fragment.instantiate(this, MasalarFragment.class.getName());
        mViewPagerAdapter.addFrag(masalar, "Masalar");
        Fragment sepet = Fragment.instantiate(this, SepetFragment.class.getName());
        mViewPagerAdapter.addFrag(sepet, "Sepet");
        viewPager.setAdapter(mViewPagerAdapter);
    }

    public void tabSepetCount() {
        if (mTabLayout.getTabAt(1) != null) {
            // The real item count is shown only while an order is open and the cart adapter
            // exists; otherwise the label reads "Sepet (0)".
            if (mSession.getLong("garsonAktifBelge", 0) > 0 && getSepet().mSepetAdapter != null) {
                mTabLayout.getTabAt(1).setText("Sepet (" + String.valueOf(getSepet().mSepetAdapter.getItemCount()) + ")");
            } else {
                mTabLayout.getTabAt(1).setText("Sepet (0)");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            _onBackPressed(true);
        }
        // The home button goes through _onBackPressed and is then still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        _onBackPressed(true);
    }

    /**
     * Steps, in order: on the tables tab with a region open, a back click closes the region; on
     * the cart with no order, it returns to tables; on the cart with an order inside a subgroup
     * (seviye > 0), it goes up one group. Otherwise, with an order open, it shows a dialog
     * offering discard, send or continue and returns true. With no order, a back click asks to
     * leave the module, and the method returns false.
     */
    public boolean _onBackPressed(boolean isBackClick) {
        long belge = mSession.getLong("garsonAktifBelge", 0);
        if (isBackClick && getMasalar().aktifBolge > 0 && mViewPager.getCurrentItem() == 0) {
            getMasalar().aktifBolge = 0;
            getMasalar().fillGrups();
            return true;
        } else if (mViewPager.getCurrentItem() > 0 && belge == 0) {
            mViewPager.setCurrentItem(0);
            return true;
        } else if (mViewPager.getCurrentItem() > 0 && belge > 0 && getSepet().seviye > 0) {
            getSepet().urunClickListener.grupGeri(getSepet().lastGrup);
            return true;
        }
        if (!isBackClick && belge > 0) {
            // A call from the page listener, made while an order is open, moves the pager back to
            // the cart before the dialog appears.
            mViewPager.setCurrentItem(1);
        }
        // The whole condition is true exactly when belge > 0.
        if ((isBackClick && mViewPager.getCurrentItem() > 0 && belge > 0) || belge > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Garson.this, R.style.AppThemeDialogBlueText);
            builder.setTitle("Uyarı");
            builder.setMessage("Siparişten çıkmak istiyor musunuz?");
            builder.setNegativeButton("Vazgeç", (dialogInterface, i) -> getSepet().vazgec());
            builder.setPositiveButton("Gönder", (dialogInterface, i) -> getSepet().kaydet());
            builder.setNeutralButton("Devam Et", null);
            builder.create().show();
            return true;
        } else if (isBackClick) {
            cikis();
        }
        return false;
    }

    public void cikis() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Garson.this, R.style.AppThemeDialogBlueText);
        builder.setTitle("Uyarı");
        builder.setMessage("Garson modülünden çıkılsın mı?");
        builder.setNegativeButton("Hayır", null);
        builder.setPositiveButton("Kapat", (dialogInterface, i) -> finish());
        builder.create().show();
    }

    public void kaydetThread(SepetFragment.BelgeKaydet belgeKaydet) {
        // Starts a new background thread for each call and runs kaydet on it, away from the UI
        // thread.
        new Thread(belgeKaydet::kaydet).start();
    }

    /**
     * Holds the fragments and tab titles in parallel lists, where the index is the tab position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Stores the fragment the FragmentManager actually returns in place of the list entry,
            // which may be a restored instance, so getFragment gives the attached fragment rather
            // than the one created in setupViewPager.
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Used by TabLayout.setupWithViewPager to set the tab labels.
            return mFragmentTitleList.get(position);
        }

        private Fragment getFragment(int position) {
            return mFragmentList.get(position);
        }
    }
}
