/*
 * Builds a card-style ad: a RelativeLayout card inside the viewable container, optionally framed
 * by padding, a background colour and four nine-patch shadow strips. Both markSizeApplied
 * overloads fall through to buildLayout. buildLayout records the border mode, computes the size,
 * toggles the countdown and ad-count views for full screen, binds the container, adds the card
 * and, when an overlay layout exists, an end-card overlay beneath it. applySize later resizes
 * those same views in place, so it needs buildLayout to have run first. Subclasses fill the card
 * in onLayoutReady and react to width in onWidthMeasured, and getLayoutId and getLayoutRes report
 * the total card width and height.
 */
package lornevia.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.CEAdSize;

import java.util.ArrayList;

public class ShadowCardAdView extends AdView2 {
	/**
	 * Set once in the static initialiser below from a fixed hex string.
	 */
	protected static final int placeholderColor;
	protected RelativeLayout cardLayout;
	protected View shadowTop;
	protected View shadowBottom;
	protected View shadowLeft;
	protected View shadowRight;
	protected ImageView logoView;
	protected ArrayList<View> childViews;
	protected RelativeLayout innerLayout;
	protected ImageView iconView;
	protected TextView titleView;
	protected LinearLayout buttonBar;
	protected TextView bodyView;
	protected TextView ctaView;
	/**
	 * Not written by any method shown here; the shadow and padding logic reads hasCardBorder
	 * instead.
	 */
	protected boolean hasBorder;
	protected int borderSize;
	protected int backgroundColor;
	protected int marginLeft;
	protected int marginTop;
	protected int marginBottom;
	/**
	 * Starts true, but buildLayout overwrites it. Both size entry points pass false, so after
	 * sizing the card has no border and borderSize is 0.
	 */
	protected boolean hasCardBorder;
	/**
	 * Set by updateCompactMode; showCountdown reads it to keep the countdown hidden on narrow
	 * layouts.
	 */
	protected boolean isCompact;
	protected EndCardOverlayView endCardView;
	protected boolean isFullscreen;
	/**
	 * Holds the same hex string that backgroundColor is parsed from in the constructor.
	 */
	final String backgroundHex;

	public ShadowCardAdView(Context context, ViewType renderType, AdData2 adData, AdEventSink adEventSink) {
		super(context, renderType, adData, adEventSink);
		this.backgroundHex = "#E7E7E7";
		this.cardLayout = null;
		this.shadowTop = null;
		this.shadowBottom = null;
		this.shadowLeft = null;
		this.shadowRight = null;
		this.logoView = null;
		this.childViews = null;
		this.innerLayout = null;
		this.iconView = null;
		this.titleView = null;
		this.buttonBar = null;
		this.bodyView = null;
		this.ctaView = null;
		this.hasBorder = false;
		this.borderSize = 0;
		this.backgroundColor = Color.parseColor("#E7E7E7");
		this.marginLeft = 0;
		this.marginTop = 0;
		this.marginBottom = 0;
		this.hasCardBorder = true;
		this.isCompact = false;
		this.endCardView = null;
		this.isFullscreen = false;
		// The card width defaults to the configured card width; markSizeApplied(int) falls back to
		// the same value.
		this.adWidth = this.config.getDimen(LayoutDimension.CARD_BD_W);
	}

	@Override
	@SuppressLint({"NewApi"})
	public void markSizeApplied(int width) {
		super.markSizeApplied(width);
		// Integer.MIN_VALUE works as a "no width given" marker and is replaced by the configured
		// card width, the same default the constructor gives adWidth.
		if(width == -2147483648) {
			width = this.config.getDimen(LayoutDimension.CARD_BD_W);
		}

		// Each call builds a fresh container and card, so repeated sizing adds new views rather
		// than reusing the old ones.
		this.buildLayout(new ViewableRelativeLayout(this.context), new CEAdSize(this.context, width, -2), false);
	}

	@Override
	public void markSizeApplied(CEAdSize size) {
		super.markSizeApplied(size);
		this.buildLayout(new ViewableRelativeLayout(this.context), size, false);
	}

