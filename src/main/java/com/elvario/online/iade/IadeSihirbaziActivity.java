/*
 * Runs a four-step wizard in a non-swipeable ViewPager that moves only through forward and
 * backward, with four buttons restyled as step indicators. The current step is shown in blue 600,
 * finished steps in green with a drawable, and steps left by going back in blue 100. The static
 * getInstance exposes the most recently created instance, and the relay methods pass data to the
 * fragment of a later page through findPage. Back and the toolbar up button go back one page, and
 * they ask before leaving only on the first page. onResume shapes the window into a narrower
 * non-modal panel.
 */
package com.elvario.online.iade;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elvario.R;
import com.elvario.online.iade.fragments.BelgeSecFragment;
import com.elvario.online.iade.fragments.IslemSecFragment;
import com.elvario.online.iade.fragments.IslemYapFragment;
import com.elvario.online.iade.fragments.UrunSecFragment;
import com.elvario.online.iade.models.IadeBelge;
import com.elvario.online.iade.models.IadeSelected;
import com.elvario.utils.NonSwipeableViewPager;
import com.elvario.utils.SectionsPagerAdapter;
import com.elvario.utils.Tools;

import java.util.List;

public class IadeSihirbaziActivity extends AppCompatActivity {

    private NonSwipeableViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private Button btnBelgeSec;
    private Button btnUrunSec;
    private Button btnIslemYap;
    private Button btnIslemSec;
    /**
     * Taken once, when the activity object is built, so getTarih returns the same value for the
     * activity's whole life.
     */
    private String mTarih = Tools.NOW(null);
    /**
     * Set in onCreate and not cleared here. getInstance returns null before the first onCreate,
     * and afterwards the most recently created activity, even after that activity has finished.
     */
    private static IadeSihirbaziActivity mInstance;

    public static IadeSihirbaziActivity getInstance(){
        return mInstance;
    }

    public IadeSihirbaziActivity() {
    }

    public void clear(){

    }

    public String getTarih(){
        return mTarih;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_iade_sihirbazi);

        mInstance = this;

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();

        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        btnIslemSec = findViewById(R.id.btnIslemSec);

        btnUrunSec = findViewById(R.id.btnUrunSec);
        btnIslemYap = findViewById(R.id.btnIslemYap);
        btnBelgeSec = findViewById(R.id.btnBelgeSec);

