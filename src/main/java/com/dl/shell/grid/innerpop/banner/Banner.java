/*
 * Builds a looping, auto-playing pager of ad items with a dot indicator or "n/N" counter and an
 * optional title bar. Callers chain setItems, setImageLoader and setOnItemClickListener, then
 * start. start sets indicator visibility, builds itemCount + 2 page views and attaches the adapter
 * at page 1. Page 0 repeats the last item and page itemCount + 1 repeats the first;
 * onPageScrollStateChanged jumps silently from those copies to the matching real page so paging
 * wraps. autoPlayTask advances pages on a HandlerPoster and pauses while touched, onPageSelected
 * reports each item's show once per start, and release stops the timer and drops the pager.
 */
package com.dl.shell.grid.innerpop.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lornevia.theme.AdActionListener;
import lornevia.theme.AdCache;
import lornevia.theme.GridStatsReporter;
import lornevia.theme.BannerPageListener;
import lornevia.theme.BannerPagerAdapter;
import lornevia.theme.FixedDurationScroller;
import lornevia.theme.GridAdLauncher;
import lornevia.theme.HandlerPoster;
import lornevia.theme.ImageLoaderProvider;
import lornevia.theme.LayoutIds;
import lornevia.theme.LogTags;
import lornevia.theme.Logger;
import lornevia.theme.SceneryDrawableRes;
import lornevia.theme.StyleableIds;
import lornevia.theme.TypefaceLoader;
import lornevia.theme.ViewIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout implements BannerPageListener {

    private Context context;
    private List<String> titles;
    // banner items
    private List<GridAdLauncher> items;
    // page views, including the two wrap-around pages
    private List<View> views;
    /**
     * One dot per real item, with index equal to the item index. It is filled only in the circle
     * modes and used by onPageSelected to move the selection.
     */
    private List<ImageView> indicatorViews;
    /**
     * Used by populateItems to load each page image; if it is null, pages get their text but no
     * image.
     */
    private LogTags imageLoader;
    private AdActionListener itemClickListener;
    // indicator parameters
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Applied as both the left and right margin of every dot, in pixels.
     */
    private int indicatorMargin = 5;
    // layout title-bar parameters
    private int titleHeight;
    private int titleBackgroundColor;
    private int titleTextColor;
    private int titleTextSize;
    // indicator style
    // circle indicator
    public static final int CIRCLE_INDICATOR = 1;
    // number indicator
    public static final int NUM_INDICATOR = 2;
    // number indicator and title(internal layout title-bar)
    public static final int NUM_INDICATOR_TITLE = 3;
    // circle indicator and title(internal layout title-bar)
    public static final int CIRCLE_INDICATOR_TITLE = 4;
    // circle indicator and title(inside layout title-bar)
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    /**
     * Selects which views applyIndicatorVisibility, resetIndicators, buildIndicators and
     * onPageSelected use.
     */
    private int indicatorMode = CIRCLE_INDICATOR;
    // auto play duration
    int delayTime = 2000;
    // scroller duration
    private int scrollTime = 800;
    // whether to auto play
    boolean autoPlay = true;
    // whether the user can swipe pages
    private boolean scrollable = true;
    // selected indicator resource id
    private int selectedIndicatorRes;
    // unselected indicator resource id
    private int unselectedIndicatorRes;
    // layout
    private int layoutId;
    // viewPager
    BannerViewPager viewPager;
    private BannerPagerAdapter adapter;
    private DisplayMetrics displayMetrics;
    private int defaultIndicatorSize;

    // current page position
    int currentPosition;

    // indicator line
    private LinearLayout circleIndicator;
    // indicator line inside
    private LinearLayout indicatorInside;
    // banner title line
    private LinearLayout titleLayout;
    // banner title
    private TextView titleView;
    // number indicator
    private TextView numIndicator;
    // number indicator inside
    private TextView numIndicatorInside;
    /**
     * -1 means the circle container's gravity is left as the layout defines it.
     */
    private int indicatorGravity = -1;

    // item count
    int itemCount = 0;

    private FixedDurationScroller scroller;
    /**
     * Pager index of the previously selected page. It starts at 1 to match the page setupViewPager
     * selects first, so that dot is cleared on the first change.
     */
    private int lastPosition = 1;
    private BannerPageListener pageChangeListener;
    /**
     * 6 maps to FIT_XY in setScaleType.
     */
    private int imageScaleType = 6;
    // auto play timer
    HandlerPoster timer = new HandlerPoster();
    // items whose show event has already been reported
    private boolean[] clickedFlags;

    final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            // if auto play is called when there are multiple pictures, the image will automatically scroll
            if (itemCount > 1 && autoPlay && viewPager != null) {

                // Steps over pages 0..itemCount+1. With itemCount 3, page 3 becomes 3 % 4 + 1 = 4
                // (the copy of item 0), scrolled with animation. The next run gives 4 % 4 + 1 = 1.
                currentPosition = currentPosition % (itemCount + 1) + 1;
                if (currentPosition == 1) {
                    // Page 1 shows the same item as the copy page just reached, so the jump is
                    // invisible and needs no animation.
                    viewPager.setCurrentItem(currentPosition, false);

                    // Reposted without delay so the visible move from page 1 to 2 does not wait an
                    // extra delayTime after the jump.
                    timer.post(autoPlayTask);
                } else {
                    viewPager.setCurrentItem(currentPosition);

                    timer.postDelayed(autoPlayTask, delayTime);
                }
            }
        }
    };

    // accessors for code outside this class
    public static List<View> getViews(Banner banner) {
        return banner.views;
    }

    public static List<GridAdLauncher> getItems(Banner banner) {
        return banner.items;
    }

    public static AdActionListener getItemClickListener(Banner banner) {
        return banner.itemClickListener;
    }

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selectedIndicatorRes = SceneryDrawableRes.pd_select_radius;
        this.unselectedIndicatorRes = SceneryDrawableRes.pd_unselect_radius;
        layoutId = LayoutIds.pd_banner_layout;
        this.context = context;
        titles = new ArrayList<String>();
        items = new ArrayList<>();
        views = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        // The lists and displayMetrics are set before initView because readAttributes falls back
        // to defaultIndicatorSize.
        displayMetrics = context.getResources().getDisplayMetrics();
        // get screen width, default indicator height and width is screenWidth/80
        defaultIndicatorSize = displayMetrics.widthPixels / 80;
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        // views is cleared before inflating, so the page list starts empty.
        views.clear();
        // read the configured parameter indicator
        readAttributes(context, attrs);
        // Inflating with attachToRoot true adds the layout as this FrameLayout's child.
        // readAttributes must run first because it can replace layoutId.
        View view = LayoutInflater.from(context).inflate(layoutId, this, true);
        viewPager = (BannerViewPager) view.findViewById(ViewIds.pd_bannerViewPager);
        titleLayout = (LinearLayout) view.findViewById(ViewIds.pd_titleView);
        circleIndicator = (LinearLayout) view.findViewById(ViewIds.pd_circleIndicator);
        indicatorInside = (LinearLayout) view.findViewById(ViewIds.pd_indicatorInside);
        titleView = (TextView) view.findViewById(ViewIds.pd_bannerTitle);
        numIndicator = (TextView) view.findViewById(ViewIds.pd_numIndicator);
        numIndicatorInside = (TextView) view.findViewById(ViewIds.pd_numIndicatorInside);
        // The scroller is installed after viewPager is found and scrollTime is read, since it
        // needs both.
        initScroller();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Runs only when attrs are given. Each value falls back to a default, and the title
            // values fall back to -1, which applyTitleStyle treats as not set.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Inner_Banner);
            indicatorWidth = typedArray.getDimensionPixelSize(StyleableIds.Inner_Banner_indicator_width, defaultIndicatorSize);
            indicatorHeight = typedArray.getDimensionPixelSize(StyleableIds.Inner_Banner_indicator_height, defaultIndicatorSize);
            indicatorMargin = typedArray.getDimensionPixelSize(StyleableIds.Inner_Banner_indicator_margin, 5);
            selectedIndicatorRes = typedArray.getResourceId(StyleableIds.Inner_Banner_indicator_drawable_selected,
                    SceneryDrawableRes.pd_select_radius);
            unselectedIndicatorRes = typedArray.getResourceId(StyleableIds.Inner_Banner_indicator_drawable_unselected,
                    SceneryDrawableRes.pd_unselect_radius);
            imageScaleType = typedArray.getInt(StyleableIds.Inner_Banner_image_scale_type, imageScaleType);
            // delay time
            delayTime = typedArray.getInt(StyleableIds.Inner_Banner_delay_time, 2000);
            // slide time
            scrollTime = typedArray.getInt(StyleableIds.Inner_Banner_scroll_time, 800);
            // autoPlay
            autoPlay = typedArray.getBoolean(StyleableIds.Inner_Banner_is_auto_play, true);
            // title background
            titleBackgroundColor = typedArray.getColor(StyleableIds.Inner_Banner_title_background, -1);
            // title bar height
            titleHeight = typedArray.getDimensionPixelSize(StyleableIds.Inner_Banner_title_height, -1);
            // title bar text color
            titleTextColor = typedArray.getColor(StyleableIds.Inner_Banner_title_textcolor, -1);
            // title bar text size
            titleTextSize = typedArray.getDimensionPixelSize(StyleableIds.Inner_Banner_title_textsize, -1);
            // banner layout file
            layoutId = typedArray.getResourceId(StyleableIds.Inner_Banner_layout_id, layoutId);
            typedArray.recycle();
        }
    }

    /**
     * custom page scroll duration
     */
    private void initScroller() {
        // Reflection swaps ViewPager's private mScroller for a FixedDurationScroller, so every
        // page change lasts scrollTime ms (800 by default). If this fails, the exception is logged
        // and the pager keeps its own scroller.
        try {
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new FixedDurationScroller(viewPager.getContext());
            scroller.setDuration(scrollTime);
            mField.set(viewPager, scroller);
        } catch (Exception e) {
            Logger.w("Banner", e.getMessage());
        }
    }

    /**
     * sets the loader used for the item images
     */
    public Banner setImageLoader(LogTags imageLoader) {
        this.imageLoader = imageLoader;
        return this;

    }

    /**
     * sets the banner items
     */
    public Banner setItems(List<GridAdLauncher> items) {
        this.items = items;
        // itemCount is cached here and drives every page and indicator calculation; a null list
        // gives 0.
        this.itemCount = items != null ? items.size() : 0;
        return this;
    }


    /**
     * start banner to build.
     * if you want to reset the banner content, please re call this method after {@link #setItems(List)}.
     */
    public Banner start() {
        // The order matters: visibility depends on itemCount, and the page views must exist before
        // setupViewPager hands the adapter to the pager.
        applyIndicatorVisibility();
        populateItems(items);
        setupViewPager();
        return this;
    }

    private void applyTitleStyle() {
        // judge titles data
        if (titles.size() != items.size()) {
            // Title modes need one title per item, because onPageSelected indexes titles by page
            // number.
            throw new RuntimeException("[Banner] --> The number of mTitles and mDatas is different");
        }

        // Each style value is applied only when it differs from the -1 that readAttributes uses
        // for "not set".
        if (titleBackgroundColor != -1) {
            titleLayout.setBackgroundColor(titleBackgroundColor);
        }

        if (titleHeight != -1) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
            titleLayout.setLayoutParams(params);
        }

        if (titleTextColor != -1) {
            titleView.setTextColor(titleTextColor);
        }

        if (titleTextSize != -1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (titles != null && titles.size() > 0) {
            titleView.setText(titles.get(0));
            titleView.setVisibility(VISIBLE);
            titleLayout.setVisibility(VISIBLE);
        }
    }

    private void applyIndicatorVisibility() {
        // With zero or one item there is nothing to page through, so the indicator for the current
        // mode is hidden.
        int visibility = itemCount > 1 ? View.VISIBLE : View.GONE;
        switch (indicatorMode) {
            case CIRCLE_INDICATOR:
                circleIndicator.setVisibility(visibility);
                break;
            case NUM_INDICATOR:
                numIndicator.setVisibility(visibility);
                break;
            case NUM_INDICATOR_TITLE:
                numIndicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
            case CIRCLE_INDICATOR_TITLE:
                circleIndicator.setVisibility(visibility);
                applyTitleStyle();
                break;
            case CIRCLE_INDICATOR_TITLE_INSIDE:
                indicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
        }
    }

    private void resetIndicators() {
        // Clearing views first keeps a repeated start from appending a second set of pages to the
        // old ones.
        views.clear();
        if (indicatorMode == CIRCLE_INDICATOR ||
                indicatorMode == CIRCLE_INDICATOR_TITLE ||
                indicatorMode == CIRCLE_INDICATOR_TITLE_INSIDE) {
            buildIndicators();
        } else if (indicatorMode == NUM_INDICATOR_TITLE) {
            // The counter starts at "1/N" because setupViewPager opens on the first real item.
            numIndicatorInside.setText("1/" + itemCount);
        } else if (indicatorMode == NUM_INDICATOR) {
            numIndicator.setText("1/" + itemCount);
        }
    }

    private void initItemFlags(int count) {
        // A new array on every build means each item's show is reported again after start is
        // called again.
        clickedFlags = new boolean[count];
        for (int i = 0; i < count; i++) {
            clickedFlags[i] = false;
        }
    }

    private void setItemFlag(int pos, boolean flag) {
        // Positions at or beyond the array length are ignored instead of throwing.
        if (clickedFlags != null && pos < clickedFlags.length) {
            clickedFlags[pos] = flag;
        }
    }
    private boolean getItemFlag(int pos) {
        if (clickedFlags != null && pos < clickedFlags.length) {
            return clickedFlags[pos];
        }
        return false;
    }
    /**
     * populate the banner item
     */

    private void populateItems(List<GridAdLauncher> itemList) {
        // Nothing is built for a null or empty list, but start still goes on to setupViewPager.
        if (itemList == null || itemList.size() <= 0) {
            Logger.w("Banner", "Please set the items data.");
            return;
        }
        resetIndicators();
        initItemFlags(itemCount);
        // i runs from 0 to itemCount + 1, giving itemCount + 2 pages. Items A, B, C produce pages
        // C, A, B, C, A.
        for (int i = 0; i <= itemCount + 1; i++) {
            // Inflated against viewPager for layout params but not attached to it; each page is
            // only stored in views.
            View view = LayoutInflater.from(context).inflate(LayoutIds.pd_home_scene_item_layout, viewPager, false);
            ImageView imageView = (ImageView) view.findViewById(ViewIds.pd_item_img);
            ImageView labelImageView = (ImageView) view.findViewById(ViewIds.pd_item_label);
            TextView titleTv = (TextView) view.findViewById(ViewIds.pd_item_title);
            TextView descTv = (TextView) view.findViewById(ViewIds.pd_item_desc);
            TextView installTv = (TextView) view.findViewById(ViewIds.pd_item_install);
            titleTv.setTypeface(TypefaceLoader.getTypeface(2));
            descTv.setTypeface(TypefaceLoader.getTypeface(1));
            installTv.setTypeface(TypefaceLoader.getTypeface(2));
            setScaleType(imageView);
            GridAdLauncher data;
            // The first page copies the last item and the final page copies the first; the pages
            // in between map to itemList.get(i - 1).
            if (i == 0) {
                data = itemList.get(itemCount - 1);
            } else if (i == itemCount + 1) {
                data = itemList.get(0);
            } else {
                data = itemList.get(i - 1);
            }
            titleTv.setText(data.getAdData().title);
            descTv.setText(data.getAdData().description);
            installTv.setText(data.getAdData().buttonText);
            // The label image is shown only when AdCache marks this sid and package as labelled.
            labelImageView.setVisibility(AdCache.isLabelVisible(data.getAdData().sid, data.getAdData().pkgName) ? View.VISIBLE : View.GONE);
            if (imageLoader != null) {
                Logger.w("Banner", "ImageURL  -- " + data.getAdData().imageUrl);
                imageLoader.loadImage(data.getAdData().imageUrl, imageView, ImageLoaderProvider.getDisplayOptions());
            }else {
                Logger.w("Banner", "Please set mDatas loader.");
            }
            views.add(view);
        }
    }

    /**
     * Maps imageScaleType 0 to 7 onto ImageView scale types; any other value leaves the view's own
     * scale type.
     */
    private void setScaleType(View imageView) {
        if (imageView instanceof ImageView) {
            ImageView view = (ImageView) imageView;
            switch (imageScaleType) {
                case 0:
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 1:
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case 3:
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 4:
                    view.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 5:
                    view.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 6:
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 7:
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * create indicators
     */
    private void buildIndicators() {
        // Both containers are emptied so a rebuild does not leave dots from the previous item
        // list.
        indicatorViews.clear();
        circleIndicator.removeAllViews();
        indicatorInside.removeAllViews();
        for (int i = 0; i < itemCount; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = indicatorMargin;
            params.rightMargin = indicatorMargin;
            // The first dot starts selected to match page 1.
            if (i == 0) {
                imageView.setImageResource(selectedIndicatorRes);
            } else {
                imageView.setImageResource(unselectedIndicatorRes);
            }
            indicatorViews.add(imageView);
            // Every dot goes into indicatorViews, but it is added to the container that belongs to
            // the current circle mode.
            if (indicatorMode == CIRCLE_INDICATOR ||
                    indicatorMode == CIRCLE_INDICATOR_TITLE) {
                circleIndicator.addView(imageView, params);
            } else if (indicatorMode == CIRCLE_INDICATOR_TITLE_INSIDE) {
                indicatorInside.addView(imageView, params);
            }
        }
    }

    /**
     * set ViewPager list and setting properties
     */
    private void setupViewPager() {
        // Page 1 is the first real item; page 0 is the wrap copy.
        currentPosition = 1;
        // The adapter and page listener are created only once. Later start calls set the same
        // adapter again so the pager reloads the rebuilt views.
        if (adapter == null) {
            adapter = new BannerPagerAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }
        viewPager.setAdapter(adapter);
        viewPager.setFocusable(true);
        viewPager.setCurrentItem(1);
        if (indicatorGravity != -1) {
            circleIndicator.setGravity(indicatorGravity);
        }
        // Swiping is allowed only when scrollable is set and there is more than one item to move
        // between.
        if (scrollable && itemCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }
        if (autoPlay) {
            startAutoPlay();
        }
    }

    /**
     * starts auto play; the next page is shown after delay_time ms
     */
    public void startAutoPlay() {
        // Removing before posting keeps at most one pending task, so repeated calls, such as one
        // per touch release, do not speed up paging.
        timer.removeCallback(autoPlayTask);
        timer.postDelayed(autoPlayTask, delayTime);
    }

    public void stopAutoPlay() {
        timer.removeCallback(autoPlayTask);
    }

    /**
     * pauses auto play while the banner is touched
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_DOWN pauses auto play. UP, CANCEL or OUTSIDE restarts it with a full delayTime.
        // The event is still dispatched normally.
        if (autoPlay) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * maps a pager position to the index of the real item
     */
    public int getRealPosition(int position) {
        // With itemCount 3, page 0 gives (0 - 1) % 3 = -1, corrected to 2 (the last item). Page 4
        // gives 3 % 3 = 0 (the first item), and page 2 gives 1.
        int realPosition = (position - 1) % itemCount;
        if (realPosition < 0)
            realPosition += itemCount;
        return realPosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        // The position is read before the state switch so it can tell whether the pager rests on a
        // copy page.
        currentPosition = viewPager.getCurrentItem();
        switch (state) {
            case 0:// idle
                // Once scrolling stops on a copy, the pager jumps without animation to the real
                // page showing the same item: page 0 goes to itemCount, page itemCount + 1 goes to
                // 1.
                if (currentPosition == 0) {
                    viewPager.setCurrentItem(itemCount, false);
                } else if (currentPosition == itemCount + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case 1:// dragging
                // The same jump runs when a drag starts on a copy page, so the drag continues from
                // the real page and can move further in either direction.
                if (currentPosition == itemCount + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    viewPager.setCurrentItem(itemCount, false);
                }
                break;
            case 2:// settling
                break;
        }
        // The position is read again after any jump, so autoPlayTask continues from the real page
        // rather than the copy.
        currentPosition = viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        // Copy pages map to the items they repeat, so a show on page 0 counts for the last item.
        int realPosition = getRealPosition(position);
        GridAdLauncher itemData = items.get(realPosition);
        // Each item's show is reported once per start; later visits only update the indicator.
        if (!getItemFlag(realPosition)) {
            if (itemData.getAdData() != null) {
                GridStatsReporter.reportGridEntryShow(itemData.getAdData());
            }
            setItemFlag(realPosition, true);
        }
        if (indicatorMode == CIRCLE_INDICATOR ||
                indicatorMode == CIRCLE_INDICATOR_TITLE ||
                indicatorMode == CIRCLE_INDICATOR_TITLE_INSIDE) {
            // Adding itemCount before the modulo keeps the index non-negative. With itemCount 3,
            // page 0 gives (0 - 1 + 3) % 3 = 2 and page 4 gives (4 - 1 + 3) % 3 = 0, the same dots
            // as pages 3 and 1.
            indicatorViews.get((lastPosition - 1 + itemCount) % itemCount).setImageResource(unselectedIndicatorRes);
            indicatorViews.get((position - 1 + itemCount) % itemCount).setImageResource(selectedIndicatorRes);
            lastPosition = position;
        }
        // The counter uses copy pages as their real ones: page 0 shows "N/N" and page N + 1 shows
        // "1/N".
        if (position == 0) position = itemCount;
        if (position > itemCount) {
            position = 1;
        }

        switch (indicatorMode) {
            case NUM_INDICATOR:
                numIndicator.setText(position + "/" + itemCount);
                break;
            case NUM_INDICATOR_TITLE:
                numIndicatorInside.setText(position + "/" + itemCount);
                // This needs titles to hold an entry for every item, or get throws.
                titleView.setText(titles.get(position - 1));
                break;
            case CIRCLE_INDICATOR_TITLE:
                titleView.setText(titles.get(position - 1));
                break;
            case CIRCLE_INDICATOR_TITLE_INSIDE:
                titleView.setText(titles.get(position - 1));
                break;
        }
    }

    /**
     * event of image click
     *
     */
    public Banner setOnItemClickListener(AdActionListener listener) {
        this.itemClickListener = listener;
        return this;
    }
    /**
     * user can set the viewPager's slide performance
     */
    public void setOnPageChangeListener(BannerPageListener pageChangeListener) {
        // The listener receives raw pager positions, copy pages included, before the banner
        // handles them.
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * release object
     */
    public void release() {
        if (timer != null) {
            stopAutoPlay();
            // removeCallbacksAndMessages(null) drops everything pending on the timer, not only
            // autoPlayTask.
            timer.removeCallbacksAndMessages(null);
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            // After this, autoPlayTask exits on its viewPager null check, so a later startAutoPlay
            // from a touch posts a task that does nothing.
            viewPager = null;
        }
    }
}
