// Stand-in for Google Mobile Ads (not served by the registries here): only what the app calls.
// A blank banner area of its AdSize; it loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize = null;
    private String adUnitId = null;
    private AdListener adListener = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike Google Mobile Ads, which requests an ad and reports the outcome to the AdListener,
     * this stub only redraws the blank area and never calls the listener.
     */
    public void loadAd(AdRequest request) {
        invalidate();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.widthDp * density), (int) (adSize.heightDp * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.rgb(224, 224, 224));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(64, 64, 64));
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText("Ad", getHeight() / 3f, getHeight() * 2 / 3f, paint);
    }
}