	private void buildLayout(ViewableRelativeLayout adContainer, CEAdSize adSize, boolean cardBorder) {
		this.hasCardBorder = cardBorder;
		// Without a border the thickness is 0, so getCardHeight and getLayoutId reduce to the bare
		// ad size. For example, an adHeight of 250 gives a card height of 250.
		this.borderSize = this.hasCardBorder?this.config.getDimen(LayoutDimension.CARD_BORDER_SZ):0;
		this.computeSize(adSize);
		// Full screen needs the size to fill both width and height; one full dimension alone
		// leaves the countdown unexpanded and the ad count unscaled.
		this.isFullscreen = this.adSize.isFullWidth() && this.adSize.isFullHeight();

		if(this.countdownView != null) {
			this.countdownView.setExpanded(this.isFullscreen);
		}

		if(this.adCountView != null) {
			this.adCountView.setScaled(this.isFullscreen);
		}

		this.bindViewableView(adContainer);
		// The container itself is disabled; touches reach the ad through the listener from
		// createTouchListener.
		this.adView.setEnabled(false);
		this.adView.setOnTouchListener(this.createTouchListener());
		this.cardLayout = new RelativeLayout(this.context);
		int cardWidth;
		int cardHeight;
		// A bordered card is match-parent wide (-1) and padded. A borderless one uses the explicit
		// size only when both dimensions are fixed; if either is automatic, it falls back to
		// adWidth by getCardHeight.
		if(this.hasCardBorder) {
			android.widget.RelativeLayout.LayoutParams containerLayoutParams = new android.widget.RelativeLayout.LayoutParams(-1, this.getCardHeight());
			this.cardLayout.setLayoutParams(containerLayoutParams);
			this.applyPadding();
			this.cardLayout.setBackgroundColor(this.backgroundColor);
		} else {
			if(!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
				cardWidth = this.adSize.getWidth();
				cardHeight = this.adSize.getHeight();
			} else {
				cardWidth = this.adWidth;
				cardHeight = this.getCardHeight();
			}

			android.widget.RelativeLayout.LayoutParams layoutParams1 = new android.widget.RelativeLayout.LayoutParams(cardWidth, cardHeight);
			this.cardLayout.setLayoutParams(layoutParams1);
			this.cardLayout.setBackgroundColor(-16777216);
			// Wrap-content width (-2) with the card's height, so the container follows the card.
			android.widget.RelativeLayout.LayoutParams layoutParams2 = new android.widget.RelativeLayout.LayoutParams(-2, cardHeight);
			this.adView.setLayoutParams(layoutParams2);
		}

		this.adView.addView(this.cardLayout);
		// Runs after the card is attached, so overrides can add children and rely on the card
		// being in adView.
		this.onLayoutReady(this.cardLayout);
		// The overlay is created only here, so applySize's later resize of endCardView depends on
		// overlayLayout having been non-null at this point too.
		if(this.overlayLayout != null) {
			this.endCardView = new EndCardOverlayView(this.context);
			android.widget.RelativeLayout.LayoutParams cardLayoutParams = new android.widget.RelativeLayout.LayoutParams(this.adWidth, this.getCardHeight());
			this.endCardView.setLayoutParams(cardLayoutParams);
			this.endCardView.setBackgroundDrawable(null);
			this.endCardView.setOverlay(this.overlayLayout);
			// The card was just added last, so inserting at childCount - 1 puts the overlay just
			// before it. For example, with 3 children the overlay goes to index 2 and the card
			// moves to 3, staying drawn above the overlay.
			this.adView.addView(this.endCardView, this.adView.getChildCount() - 1);
		}
	}

	@Override
	public View getContentView() {
		// Prefers the bound container and falls back to the bare card only while adView is null.
		return this.adView != null?this.adView:this.cardLayout;
	}

	protected int getCardHeight() {
		int cardHeight = 0;
		if(this.hasCardBorder) {
			cardHeight = this.config.getDimen(LayoutDimension.CARD_T_BTM_PD);
		}

		// Top and bottom padding plus border on both sides: adHeight 250, padding 10 and border 4
		// give 250 + 20 + 8 = 278.
		return this.adHeight + cardHeight * 2 + 2 * this.borderSize;
	}

	protected void applyPadding() {
		int paddingV = 0;
		int paddingH = 0;
		if(this.hasCardBorder) {
			paddingV = this.config.getDimen(LayoutDimension.CARD_T_BTM_PD);
		}

		if(this.hasCardBorder) {
			paddingH = this.config.getDimen(LayoutDimension.CARD_L_R_PD);
		}

		// Without a border both paddings stay 0, so this branch clears any padding on adView
		// rather than leaving it.
		if(this.hasCardBorder && this.cardLayout != null) {
			this.cardLayout.setPadding(paddingH, paddingV, paddingH, paddingV);
		} else if(this.adView != null) {
			this.adView.setPadding(paddingH, paddingV, paddingH, paddingV);
		}

	}

