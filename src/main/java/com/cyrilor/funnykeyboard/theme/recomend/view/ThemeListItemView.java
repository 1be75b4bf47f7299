/*
 * Row view that shows two ThemeListItemViewCell children for one ThemeListItem and turns taps on
 * them into opening that theme. fillData passes each side's item to its cell, hides the right cell
 * when it is empty, and installs fresh click listeners on every bind. A click launches the
 * installed theme app or opens its store listing, then records a timestamp and launches the
 * install guide. Each side reports a show through InstallGuideLauncher.showGuide at most once for
 * the life of this view, even when the list reuses it for another row.
 */
package com.cyrilor.funnykeyboard.theme.recomend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;

import lornevia.theme.AppLauncher;
import lornevia.theme.DataPipeConfig;
import lornevia.theme.InstallGuideLauncher;
import lornevia.theme.Logger;
import lornevia.theme.StatsReporter;
import lornevia.theme.ThemePrefs;
import lornevia.theme.goldenchristmas.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListItemView extends LinearLayout implements View.OnClickListener {

    private ThemeListItemViewCell mLeftCellView;
    private ThemeListItemViewCell mRightCellView;
    /**
     * Set on the first bind of each side and never cleared, so later binds of this view, including
     * reused ones, skip reportShow.
     */
    private boolean isLeftReport = false;
    private boolean isRightReport = false;

    public ThemeListItemView(Context context) {
        this(context, null);
    }
    
    public ThemeListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        // Both ids come from the row layout, and fillData uses both cells without null checks.
        mLeftCellView = (ThemeListItemViewCell) findViewById(R.id.left_cell);
        mRightCellView = (ThemeListItemViewCell) findViewById(R.id.right_cell);
    }

    public void fillData(final ThemeListItem item) {
        // The casts below assume the items are RecomendTheme, which holds for theme rows. Ad rows
        // go through a different holder.
        mLeftCellView.fillData(item.getLeftCell());
        mRightCellView.fillData(item.getRightCell());
        // INVISIBLE keeps the right cell's space in the layout on an odd last row.
        mRightCellView.setVisibility(item.getRightCell() == null ? View.INVISIBLE : View.VISIBLE);
        // A new listener on each bind captures this item, so a reused view opens the theme it now
        // shows.
        mLeftCellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecomendTheme data = (RecomendTheme) item.getLeftCell();
                clickAction(data.getPkgName());
                reportClick(data.getPkgName());
            }
        });
        if (!isLeftReport) {
            isLeftReport = true;
            RecomendTheme data = (RecomendTheme) item.getLeftCell();
            reportShow(data.getPkgName());
        }
        if (item.getRightCell() != null) {
            mRightCellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecomendTheme data = (RecomendTheme) item.getRightCell();
                    clickAction(data.getPkgName());
                    reportClick(data.getPkgName());
                }
            });
            
            if (!isRightReport) {
                isRightReport = true;
                RecomendTheme data = (RecomendTheme) item
                        .getRightCell();
                reportShow(data.getPkgName());
            }
        }
    }

    private void reportShow(String pkgname) {

        // Reports a show under the primary pipe id with the source tag recomend.
        InstallGuideLauncher.showGuide(getContext(), pkgname,
                DataPipeConfig.primaryPipeId, "recomend");
    }

    final void reportClick(String pkgname) {
        // The timestamp is recorded before the guide is launched for the same package.
        ThemePrefs.recordTimeStamp(pkgname);

        InstallGuideLauncher.launchGuide(getContext(), pkgname,
                DataPipeConfig.primaryPipeId, "recomend");

    }

    @Override
    public void onClick(View v) {

    }

    public void reportThemePkgName(String pkgName) {

        // A failure building the JSON is only logged, and no event is sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", "click");
            jsonObj.put("module", "theme_item");
            jsonObj.put("pkg", pkgName);

            StatsReporter.reportJson("apply_page", jsonObj);
        } catch (JSONException e) {
            Logger.debugTagged(ThemeListItemView.class.getName(),
                    e.getMessage());
        }
    }

    final void clickAction(String pkgName) {
        Context context = getContext();
        // Without a context nothing happens.
        if (context != null) {
            // An installed theme is launched directly. Otherwise the store page opens and a click
            // event goes to stats under apply_page.
            if (AppLauncher.isAppInstalled(context, pkgName)) {
                AppLauncher.launchApp(context, pkgName);
            } else {
                AppLauncher.openMarket(getContext(), pkgName);
                reportThemePkgName(pkgName);
            }
        }
    }
}
