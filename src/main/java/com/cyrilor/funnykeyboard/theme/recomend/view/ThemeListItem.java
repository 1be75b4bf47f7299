/*
 * One list row holding up to two items. The adapter fills it with two themes, with a lone theme
 * and a null right cell, or with the ad card alone on the left.
 */
package com.cyrilor.funnykeyboard.theme.recomend.view;

import com.cyrilor.funnykeyboard.theme.recomend.ThemeListAdapter.IBaseItem;

public class ThemeListItem implements IBaseItem {

    private IBaseItem mLeftCell;
    private IBaseItem mRightCell;

    private ThemeListItem() {
        
    }
    
    public ThemeListItem(IBaseItem leftCell, IBaseItem rightCell) {
        mLeftCell = leftCell;
        mRightCell = rightCell;
    }
    
    public IBaseItem getLeftCell() {
        return mLeftCell;
    }
    
    public IBaseItem getRightCell() {
        return mRightCell;
    }
}
