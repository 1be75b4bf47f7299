/*
 * ListView adapter that lays out recommended themes two per row, optionally inserts one native ad
 * row at a fixed position, and shows a single retry row when there is nothing to show. Themes
 * arrive through appendData into mCellData. notifyCellSetChanged rebuilds the row list mData from
 * them and from the pending ad cell. getView then picks one of three layouts and holders by row
 * type. The page counter serves the caller's paging: nextPage advances it, revertPageNum steps
 * back after a failed page and resetPageNum restarts it.
 */
package com.cyrilor.funnykeyboard.theme.recomend;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cyrilor.funnykeyboard.theme.recomend.view.ThemeListItem;
import com.cyrilor.funnykeyboard.theme.recomend.view.ThemeListItemView;

import lornevia.theme.ApplyPresenter;
import lornevia.theme.NativeAdCardBase;
import lornevia.theme.goldenchristmas.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends BaseAdapter {

    private static final int TYPE_COMMON = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_EMPTY = 2;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows actually shown, rebuilt from mCellData on every notifyCellSetChanged. Each row is a
     * ThemeListItem pair.
     */
    private List<ThemeListItem> mData;
    /**
     * Flat list of every theme received so far, in arrival order.
     */
    private List<RecomendTheme> mCellData;
    private int pageNum = 0;

    final ApplyPresenter presenter;

    /**
     * Row index and view of the single ad. A later addADView replaces it, and it only shows after
     * the next notifyCellSetChanged.
     */
    private Pair<Integer, NativeAdCardBase> adViewCell;

    View.OnClickListener retryClickListener;

    public ThemeListAdapter(Context context, ApplyPresenter presenter) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = new ArrayList<ThemeListItem>();
        mCellData = new ArrayList<RecomendTheme>();
        this.presenter = presenter;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int nextPage() {
        pageNum++;
        return pageNum;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants, because getItemViewType returns one of them to the
        // view recycler.
        return 3;
    }

    public void revertPageNum() {
        // Not below 0: the delayed page-1 request can fail after the first one gave its page back.
        if (pageNum > 0) {
            pageNum--;
        }
    }

    public void resetPageNum() {
        pageNum = 0;
    }

    public void addADView(int posToInsert, NativeAdCardBase adCard) {
        adViewCell = new Pair<Integer, NativeAdCardBase>(posToInsert,
                adCard);

    }

    public void appendData(List<RecomendTheme> cellData, boolean reset) {
        // A non-empty list is appended, and reset clears the old themes first. An empty list is
        // ignored, so a blank page neither clears nor redraws the list.
        if (null == cellData || (null != cellData && !cellData.isEmpty())) {
            if (reset) {
                mCellData.clear();
            }
            mCellData.addAll(cellData);
            notifyCellSetChanged();
        }
    }

    public List<RecomendTheme> getData() {
        return mCellData;
    }

    public void setRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public void notifyCellSetChanged() {
        mData.clear();

        // Pairs consecutive themes. With 5 themes, size is 2, giving rows (0,1) and (2,3). The odd
        // fifth theme gets its own row below with a null right cell.
        int size = mCellData.size() / 2;
        for (int i = 0; i < size; i++) {
            ThemeListItem itemData = new ThemeListItem(mCellData.get(i * 2),
                    mCellData.get(i * 2 + 1));
            mData.add(itemData);
        }

        if (mCellData.size() % 2 != 0) {
            ThemeListItem itemData = new ThemeListItem(
                    mCellData.get(mCellData.size() - 1), null);
            mData.add(itemData);
        }

        // The ad row goes in only when enough theme rows exist. With ad position 2, at least 3
        // rows are needed, and the old row 2 onward shifts down by one.
        if (adViewCell != null && mData.size() > adViewCell.first) {
            ThemeListItem itemData = new ThemeListItem(adViewCell.second,
                    null);
            mData.add(adViewCell.first, itemData);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // With no rows the list still reports one row, the empty view with the retry button.
        return shouldDisplayEmptyView() ? 1 : mData.size();
    }

    private boolean shouldDisplayEmptyView() {
        return mData.size() == 0;
    }

    @Override
    public ThemeListItem getItem(int position) {
        // The position must lie within mData. The empty row never comes through here, because
        // getView skips getItem for TYPE_EMPTY.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // When this holds, mData is non-empty, so the empty check is only needed in the else
        // branch.
        if (adViewCell != null && mData.size() > adViewCell.first) {
            if (position == adViewCell.first) {
                return TYPE_AD;
            }
        } else if (shouldDisplayEmptyView()) {
            return TYPE_EMPTY;
        }
        return TYPE_COMMON;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeListItem itemData = null;
        int type = getItemViewType(position);

        if (type == TYPE_AD) {
            itemData = getItem(position);
            if (convertView == null) {
                // The ad frame is inflated without a parent. AdHolder then fills it with the ad
                // card itself.
                convertView = mInflater.inflate(
                        R.layout.theme_list_item_frame_view, null, false);
                convertView.setTag(new AdHolder(this, convertView));
            }
        } else if (type == TYPE_COMMON) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.theme_list_item_view,
                        parent, false);
                convertView.setTag(new Holder(this, convertView));
            }
            itemData = getItem(position);
        } else if (type == TYPE_EMPTY) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.empty_view_rec_theme,
                        null, false);
                convertView.setTag(new EmptyHolder(this, convertView));
            }
        }

        // Each layout above sets an IHolder tag when inflated, and recycled views come back for
        // the same type, so the cast matches. Empty rows pass null item data.
        IHolder holder = (IHolder) convertView.getTag();
        holder.convert(itemData);

        return convertView;
    }

    /** Marker for anything shown in a cell of the list. */
    public interface IBaseItem {

    }

    interface IHolder {

        void convert(IBaseItem itemData);

    }

    static class AdHolder implements IHolder {
        final ThemeListAdapter adapter;
        private FrameLayout convertView;

        public AdHolder(ThemeListAdapter adapter, View convertView) {
            super();
            this.adapter = adapter;
            this.convertView = (FrameLayout) convertView;
        }

        @Override
        public void convert(IBaseItem itemData) {
            // The adapter stores the ad card as the left cell of its row.
            NativeAdCardBase adFrame = (NativeAdCardBase) ((ThemeListItem) itemData)
                    .getLeftCell();
            if (adFrame != null) {
                // A view can have only one parent. The card is moved into this frame, and reported
                // as shown, only while it is detached, so rebinding it where it already sits
                // reports nothing.
                if (adFrame.getParent() == null) {
                    adapter.presenter.reportShown();
                    convertView.removeAllViews();
                    convertView.addView(adFrame);
                }
                // Binding runs on every pass, whether or not the card was just attached.
                adFrame.bindData();
            }
        }
    }

    static class EmptyHolder implements IHolder {
        final ThemeListAdapter adapter;
        private Button retryBtn;

        public EmptyHolder(ThemeListAdapter adapter, View convertView) {
            super();
            this.adapter = adapter;
            retryBtn = (Button) convertView.findViewById(R.id.btn_retry);
        }

        @Override
        public void convert(IBaseItem itemData) {
            // The listener is set at bind time, so one registered after the empty row first
            // appears takes effect on its next bind.
            if (adapter.retryClickListener != null) {
                retryBtn.setOnClickListener(adapter.retryClickListener);
            }
        }
    }

    static class Holder implements IHolder {
        final ThemeListAdapter adapter;
        private View convertView;

        public Holder(ThemeListAdapter adapter, View convertView) {
            super();
            this.adapter = adapter;
            this.convertView = convertView;
        }

        /**
         * The common row layout's root must be a ThemeListItemView for this cast to hold.
         */
        @Override
        public void convert(IBaseItem itemData) {
            ((ThemeListItemView) convertView).fillData((ThemeListItem) itemData);
        }
    }
}