	protected void addShadows(ViewGroup adContainer) {
		if(this.hasCardBorder) {
			// The shadows' bottom edge follows the close view when the container holds one;
			// otherwise it follows the anchor view itself.
			int bottomRule = this.closeViewId;
			if(adContainer.findViewById(this.closeViewId) == null) {
				bottomRule = this.anchorViewId;
			}

			// The strips reuse the countdown, sponsor, media and icon view ids as their own ids so
			// that later rules can point at them. The top strip refers to the left strip, the
			// right strip to the top strip, and the bottom strip to the top and right strips.
			android.widget.RelativeLayout.LayoutParams leftLayoutParams = new android.widget.RelativeLayout.LayoutParams(this.borderSize, -2);
			leftLayoutParams.addRule(0, this.anchorViewId);
			leftLayoutParams.addRule(6, this.anchorViewId);
			leftLayoutParams.addRule(8, bottomRule);
			this.shadowLeft = new View(this.context);
			this.shadowLeft.setId(this.countdownViewId);
			this.shadowLeft.setLayoutParams(leftLayoutParams);
			this.shadowLeft.setBackgroundDrawable(this.drawableProvider.getDrawable("shadow_left.9.png"));
			android.widget.RelativeLayout.LayoutParams topLayoutParams = new android.widget.RelativeLayout.LayoutParams(-2, this.borderSize);
			// Sits above the left strip (ABOVE), starting at its left edge and ending at the
			// anchor's right edge, so it covers the top-left corner.
			topLayoutParams.addRule(2, this.countdownViewId);
			topLayoutParams.addRule(5, this.countdownViewId);
			topLayoutParams.addRule(7, this.anchorViewId);
			this.shadowTop = new View(this.context);
			this.shadowTop.setId(this.sponsorViewId);
			this.shadowTop.setLayoutParams(topLayoutParams);
			this.shadowTop.setBackgroundDrawable(this.drawableProvider.getDrawable("shadow_top.9.png"));
			android.widget.RelativeLayout.LayoutParams rightLayoutParams = new android.widget.RelativeLayout.LayoutParams(this.borderSize, -2);
			rightLayoutParams.addRule(1, this.anchorViewId);
			rightLayoutParams.addRule(6, this.sponsorViewId);
			rightLayoutParams.addRule(8, bottomRule);
			this.shadowRight = new View(this.context);
			this.shadowRight.setId(this.mediaViewId);
			this.shadowRight.setLayoutParams(rightLayoutParams);
			this.shadowRight.setBackgroundDrawable(this.drawableProvider.getDrawable("shadow_right.9.png"));
			android.widget.RelativeLayout.LayoutParams bottomLayoutParams = new android.widget.RelativeLayout.LayoutParams(-2, this.borderSize);
			// Sits below the bottom reference (BELOW) and spans from the top strip's left edge to
			// the right strip's right edge, closing the frame.
			bottomLayoutParams.addRule(3, bottomRule);
			bottomLayoutParams.addRule(5, this.sponsorViewId);
			bottomLayoutParams.addRule(7, this.mediaViewId);
			this.shadowBottom = new View(this.context);
			this.shadowBottom.setId(this.iconViewId);
			this.shadowBottom.setLayoutParams(bottomLayoutParams);
			this.shadowBottom.setBackgroundDrawable(this.drawableProvider.getDrawable("shadow_bottom.9.png"));
			// All four strips are added together, and only when the card has a border; otherwise
			// no shadow views exist and the shadow fields stay null.
			ThreadUtils2.addViews(adContainer, new View[]{this.shadowLeft, this.shadowTop, this.shadowRight, this.shadowBottom});
		}

	}

	protected int getTrackingUrl() {
		return 300;
	}

	@Override
	public int getLayoutId() {
		// Total width is the ad width plus a border on each side: 300 + 2 * 4 = 308, or just 300
		// without a border.
		return this.adWidth + 2 * this.borderSize;
	}

	@Override
	public int getLayoutRes() {
		this.getTrackingUrl();
		// The result is the card height from getCardHeight, matching getLayoutId's width.
		return this.getCardHeight();
	}

