package lornevia.theme;

/**
 * A rectangle laid out by the constraint solver: its anchors, its size behaviour and its frame on
 * each axis (orientation 0 is horizontal, 1 vertical).
 */
public class ConstraintWidget {
    ConstraintWidget parent;
    WidgetGroup group;
    boolean dirty;
    boolean needsVisit;
    boolean inGroup;

    final ConstraintAnchor left = new ConstraintAnchor(this, AnchorType.LEFT);
    final ConstraintAnchor top = new ConstraintAnchor(this, AnchorType.TOP);
    final ConstraintAnchor right = new ConstraintAnchor(this, AnchorType.RIGHT);
    final ConstraintAnchor bottom = new ConstraintAnchor(this, AnchorType.BOTTOM);
    final ConstraintAnchor baseline = new ConstraintAnchor(this, AnchorType.BASELINE);
    final ConstraintAnchor center = new ConstraintAnchor(this, AnchorType.CENTER);
    /**
     * Indexed by orientation * 2 for the leading and orientation * 2 + 1 for the trailing anchor.
     */
    final ConstraintAnchor[] anchors = {left, right, top, bottom, baseline, center};

    final ConstraintSize[] dimensionBehaviors = {ConstraintSize.FIXED, ConstraintSize.FIXED};
    final int[] matchConstraintDefaults = new int[2];
    final float[] weights = {-1, -1};
    final ConstraintWidget[] nextInChain = new ConstraintWidget[2];
    final ConstraintWidget[] previousInChain = new ConstraintWidget[2];
    float dimensionRatio;
    int dimensionRatioSide = -1;
    float horizontalBias = 0.5f;
    float verticalBias = 0.5f;
    int horizontalChainStyle;
    int verticalChainStyle;

    int x;
    int y;
    int width;
    int height;
    int baselineDistance;
    int visibility;

    /**
     * Forgets the position and the resolution of the anchors, keeping size and connections.
     */
    public void reset() {
        for (ConstraintAnchor anchor : anchors) {
            anchor.getSolver().dependents.clear();
            anchor.getSolver().resolutionState = 0;
            anchor.getSolver().source = null;
            anchor.getSolver().value = 0;
        }
        x = 0;
        y = 0;
    }

    public ConstraintWidget getParent() {
        return parent;
    }

    public ConstraintSize getHorizontalDimensionBehaviour() {
        return dimensionBehaviors[0];
    }

    public ConstraintSize getVerticalDimensionBehaviour() {
        return dimensionBehaviors[1];
    }

    public ConstraintSize getDimensionBehaviour(int orientation) {
        return dimensionBehaviors[orientation];
    }

    public void setHorizontalDimensionBehaviour(ConstraintSize behaviour) {
        dimensionBehaviors[0] = behaviour;
    }

    public void setVerticalDimensionBehaviour(ConstraintSize behaviour) {
        dimensionBehaviors[1] = behaviour;
    }

    /**
     * Distance from the top to the baseline.
     */
    public int getBiasOffset() {
        return baselineDistance;
    }

    public int getWidth() {
        return visibility == 8 ? 0 : width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return visibility == 8 ? 0 : height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets start and size on one axis from the start and end positions.
     */
    public void setFrame(int start, int end, int orientation) {
        if (orientation == 0) {
            x = start;
            width = end - start;
        } else {
            y = start;
            height = end - start;
        }
    }

    /**
     * Moves the widget on one axis, keeping its size.
     */
    public void setPosition(int position, int orientation) {
        if (orientation == 0) {
            x = position;
        } else {
            y = position;
        }
    }

    /**
     * The distance kept from the far edge of the parent on one axis: the trailing margin.
     */
    public int getLength(int orientation) {
        return anchors[orientation * 2 + 1].getMargin();
    }

    /**
     * The size on one axis.
     */
    public int getExtraSpace(int orientation) {
        return orientation == 0 ? getWidth() : getHeight();
    }

    public int getVisibility() {
        return visibility;
    }
}
