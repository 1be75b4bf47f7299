/*
 * Stand-in of the Yahoo Search Buzz SDK's trending term view
 * (com.yahoo.search.android.trending.view.TrendingTextView) for this project: a text view for one
 * trending term that opens the term's search link when tapped and sends the click beacon; a
 * commercial term shows the commercial icon. Not the SDK's own code.
 */
package com.yahoo.search.android.trending.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import lornevia.theme.InstrumentationBeacon;
import lornevia.theme.TaskExecutor2;
import lornevia.theme.TrendingSettings;
import lornevia.theme.TrendingUtils;

public class TrendingTextView extends TextView implements View.OnClickListener {
    private final int position;
    private final TrendingSettings settings;
    private final String searchLink;

    public TrendingTextView(Context context, int position, TrendingSettings settings, String searchLink,
            boolean commercial) {
        super(context);
        this.position = position;
        this.settings = settings;
        this.searchLink = searchLink;
        TrendingUtils.resetIconDrawables(this, context, settings);
        if (commercial) {
            setCompoundDrawables(TrendingUtils.getCommercialIcon(context, settings), null, null, null);
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        InstrumentationBeacon beacon = new InstrumentationBeacon(getContext(), "native_sb_click", settings);
        beacon.setClickTag(searchLink);
        beacon.setClickIndex(position);
        TaskExecutor2.getInstance().execute(beacon);
        if (!TextUtils.isEmpty(searchLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(searchLink));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
