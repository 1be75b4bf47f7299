/*
 * Layout params that carry view-transform values parsed from XML attributes. The attribute
 * constructor lets the base class read its attributes first, then walks the ConstraintSet
 * attributes that are set and overwrites the matching fields. The size constructor keeps every
 * default.
 */
package lornevia.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Layout params that also read the transform attributes (alpha, elevation,
 * rotation, scale, pivot, translation) of the ConstraintSet styleable.
 */
public class TransformLayoutParams extends BaseLayoutParams {
	/**
	 * Alpha and both scales default to 1 (opaque, unscaled); every other transform defaults to 0.
	 */
	public float alpha = 1;
	public float elevation;
	public float rotation;
	public float rotationX;
	public float rotationY;
	public float scaleX = 1;
	public float scaleY = 1;
	public float pivotX;
	public float pivotY;
	public float translationX;
	public float translationY;
	public float translationZ;

	/**
	 * Set only when XML supplies an elevation, so a caller can tell an explicit 0 from no value.
	 */
	public boolean hasElevation = false;

	public TransformLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ConstraintSet);
		int n = array.getIndexCount();
		// getIndexCount and getIndex cover only the attributes present in attrs, so absent ones
		// keep their defaults.
		for (int i = 0; i < n; i++) {
			int attr = array.getIndex(i);
			if (attr == R.styleable.ConstraintSet_android_alpha) {
				alpha = array.getFloat(attr, alpha);
			} else if (attr == R.styleable.ConstraintSet_android_elevation) {
				// getDimension converts dimension attributes to pixels, so "4dp" at density 2.0
				// becomes 8.0. Alpha, rotation and scale are read as plain floats.
				elevation = array.getDimension(attr, elevation);
				hasElevation = true;
			} else if (attr == R.styleable.ConstraintSet_android_rotationX) {
				rotationX = array.getFloat(attr, rotationX);
			} else if (attr == R.styleable.ConstraintSet_android_rotationY) {
				rotationY = array.getFloat(attr, rotationY);
			} else if (attr == R.styleable.ConstraintSet_android_rotation) {
				rotation = array.getFloat(attr, rotation);
			} else if (attr == R.styleable.ConstraintSet_android_scaleX) {
				scaleX = array.getFloat(attr, scaleX);
			} else if (attr == R.styleable.ConstraintSet_android_scaleY) {
				scaleY = array.getFloat(attr, scaleY);
			} else if (attr == R.styleable.ConstraintSet_android_transformPivotX) {
				pivotX = array.getDimension(attr, pivotX);
			} else if (attr == R.styleable.ConstraintSet_android_transformPivotY) {
				pivotY = array.getDimension(attr, pivotY);
			} else if (attr == R.styleable.ConstraintSet_android_translationX) {
				translationX = array.getDimension(attr, translationX);
			} else if (attr == R.styleable.ConstraintSet_android_translationY) {
				translationY = array.getDimension(attr, translationY);
			} else if (attr == R.styleable.ConstraintSet_android_translationZ) {
				translationZ = array.getDimension(attr, translationZ);
			}
		}
		// The TypedArray must be recycled after reading and is not touched afterwards.
		array.recycle();
	}

	public TransformLayoutParams(int width, int height) {
		// Leaves every transform at its default and hasElevation false.
		super(width, height);
	}
}
