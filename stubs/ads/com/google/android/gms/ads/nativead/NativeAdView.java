// Stand-in for Google Mobile Ads' NativeAdView: a frame that keeps its asset views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    /**
     * Only these three asset views are kept, and each getter gives null until its setter runs.
     */
    private View headlineView, callToActionView, iconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The media view is dropped, unlike the library, which keeps it and shows the ad's media
     * there.
     */
    public void setMediaView(MediaView view) {
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    /**
     * These two views are not kept, while the library has getters that return them.
     */
    public void setAdvertiserView(View view) {
    }

    public void setStarRatingView(View view) {
    }

    /**
     * Binds nothing; the library registers the ad with the view so clicks and impressions are
     * tracked.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
