/*
 * Starts loading an image from a URL into a NetworkImageView through the shared Volley ImageLoader
 * while showing a progress bar, and passes the outcome on to an optional ImageLoadListener. The
 * constructor does all the work: it tints the view's background, shows the bar, registers a layout
 * listener, requests the bitmap with its own callback, then gives the same URL to the view.
 * Whichever of the callback or the layout listener first sees an image hides the bar. On error the
 * bar is hidden and a darker grey background is set. With a null URL nothing happens and no field
 * is set.
 */
package com.elvario.utils.images;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elvario.R;
import com.elvario.utils.MySingleton;

public class ImageLoad {
    /**
     * Stays null when the URL is null or when null is passed; the callbacks then only update the
     * views.
     */
    private ImageLoadListener mImageLoadListener;
    /**
     * Handle returned by ImageLoader.get for the request made in the constructor; null when the
     * URL was null.
     */
    ImageLoader.ImageContainer mImageContainer;

    public ImageLoad(final Context mContext, final String mUrl, final NetworkImageView mNetworkImageView, final ProgressBar mProgressBar, ImageLoadListener _listener) {
        if (mUrl != null) {
            mImageLoadListener = _listener;
            mNetworkImageView.setBackgroundColor(mContext.getResources().getColor(R.color.md_grey_600));
            mProgressBar.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = MySingleton.getInstance(mContext).getImageLoader();

            // onResponse hides the progress bar once a bitmap arrives; this listener also does it
            // once the view has a drawable after a layout pass, then removes itself.
            final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (mNetworkImageView.getDrawable() != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        view.removeOnLayoutChangeListener(this);
                    }
                }
            };
            mNetworkImageView.addOnLayoutChangeListener(layoutListener);

            mImageContainer = imageLoader.get(mUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mNetworkImageView.setBackgroundColor(mContext.getResources().getColor(R.color.md_grey_700));
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Dropping the layout listener stops a later layout from acting on a load that
                    // has already failed.
                    mNetworkImageView.removeOnLayoutChangeListener(layoutListener);
                    if (mImageLoadListener != null) {
                        mImageLoadListener.onErrorResponse(error);
                    }
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can call onResponse with a null bitmap, for example right away when
                    // the image is not cached, so the bar stays visible until a real bitmap
                    // arrives.
                    if (response.getBitmap() != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mNetworkImageView.removeOnLayoutChangeListener(layoutListener);
                    }
                    // The caller is told of every response, including those with a null bitmap.
                    if (mImageLoadListener != null) {
                        mImageLoadListener.onResponse(response, isImmediate);
                    }
                }
            });
            // The view makes its own request through the same loader; the layout listener watches
            // for the drawable it sets.
            mNetworkImageView.setImageUrl(mUrl, imageLoader);
        }
    }

    public interface ImageLoadListener {
        void onErrorResponse(VolleyError error);

        void onResponse(ImageLoader.ImageContainer response, boolean isImmediate);
    }
}
