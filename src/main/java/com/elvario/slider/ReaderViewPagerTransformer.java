package com.elvario.slider;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animation for the slider.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        DEPTH
    }

    private static final float MIN_SCALE = 0.75f;
    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        // DEPTH: the leaving page stays put; the coming page fades and grows in from behind it.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
