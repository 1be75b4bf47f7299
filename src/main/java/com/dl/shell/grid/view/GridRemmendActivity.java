/*
 * Opens a recommendation screen for one ad and fills it with one of two fragments, chosen by the
 * ad's own style. The ad and slot index arrive as extras set by start, and the fragment is rebuilt
 * for every new intent.
 */
package com.dl.shell.grid.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.dl.shell.common.download.AdData;

import lornevia.theme.ActivityHost;
import android.support.v4.app.FragmentTransaction;
import lornevia.theme.LayoutIds;
import lornevia.theme.RecommendDetailFragment;
import lornevia.theme.RecommendFullScreenFragment;
import lornevia.theme.ViewIds;

public class GridRemmendActivity extends ActivityHost {
    /**
     * Same extras as the pop-up screen; NEW_TASK is added only when the caller is not an Activity.
     */
    public static void start(Context context, AdData adData, int index) {
        Intent intent = new Intent(context, GridRemmendActivity.class);
        intent.putExtra("addata", (Parcelable) adData);
        intent.putExtra("index", index);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_grid_recommed);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            AdData adData = intent.getParcelableExtra("addata");
            // Here the index defaults to -1, not 1 as in the pop-up screen.
            int index = intent.getIntExtra("index", -1);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Detail-style ads get the detail fragment and all others the full-screen one; both
            // factories give a value that fits RecommendDetailFragment.
            RecommendDetailFragment fm = adData.isDetailStyle() ? RecommendDetailFragment.newInstance(adData, index)
                    : RecommendFullScreenFragment.newInstance2(adData, index);
            // replace() removes any fragment already in the container, so a new intent shows only
            // the latest ad.
            transaction.replace(ViewIds.fl_content_contianer, fm);

            transaction.commit();
        }
    }
}
