package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for the Audience Network SDK (ads are not rebuilt): the ad's icon. */
public class AdIconView extends ImageView {
    public AdIconView(Context context, AttributeSet attrs) {
        // Stays empty here; the real view shows the ad's icon once the ad is registered.
        super(context, attrs);
    }
}
