package lornevia.theme;

/**
 * Lets a content view tell the layout which pull directions it allows.
 */
public interface PullCapability {
    /**
     * @return true: 能够下拉刷新，此时下拉会触发下拉刷新事件
     */
    boolean isRefreshable();

    /**
     * @return true: 能够上拉加载，此时上拉会触发加载更多事件
     */
    boolean isLoadable();
}
