package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** Stand-in for the Audience Network SDK (ads are not rebuilt): the AdChoices mark. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
        // Plain text here; the real view shows the AdChoices icon that opens ad info.
        setText("AdChoices");
    }
}
