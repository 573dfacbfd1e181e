package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Audience Network SDK (ads are not rebuilt): a small native ad
 * whose texts the app lays out itself. With no ad server a request ends in onError; see
 * AudienceNetworkAds.
 */
public class NativeBannerAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private String title;
    private String socialContext;
    private String callToAction;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Requests the ad. */
    public void loadAd() {
        AudienceNetworkAds.deliver(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AudienceNetworkAds.title == null) {
                    listener.onError(NativeBannerAd.this, new AdError("No fill for " + placementId));
                } else {
                    title = AudienceNetworkAds.title;
                    socialContext = AudienceNetworkAds.socialContext;
                    callToAction = AudienceNetworkAds.callToAction;
                    listener.onAdLoaded(NativeBannerAd.this);
                }
            }
        });
    }

    /** Unregisters the views that registerViewForInteraction made clickable. */
    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /** The call-to-action text. */
    public String getAdCallToAction() {
        return callToAction;
    }

    /** Whether the ad has a call to action. */
    public boolean hasCallToAction() {
        return callToAction != null && !callToAction.isEmpty();
    }

    /** The advertiser's name, the ad's title. */
    public String getAdvertiserName() {
        return title;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    /** The label that marks the ad as sponsored. */
    public String getSponsoredTranslation() {
        // Fixed text here; the real SDK gives this label in the user's language.
        return "Sponsored";
    }

    /**
     * adView and iconView are ignored here; the real SDK also tracks impressions on adView and
     * fills iconView, and this stub never calls onLoggingImpression or onMediaDownloaded.
     */
    public void registerViewForInteraction(View adView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeBannerAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }
}
