/*
 * One image cell of a theme row: it inflates its own layout into itself, and fillData loads the
 * theme's small image URL into a Fresco SimpleDraweeView. A null item sets an empty URI. An item
 * that is not a RecomendTheme leaves the cell as it was.
 */
package com.cyrilor.funnykeyboard.theme.recomend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrilor.funnykeyboard.theme.recomend.RecomendTheme;
import com.cyrilor.funnykeyboard.theme.recomend.ThemeListAdapter.IBaseItem;

import lornevia.theme.goldenchristmas.R;

public class ThemeListItemViewCell extends FrameLayout implements View.OnClickListener {

    private ImageView mFlagAppliedView;
    private ImageView mFlagHotView;
    private RecomendTheme mData;
    private SimpleDraweeView mDraweeView;

    public ThemeListItemViewCell(Context context) {
        this(context, null);
    }

    public ThemeListItemViewCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeListItemViewCell(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        // Inflating in the constructor puts the children in place before onFinishInflate looks up
        // the drawee view.
        inflate(
                context,
                R.layout.theme_list_item_view_cell, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This listener is replaced by the one ThemeListItemView sets in fillData once the cell is
        // bound.
        setOnClickListener(this);
        mDraweeView = (SimpleDraweeView) findViewById(R.id.drawee_view);
    }

    public void fillData(IBaseItem data) {
        if (data == null) {
            mDraweeView.setImageURI("");
        }

        if (data instanceof RecomendTheme) {
            // mData keeps the last theme shown, and a null item does not clear it.
            mData = (RecomendTheme) data;
            mDraweeView.setImageURI(mData.getImgUrl());
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("LorneVia", "==========onClick");
    }
}
