/*
 * Adds ThemeListAdapter.IBaseItem to AdCardView with no new behavior; its constructor always
 * passes autoBind as false.
 */
package lornevia.theme;

import android.content.Context;

import com.cyrilor.funnykeyboard.theme.recomend.ThemeListAdapter;

public abstract class NativeAdCardBase extends AdCardView implements ThemeListAdapter.IBaseItem {
    public NativeAdCardBase(Context context, NativeAdData adData) {
        super(context, adData);
    }
}
