package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lornevia.theme.AdCardView;
import lornevia.theme.AdEventListener2;
import lornevia.theme.AdPlacement;
import lornevia.theme.ImageLoadOptions;
import lornevia.theme.ImageLoadOptionsBuilder;
import lornevia.theme.ImageLoader3;
import lornevia.theme.LogTags;
import lornevia.theme.NativeAdData;

/**
 * Base of the outer-ad cards: AdCardView under short names. a() inflates the layout once (flag
 * n), b() binds the ad's texts and images, a(View) handles a click on the card, c() registers the
 * clickable views with the ad and then calls e(), which passes the ad's clicks on to the card's
 * CardClickListener as well as to the ad's own listener; d() unregisters the views.
 */
public abstract class BaseCardView extends AdCardView {
    /** The context. */
    protected Context a;
    /** The ad shown. */
    protected NativeAdData c;
    /** Image loader. */
    protected LogTags e;
    /** Icon options (set by the card) and cover-image options. */
    protected ImageLoadOptions f;
    protected ImageLoadOptions g;
    /** Title, body and call-to-action. */
    protected TextView h;
    protected TextView i;
    protected TextView j;
    /** Icon and cover image. */
    protected ImageView k;
    protected ImageView l;
    protected AdPlacement m;
    /** True once a() has inflated the layout. */
    protected boolean n;

    public BaseCardView(Context context, NativeAdData adData) {
        super(context, adData);
        a = context;
        c = adData;
        e = ImageLoader3.getInstance(context);
        g = new ImageLoadOptionsBuilder()
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setDecodingOptions(new BitmapFactory.Options())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
    }

    protected abstract void a();

    protected abstract void b();

    protected abstract void a(View view);

    public abstract void c();

    public void d() {
        if (c != null) {
            c.unregisterView();
        }
    }

    protected void e() {
        // the ad's own listener (its SDK's click report) gets the click too
        final AdEventListener2 adListener = c.getEventListener();
        c.setEventListener(new AdEventListener2() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                if (dxClickListener != null) {
                    dxClickListener.onCardClick();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        a();
    }

    @Override
    public void bindData() {
        b();
    }

    @Override
    protected void onAdViewClicked(View v) {
        a(v);
    }
}
