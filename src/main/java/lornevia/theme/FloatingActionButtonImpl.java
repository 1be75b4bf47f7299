/*
 * Drives a floating action button's background and animations through drawables it builds itself.
 * setBackgroundTint creates the tinted content and border layers, plus a ripple layer when a width
 * is given, stacks them in a LayerDrawable, wraps that in a ShadowDrawableWrapper and hands it to
 * the shadow delegate. The later setters for ripple colour, tint mode, border colour and elevation
 * change those same objects and do nothing until setBackgroundTint has run. Button states feed a
 * StateListAnimator of 100 ms animators built in the constructor. Show and hide play 200 ms view
 * animations that hold animState at 2 or 1 until their listeners reset it to 0.
 */
package lornevia.theme;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.widget.VisibilityAwareImageButton;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FloatingActionButtonImpl extends FloatingActionButtonBase {
	/**
	 * Created only in setBackgroundTint; getPadding dereferences it, so padding queries need the
	 * background set first.
	 */
	ShadowDrawableWrapper shadowDrawable;
	private final StateListAnimator stateListAnimator;

	/**
	 * Each state gets its own animator, with the calculator class choosing the value it animates
	 * toward; the focused and pressed states share one calculator type.
	 */
	public FloatingActionButtonImpl(VisibilityAwareImageButton view, ViewDelegate shadowViewDelegate, ShadowViewDelegate viewDelegate) {
		super(view, shadowViewDelegate, viewDelegate);
		this.stateListAnimator = new StateListAnimator();
		this.stateListAnimator.addState(focusedState, this.createAnimator(new SizeCalculator(this)));
		this.stateListAnimator.addState(pressedState, this.createAnimator(new SizeCalculator(this)));
		this.stateListAnimator.addState(enabledState, this.createAnimator(new ValueProvider(this)));
		this.stateListAnimator.addState(emptyState, this.createAnimator(new ZeroDelegate(this)));
	}

	@Override
	void setBackgroundTint(ColorStateList tint, PorterDuff.Mode tintMode, int borderColor, int rippleWidth) {
		// Every call replaces the content, border and ripple drawables, so the tint, mode and
		// colour set earlier through the individual setters are lost.
		this.contentDrawable = DrawableTinting.wrap(this.createShapeDrawable());
		DrawableTinting.setTintList(this.contentDrawable, tint);
		// A null mode leaves the wrapped drawable's default tint mode in place.
		if(tintMode != null) {
			DrawableTinting.setTintMode(this.contentDrawable, tintMode);
		}

		this.borderDrawable = DrawableTinting.wrap(this.createShapeDrawable());
		DrawableTinting.setTintList(this.borderDrawable, createColorStates(borderColor));
		Drawable[] drawables;
		// LayerDrawable draws in array order, so the ripple, when present, sits beneath the
		// content and the border sits on top. A width of 0 or less leaves rippleDrawable null, and
		// setRippleColor then has nothing to update.
		if(rippleWidth > 0) {
			this.rippleDrawable = this.createRipple(rippleWidth, tint);
			drawables = new Drawable[]{this.rippleDrawable, this.contentDrawable, this.borderDrawable};
		} else {
			this.rippleDrawable = null;
			drawables = new Drawable[]{this.contentDrawable, this.borderDrawable};
		}

		this.layerDrawable = new LayerDrawable(drawables);
		// The shadow's resting size is the elevation, and its maximum adds pressedTranslationZ for
		// the pressed lift.
		this.shadowDrawable = new ShadowDrawableWrapper(this.button.getContext(), this.layerDrawable, this.shadowViewDelegate.getRadius(), this.elevation, this.elevation + this.pressedTranslationZ);
		this.shadowDrawable.setAddPaddingForCorners(false);
		this.shadowViewDelegate.setBackgroundDrawable(this.shadowDrawable);
	}

	@Override
	void setRippleColor(ColorStateList rippleColor) {
		if(this.rippleDrawable != null) {
			DrawableTinting.setTintList(this.rippleDrawable, rippleColor);
		}

		if(this.rippleDrawable != null) {
			this.rippleDrawable.setColor(rippleColor);
		}

	}

	@Override
	void setTintMode(PorterDuff.Mode tintMode) {
		if(this.contentDrawable != null) {
			DrawableTinting.setTintMode(this.contentDrawable, tintMode);
		}

	}

	@Override
	void setBorderColor(int borderColor) {
		if(this.borderDrawable != null) {
			DrawableTinting.setTintList(this.borderDrawable, createColorStates(borderColor));
		}

	}

	@Override
	float getElevation() {
		return this.elevation;
	}

	@Override
	void setElevations(float elevation, float pressedZ) {
		// Uses the stored pressedTranslationZ for the maximum, so elevation 6 with a translation
		// of 6 gives sizes 6 and 12, and the bounds are then recomputed.
		if(this.shadowDrawable != null) {
			this.shadowDrawable.setShadowSize(elevation, this.pressedTranslationZ + elevation);
			this.updateShadowSize();
		}

	}

	@Override
	void setState(int[] state) {
		this.stateListAnimator.setState(state);
	}

	@Override
	void jumpToCurrentState() {
		this.stateListAnimator.jumpToCurrentState();
	}

	@Override
	void showImpl(final VisibilityCallback listener, final boolean fromUser) {
		if(!this.isShown()) {
			// animState 2 marks a running show. The button is made visible (0) before the
			// animation starts so the fade-in can be seen.
			this.animState = 2;
			this.button.internalSetVisibility(0, fromUser);
			Animation anim = AnimationUtils.loadAnimation(this.button.getContext(), AnimationResources.design_fab_in);
			anim.setDuration(200L);
			anim.setInterpolator(MotionInterpolators.linearOutSlowIn);
			anim.setAnimationListener(new ShowAnimationListener(this, listener));
			this.button.startAnimation(anim);
		}

	}

	@Override
	void hideImpl(final VisibilityCallback listener, final boolean fromUser) {
		// Runs only when not already hidden. animState stays 1 until the end listener resets it to
		// 0.
		if(!this.isHidden()) {
			this.animState = 1;
			Animation anim = AnimationUtils.loadAnimation(this.button.getContext(), AnimationResources.design_fab_out);
			anim.setInterpolator(MotionInterpolators.fastOutLinearIn);
			anim.setDuration(200L);
			anim.setAnimationListener(new HideAnimationListener(this, fromUser, listener));
			this.button.startAnimation(anim);
		}

	}

	@Override
	void onCompatShadowChanged() {}

	@Override
	void getPadding(Rect rect) {
		this.shadowDrawable.getPadding(rect);
	}

	private AnimationFrame createAnimator(FloatAnimation animation) {
		// Each animator runs from 0 to 1 over 100 ms. The same object receives the per-frame
		// updates and the start and end events, and it turns the fraction into the value it
		// applies.
		AnimationFrame animator = this.animatorFactory.create();
		animator.setInterpolator(this.animInterpolator);
		animator.setDuration(100L);
		animator.addUpdateListener((AnimationUpdateListener)animation);
		animator.addListener((AnimationListener2)animation);
		animator.setFloatValues(0.0F, 1.0F);
		return animator;
	}

	// Color only for the pressed and focused states, transparent otherwise
	private static ColorStateList createColorStates(int color) {
		// ColorStateList takes the first matching entry, so the empty catch-all state has to stay
		// last; otherwise it would hide the pressed and focused colours.
		int[][] states = new int[3][];
		int[] colors = new int[3];
		states[0] = pressedState;
		colors[0] = color;
		states[1] = focusedState;
		colors[1] = color;
		states[2] = new int[0];
		colors[2] = 0;
		return new ColorStateList(states, colors);
	}
}
