/*
 * Defines a base set of callbacks for a child view of type V inside a CoordinatorLayout, covering
 * touch, scrim, dependent views, measure and layout, nested scroll and fling, window insets,
 * rectangle requests and saved state. Every method has a do-nothing default: boolean hooks return
 * false, insets come back unchanged, the saved state is View.BaseSavedState.EMPTY_STATE, and the
 * scrim is black at zero opacity. A subclass therefore overrides only the hooks it needs. The one
 * link between methods is hasScrim, which is computed from getScrimOpacity.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class CoordinatorBehavior<V extends View> {

	public CoordinatorBehavior() {
	}

	/**
	 * The context and attributes are accepted but never read, so a subclass built from XML
	 * attributes has to read them itself.
	 */
	public CoordinatorBehavior(final Context context, final AttributeSet attrs) {
	}

	/**
	 * The default ignores params and keeps no reference to them.
	 */
	public void bindLayoutParams(final CoordinatorLayoutParams params) {
	}

	public boolean onInterceptTouchEvent(final CoordinatorLayout parent, final V child, final MotionEvent ev) {
		return false;
	}

	public boolean onTouchEvent(final CoordinatorLayout parent, final V child, final MotionEvent ev) {
		return false;
	}

	/**
	 * Black is returned for any parent and child. hasScrim never looks at the color, so it only
	 * matters once a subclass raises the opacity.
	 */
	public int getScrimColor(final CoordinatorLayout parent, final V child) {
		return Color.BLACK;
	}

	public float getScrimOpacity(final CoordinatorLayout parent, final V child) {
		return 0.0f;
	}

	/**
	 * This value is derived, not stored. With the default opacity of 0.0f it is false, and a
	 * subclass that returns, for example, 0.6f gets true without overriding this method. Zero or
	 * any negative opacity counts as no scrim.
	 */
	public boolean hasScrim(final CoordinatorLayout parent, final V child) {
		return this.getScrimOpacity(parent, child) > 0.0f;
	}

	public boolean isDependentView(final CoordinatorLayout parent, final V child, final View dependency) {
		return false;
	}

	public boolean onDependentViewChanged(final CoordinatorLayout parent, final V child, final View dependency) {
		return false;
	}

	public void onDependentViewRemoved(final CoordinatorLayout parent, final V child, final View dependency) {
	}

	/**
	 * False is the neutral default here, and for onLayoutChild below, and nothing is measured or
	 * laid out by the base class.
	 */
	public boolean onMeasureChild(final CoordinatorLayout parent, final V child, final int parentWidthMeasureSpec, final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
		return false;
	}

	public boolean onLayoutChild(final CoordinatorLayout parent, final V child, final int layoutDirection) {
		return false;
	}

	public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final V child, final View directTargetChild, final View target, final int nestedScrollAxes) {
		return false;
	}

	public void onNestedScrollAccepted(final CoordinatorLayout coordinatorLayout, final V child, final View directTargetChild, final View target, final int nestedScrollAxes) {
	}

	public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target) {
	}

	public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
	}

	/**
	 * The default never writes to consumed, so both slots keep whatever the caller put in them.
	 */
	public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target, final int dx, final int dy, final int[] consumed) {
	}

	public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final V child, final View target, final float velocityX, final float velocityY, final boolean consumed) {
		return false;
	}

	public boolean onNestedPreFling(final CoordinatorLayout coordinatorLayout, final V child, final View target, final float velocityX, final float velocityY) {
		return false;
	}

	/**
	 * The same insets object is returned and none of it is used up.
	 */
	public WindowInsetsCompat onApplyWindowInsets(final CoordinatorLayout coordinatorLayout, final V child, final WindowInsetsCompat insets) {
		return insets;
	}

	public boolean onRequestChildRectangleOnScreen(final CoordinatorLayout coordinatorLayout, final V child, final Rect rectangle, final boolean immediate) {
		return false;
	}

	public void onRestoreInstanceState(final CoordinatorLayout parent, final V child, final Parcelable state) {
	}

	/**
	 * EMPTY_STATE stands for no saved state, so the default onRestoreInstanceState has nothing it
	 * needs to read back.
	 */
	public Parcelable onSaveInstanceState(final CoordinatorLayout parent, final V child) {
		return View.BaseSavedState.EMPTY_STATE;
	}

	/**
	 * The default returns false and leaves rect untouched.
	 */
	public boolean getInsetDodgeRect(final CoordinatorLayout parent, final V child, final Rect rect) {
		return false;
	}
	
	/**
	 * There is nothing to release in the base class, which holds no fields.
	 */
	public void detach() {
		
	}
}
