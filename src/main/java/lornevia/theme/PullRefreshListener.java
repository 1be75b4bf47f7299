/*
 * Callbacks the pull-to-refresh layout uses for refresh and load-more actions, each given the
 * layout itself.
 */
package lornevia.theme;

import com.cyrilor.funnykeyboard.theme.widget.pullrefresh.PullToRefreshLayout;

public interface PullRefreshListener {
    /**
     * 刷新操作
     */
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout);

    /**
     * 加载操作
     */
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout);

}
