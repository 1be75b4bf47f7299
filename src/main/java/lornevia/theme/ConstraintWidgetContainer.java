package lornevia.theme;

import java.util.ArrayList;
import java.util.List;

/**
 * The root widget: holds the children, their groups and chains, and the optimization flags.
 */
public class ConstraintWidgetContainer extends ConstraintWidget {
    final List<ConstraintWidget> children = new ArrayList<ConstraintWidget>();
    final List<WidgetGroup> groups = new ArrayList<WidgetGroup>();
    ConstraintChain[] horizontalChains = new ConstraintChain[4];
    ConstraintChain[] verticalChains = new ConstraintChain[4];
    int horizontalChainCount;
    int verticalChainCount;
    int optimizationFlags;

    boolean measurementPending;
    boolean fixedSizeApplied;
    boolean fixedWidthApplied;
    boolean fixedHeightApplied;
    int fixedWidth;
    int fixedHeight;

    public int getOptimizationFlags() {
        return optimizationFlags;
    }

    public boolean hasFlag(int flag) {
        return (optimizationFlags & flag) == flag;
    }
}
