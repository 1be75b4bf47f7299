/*
 * Builds, once when the class loads, a static table that translates ConstraintLayout
 * layout-attribute styleable indices into compact integer codes. Across the 50 entries each code
 * from 1 to 50 appears exactly once. SparseIntArray.get returns 0 for a missing key by default,
 * and no entry maps to 0, so a result of 0 marks an attribute that the table does not cover.
 */
package lornevia.theme;

import android.util.SparseIntArray;

class ConstraintAttributes {
    /**
     * Filled once in the static block below and shared by every reader.
     */
    public static final SparseIntArray attributeMap;

    static {
        // append is cheapest when keys arrive in increasing order; for a key not above the last
        // one it falls back to an ordinary insertion, so the finished table does not depend on the
        // order of these lines.
        attributeMap = new SparseIntArray();
        // Left, right, top and bottom anchors take codes 8 through 15, and baseline to baseline
        // takes 16.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toLeftOf, 8);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintLeft_toRightOf, 9);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintRight_toLeftOf, 10);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintRight_toRightOf, 11);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toTopOf, 12);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintTop_toBottomOf, 13);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toTopOf, 14);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_toBottomOf, 15);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintBaseline_toBaselineOf, 16);
        // The three circle attributes (target, radius and angle) take codes 2 to 4.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintCircle, 2);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintCircleRadius, 3);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintCircleAngle, 4);
        // The two editor absolute-position attributes take the highest codes, 49 and 50.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_editor_absoluteX, 49);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_editor_absoluteY, 50);
        // Guide begin, end and percent take 5 to 7, and the orientation attribute takes 1.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintGuide_begin, 5);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintGuide_end, 6);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintGuide_percent, 7);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_android_orientation, 1);
        // Start and end anchors take 17 to 20, right after the edge anchors.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toEndOf, 17);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintStart_toStartOf, 18);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toStartOf, 19);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintEnd_toEndOf, 20);
        // The goneMargin attributes take 21 to 26 in left, top, right, bottom, start, end order.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginLeft, 21);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginTop, 22);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginRight, 23);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginBottom, 24);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginStart, 25);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_goneMarginEnd, 26);
        // These codes are not contiguous: bias takes 29 and 30, dimension ratio takes 44, weights
        // take 45 and 46, and chain styles take 47 and 48.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_bias, 29);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintVertical_bias, 30);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintDimensionRatio, 44);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_weight, 45);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintVertical_weight, 46);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHorizontal_chainStyle, 47);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintVertical_chainStyle, 48);
        // The constrained width and height flags take 27 and 28, and the width and height default,
        // min, max and percent attributes fill 31 to 38.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constrainedWidth, 27);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constrainedHeight, 28);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintWidth_default, 31);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHeight_default, 32);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintWidth_min, 33);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintWidth_max, 34);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintWidth_percent, 35);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHeight_min, 36);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHeight_max, 37);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintHeight_percent, 38);
        // The creator attributes for the four edges and the baseline take 39 to 43.
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintLeft_creator, 39);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintTop_creator, 40);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintRight_creator, 41);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintBottom_creator, 42);
        attributeMap.append(R.styleable.ConstraintLayout_Layout_layout_constraintBaseline_creator, 43);
	}
}
