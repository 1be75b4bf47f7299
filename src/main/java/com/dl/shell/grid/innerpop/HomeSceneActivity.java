/*
 * Shows a banner of home-scene ad items, fetched from HomeSceneController for the grid id, and
 * finishes at once when there are none. The close button, back key, onStop and onDestroy all go
 * through releaseAndFinish. Item clicks come back through onAction, which passes the position plus
 * one to the item's handleAction.
 */
package com.dl.shell.grid.innerpop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dl.shell.grid.innerpop.banner.Banner;

import lornevia.theme.GridAdScheduler;
import lornevia.theme.AdActionListener;
import lornevia.theme.GridAdLauncher;
import lornevia.theme.HomeSceneController;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.LayoutIds;
import lornevia.theme.Logger;
import lornevia.theme.ViewIds;

import java.util.List;

public class HomeSceneActivity extends Activity implements View.OnClickListener, AdActionListener {
    private Banner banner;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.pd_home_scene_activity);
        closeButton = (ImageView) findViewById(ViewIds.img_close);
        banner = (Banner) findViewById(ViewIds.pd_container);
        closeButton.setOnClickListener(this);
        loadBanner();
    }

    private void loadBanner() {
        // A null or empty list sends control to the else branch, so the banner is never started
        // without items.
        List<GridAdLauncher> data = HomeSceneController.getInstance().getHomeSceneData(GridAdScheduler.getGridIdH());
        if (data != null && data.size() > 0) {
            // setItems must come before start, because start builds the pages from the items and
            // itemCount set there.
            banner.setItems(data).
                    setImageLoader(ImageLoaderProvider.getImageLoader(this)).
                    setOnItemClickListener(this).
                    start();
        } else {
            Logger.d("HomeSceneActivity", "load data is null");
            finish();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity instead of keeping it for a later resume, and this
        // also stops the banner's auto-play timer.
        releaseAndFinish();
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.img_close) {
            releaseAndFinish();
        }
    }

    private void releaseAndFinish() {
        if (banner != null) {
            banner.release();
            // Clearing the field makes later calls, such as onDestroy after onStop, skip a second
            // release and only call finish.
            banner = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        releaseAndFinish();
    }
     @Override
    public void onAction(GridAdLauncher itemData, int position) {
        if (itemData == null) {
            Logger.d("HomeSceneActivity", "itemData is null");
        } else {
            // Adds one before handing the position on, so a received 0 is handled and logged as 1.
            ++position;
            itemData.handleAction(position);
            Logger.d("HomeSceneActivity", "item pos = " + position + " clicked");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAndFinish();
    }
}
