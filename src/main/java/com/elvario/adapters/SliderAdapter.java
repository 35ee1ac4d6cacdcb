/*
 * Shows a pager of images, each decoded from a Base64 string in the list given to the constructor,
 * with the page background tinted by the image's most common colour. A staff password guards each
 * page's long-press context menu. Without a prior match, the menu opens a Numpad dialog and checks
 * the entered text against tbpersonel. On a hit it sets the static isPasswordOk flag and reopens
 * the menu, which uses up the flag. getCount, instantiateItem and destroyItem let ViewPager build
 * and discard pages from the same list.
 */
package com.elvario.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvario.R;
import com.elvario.database.DatabaseHelper;
import com.elvario.dialogs.Numpad;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends PagerAdapter {

    List<String> mDatas = new ArrayList<>();
    Activity mActivity;
    ViewPager mViewPager;
    ViewGroup mIndicator;

    /**
     * Static, so every page and adapter instance shares it. It is set only after a successful
     * password lookup and cleared as soon as the menu is filled, so each opening of the menu needs
     * a fresh entry.
     */
    public static boolean isPasswordOk = false;

    public SliderAdapter(Activity _activity , List<String> datas, ViewPager _viewPager){
        this.mDatas = datas;
        this.mActivity = _activity;
        this.mViewPager = _viewPager;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        itemView = inflater.inflate(R.layout.fragment_slider, container, false);
        final ImageView view = itemView.findViewById(R.id.imageView);
        final RelativeLayout rlSlider = itemView.findViewById(R.id.rlSlider);
        rlSlider.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // This branch is reached on the second pass through this listener, triggered by
                // showContextMenu below after the password matched.
                if(isPasswordOk){
                    menu.add("Dokunmatik Satış");
                    menu.add("Kasa");
                    menu.add("Garson");
                    menu.add("Güncelle");
                    menu.add("Kullanıcı Değiştir");
                    menu.add("Yeniden Başlat");
                    isPasswordOk = false;
                }else{
                    final Numpad numpad = new Numpad();
                    numpad.setTypePassword(true);
                    numpad.setOnNumpadListener(new Numpad.OnNumpadListener() {
                        @Override
                        public void onEnter(String text) {
                            // Only the existence of a matching row in tbpersonel counts; the ps_no
                            // value itself is never read. The cursor and helper are closed before
                            // the result is acted on.
                            DatabaseHelper databaseHelper = new DatabaseHelper(mActivity);
                            Cursor cursor = databaseHelper.getReadableDatabase()
                                    .rawQuery("SELECT ps_no FROM tbpersonel WHERE ps_satissifre = ?",new String[]{text});
                            boolean found = cursor.moveToFirst();
                            cursor.close();
                            databaseHelper.close();
                            if(found){
                                isPasswordOk = true;
                                rlSlider.showContextMenu();
                            }else{
                                Toast.makeText(mActivity, "Yanlış şifre girdiniz.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onClose() {

                        }
                    });
                    numpad.show(((AppCompatActivity)mActivity).getSupportFragmentManager(),"Numpad");
                }
            }
        });
        // The string at this position must be Base64 image data that BitmapFactory can decode into
        // the page image.
        byte[] encodeByte = Base64.decode(mDatas.get(position), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        Palette.Swatch topSwatch = null;
        int largestPopulation = 0;
        // Keeps the swatch with the largest pixel population: for populations 120, 450 and 300 it
        // picks the 450 one, and on a tie the strict comparison keeps the earlier swatch.
        for (Palette.Swatch swatch : Palette.generate(bitmap).getSwatches()){
            if(largestPopulation < swatch.getPopulation()){
                largestPopulation = swatch.getPopulation();
                topSwatch = swatch;
            }
        }
        rlSlider.setBackgroundColor(topSwatch.getRgb());

        view.setImageBitmap(bitmap);

        ((ViewPager)container).addView(itemView,0);
        // The inflated page itself is the key object: isViewFromObject matches it by identity and
        // destroyItem removes it from the pager.
        return itemView;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == (View)object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((ViewPager)container).removeView((RelativeLayout)object);
    }

}
