/*
 * Stand-in for the AdMob SDK's AdView, which no registry serves. It holds the main layout's ad slot
 * and shows no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