        // Only restyles the buttons: marks this step green and btnIslemYap as current, without
        // changing the page.
        btnUrunSec.setOnClickListener(v -> {
            btnIslemYap.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnUrunSec.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_kaydet, 0, 0, 0);
                btnUrunSec.setBackgroundColor(getResources().getColor(R.color.md_green_600));
                btnUrunSec.setPadding(20, 0, 20, 0);
            }
        });

        mViewPager = findViewById(R.id.container);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The add order fixes page indices 0 to 3, which forward, backward and the findPage
        // positions rely on.
        mSectionsPagerAdapter.add(new IslemSecFragment());
        mSectionsPagerAdapter.add(new BelgeSecFragment());
        mSectionsPagerAdapter.add(new UrunSecFragment());
        mSectionsPagerAdapter.add(new IslemYapFragment());
        // A limit of 4 covers every other page from any position, so all four fragments stay alive
        // and findPage can find them among the attached fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mSectionsPagerAdapter);

    }

    /**
     * Each step marks the current button finished, makes the next button current and moves one
     * page. For example, from page 0 btnIslemSec turns green, btnBelgeSec turns blue 600 and page
     * 1 shows. Below API 17 only the next button is recoloured. Page 3 is the last page, so
     * nothing happens there.
     */
    public void forward(){
        if(mViewPager.getCurrentItem() == 0){
            btnBelgeSec.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnIslemSec.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_kaydet, 0, 0, 0);
                btnIslemSec.setBackgroundColor(getResources().getColor(R.color.md_green_600));
                btnIslemSec.setPadding(20, 0, 20, 0);
            }
            mViewPager.setCurrentItem(1);
        }else if(mViewPager.getCurrentItem() == 1){
            btnUrunSec.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnBelgeSec.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_kaydet, 0, 0, 0);
                btnBelgeSec.setBackgroundColor(getResources().getColor(R.color.md_green_600));
                btnBelgeSec.setPadding(20, 0, 20, 0);
            }
            mViewPager.setCurrentItem(2);
        }else if(mViewPager.getCurrentItem() == 2){
            btnIslemYap.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnUrunSec.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.btn_kaydet, 0, 0, 0);
                btnUrunSec.setBackgroundColor(getResources().getColor(R.color.md_green_600));
                btnUrunSec.setPadding(20, 0, 20, 0);
            }
            mViewPager.setCurrentItem(3);
        }else if(mViewPager.getCurrentItem() == 3){

        }
    }

    /**
     * Reverses one forward step: shows the previous page, makes its button current again, dims the
     * button just left to blue 100, and on API 17+ removes the drawable. Page 0 is left to the
     * callers, which ask before finishing.
     */
    public void backward(){
        if(mViewPager.getCurrentItem() == 1){
            mViewPager.setCurrentItem(0);
            btnIslemSec.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            btnBelgeSec.setBackgroundColor(getResources().getColor(R.color.md_blue_100));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnIslemSec.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0, 0);
            }
        }else if(mViewPager.getCurrentItem() == 2){
            mViewPager.setCurrentItem(1);
            btnBelgeSec.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            btnUrunSec.setBackgroundColor(getResources().getColor(R.color.md_blue_100));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnBelgeSec.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0, 0);
            }
        }else if(mViewPager.getCurrentItem() == 3){
            mViewPager.setCurrentItem(2);
            btnUrunSec.setBackgroundColor(getResources().getColor(R.color.md_blue_600));
            btnIslemYap.setBackgroundColor(getResources().getColor(R.color.md_blue_100));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                btnUrunSec.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, 0, 0);
            }
        }
    }

    @Override
    public void onResume() {

        // The window takes 65% of the display width and the full height; for example, a display
        // 1920 px wide gives 1248 px. FLAG_NOT_TOUCH_MODAL passes touches outside the window to
        // the windows behind it.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        windowParams.width = (int) (metrics.widthPixels * 0.65); //Switch this value to get the correct width here
        windowParams.height = metrics.heightPixels;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getWindow().setAttributes(windowParams);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Only on the first page does back offer to leave; on any other page it goes one step back
        // instead of finishing.
        if(mViewPager.getCurrentItem() == 0){

            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                    .setTitle("Çıkış")
                    .setMessage("İade sihirbazından çıkmak istiyor musunuz?")
                    .setPositiveButton("Evet", (dialog, which) -> finish()).setNegativeButton("Hayır", null).create().show();

        }else{
            backward();
        }

    }

    /**
     * Each relay method passes its data to the fragment of a later page, found by class, with the
     * adapter position as the fallback.
     */
    public void getBelgeList(String type, String value, String tarih){
        ((BelgeSecFragment)findPage(BelgeSecFragment.class, 1)).getBelgeList(type, value, tarih);
    }

    public void getSepetList(int belge_id, int urno, IadeBelge secilenBelge){
        ((UrunSecFragment)findPage(UrunSecFragment.class, 2)).getSepetList(belge_id, urno, secilenBelge);
    }

    public void setUrunler(List<IadeSelected> list, IadeBelge selectedBelge){
        ((IslemYapFragment)findPage(IslemYapFragment.class, 3)).setUrunler(list, selectedBelge);
    }

    /**
     * Returns the first attached fragment of the given class. If none is attached, it casts
     * whatever the adapter gives for that position, which throws ClassCastException if the types
     * differ.
     */
    private <T extends Fragment> T findPage(Class<T> type, int position){
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return type.cast(mSectionsPagerAdapter.getItem(position));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button follows the same rule as onBackPressed; super is still called and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {

            if (mViewPager.getCurrentItem() == 0) {

                new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                        .setTitle("Çıkış")
                        .setMessage("İade sihirbazından çıkmak istiyor musunuz?")
                        .setPositiveButton("Evet", (dialog, which) -> finish()).setNegativeButton("Hayır", null).create().show();

            } else {
                backward();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