	/**
	 * Empty here; it receives the new card after it is attached to adView, once per buildLayout.
	 */
	protected void onLayoutReady(RelativeLayout adContainer) {
	}

	protected int getImageHeight(AdField adField) {
		Asset asset = this.adData.getAsset(adField);
		int assetHeight;
		int assetWidth;
		// Only image and video assets carry dimensions; any other type yields 0.
		if(asset.getType() == AssetType2.IMAGE) {
			ImageAdItem image = (ImageAdItem)asset;
			assetWidth = image.getWidth();
			assetHeight = image.getHeight();
		} else {
			if(asset.getType() != AssetType2.VIDEO) {
				return 0;
			}

			VideoAdItem video = (VideoAdItem)asset;
			assetWidth = video.getWidth();
			assetHeight = video.getHeight();
		}

		// A zero asset width returns 0 before the division below.
		if(assetWidth == 0) {
			return 0;
		}

		// Asset height scaled to the card width
		float ratio = (float)this.adWidth / (float)assetWidth;
		// For example, a 600x400 asset on a 300-wide card gives a ratio of 0.5 and a height of
		// 200.
		return (int)Math.floor((double)((float)assetHeight * ratio));
	}

	@Override
	public void applySize(CEAdSize newSize) {
		super.applySize(newSize);
		// Re-evaluates full screen for the new size so the countdown and ad count match it, as
		// buildLayout does.
		this.isFullscreen = this.adSize.isFullWidth() && this.adSize.isFullHeight();

		if(this.countdownView != null) {
			this.countdownView.setExpanded(this.isFullscreen);
		}

		if(this.adCountView != null) {
			this.adCountView.setScaled(this.isFullscreen);
		}

		// Resizes the existing card rather than rebuilding it, so cardLayout must already exist.
		// With automatic sizing and no border the height becomes adHeight, which equals
		// getCardHeight because the border is then 0.
		if(this.hasCardBorder) {
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(-1, this.getCardHeight());
			this.cardLayout.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)this.cardLayout.getLayoutParams();
			if(!this.adSize.isAutoWidth() && !this.adSize.isAutoHeight()) {
				layoutParams1.width = this.adSize.getWidth();
				layoutParams1.height = this.adSize.getHeight();
			} else {
				layoutParams1.width = this.adWidth;
				layoutParams1.height = this.adHeight;
			}

			this.cardLayout.setLayoutParams(layoutParams1);
		}

		if(this.overlayLayout != null) {
			android.widget.RelativeLayout.LayoutParams ovLayoutParams = new android.widget.RelativeLayout.LayoutParams(this.adWidth, this.getCardHeight());
			this.endCardView.setLayoutParams(ovLayoutParams);
		}

		// Passes adView's width as currently laid out, which can be 0 before the first layout
		// pass.
		this.onWidthMeasured(this.adView.getWidth());
		// Clears the base class's sizing flag once every resize step here has finished.
		this.sizing = false;
	}

	@Override
	public void showCountdown() {
		super.showCountdown();
		if(this.countdownView != null) {
			this.countdownView.setExpanded(this.isFullscreen);
		}

		// Compact mode overrides the base and keeps the countdown GONE (8) even after it was
		// shown.
		if(this.isCompact) {
			ThreadUtils2.setVisibility(8, new View[]{this.countdownView});
		} else {
			ThreadUtils2.setVisibility(0, new View[]{this.countdownView});
		}

	}

	/**
	 * Empty hook that applySize calls with adView's current width.
	 */
	protected void onWidthMeasured(int measuredWidth) {
	}

	protected void updateCompactMode(int measuredWidth) {
		float widthDelta = (float)measuredWidth / (float)this.config.getWidth();
		// Compact means narrower than half the configured width. For example, 300 / 720 ≈ 0.42
		// hides the ad count, countdown and bottom view, while 400 / 720 ≈ 0.56 shows them.
		this.isCompact = widthDelta < 0.5F;
		if(this.isCompact) {
			ThreadUtils2.setVisibility(8, new View[]{this.adCountView, this.countdownView, this.bottomView});
		} else {
			ThreadUtils2.setVisibility(0, new View[]{this.adCountView, this.countdownView, this.bottomView});
		}

	}

	static {
		placeholderColor = Color.parseColor("#999999");
	}
}
