// Stand-in for the ad SDK's banner view, which is not rebuilt here: it takes its place in the layout
// and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    /**
     * Unlike the SDK, ad attributes go unread.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stand-in: no ad service is reached, so the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
