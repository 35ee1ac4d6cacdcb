// Stand-in for the ImagePopup library (com.ceylonlabs.imageviewpopup, served only from JitPack, and it
// needs Picasso): a Dialog showing one picture from a URL. The picture is loaded through Volley with
// the app's MySingleton image loader; the caller's method name initiatePopupWithPicasso is kept.
package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.elvario.utils.MySingleton;

public class ImagePopup {
    private final Context mContext;
    private int mBackgroundColor = Color.TRANSPARENT;
    private boolean mFullScreen;
    private boolean mHideCloseIcon;
    private boolean mImageOnClickClose;
    private Dialog mDialog;

    public ImagePopup(Context context) {
        mContext = context;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        mHideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        mImageOnClickClose = imageOnClickClose;
    }

    /** Builds the dialog with the settings given so far and starts loading the picture. */
    public void initiatePopupWithPicasso(String url) {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(mContext);
        frame.setBackgroundColor(mBackgroundColor);

        NetworkImageView image = new NetworkImageView(mContext);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageUrl(url, MySingleton.getInstance(mContext).getImageLoader());
        if (mImageOnClickClose)
            image.setOnClickListener(v -> mDialog.dismiss());
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        if (!mHideCloseIcon) {
            ImageButton close = new ImageButton(mContext);
            close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            close.setBackgroundColor(Color.TRANSPARENT);
            close.setOnClickListener(v -> mDialog.dismiss());
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        mDialog.setContentView(frame);
        if (mFullScreen)
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void viewPopup() {
        if (mDialog != null)
            mDialog.show();
    }
}
