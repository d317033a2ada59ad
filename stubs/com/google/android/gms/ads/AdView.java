// Stand-in for the ad SDK's banner (not the real ad service): a plain gray band that loads no ad.
// Its internal ad (field a) is what the mediation adapter reads metadata from.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import h.d.b.b.h.a.ti2;

public class AdView extends View {
    public final ti2 a = new ti2();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFB0BEC5);
    }

    /**
     * Ignores the request; the real banner fetches an ad and reports to its AdListener.
     */
    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
