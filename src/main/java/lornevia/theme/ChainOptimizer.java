package lornevia.theme;

/**
 * Places a chain directly, without solver rows, when that is possible: no widget of the chain
 * matches constraints and both ends of the chain point at anchors already resolved.
 */
class ChainOptimizer {

    private static float position(ResolutionNode node) {
        return node.value + (node.source != null ? position(node.source) : 0);
    }

    /**
     * Returns false, changing nothing, when the chain cannot be placed directly.
     */
    static boolean optimize(ConstraintWidgetContainer container, LinearSystem system, int orientation,
            int offset, ConstraintChain chain) {
        ConstraintAnchor begin = chain.chainStart.anchors[offset].target;
        ConstraintAnchor end = chain.tailWidget.anchors[offset + 1].target;
        if (chain.matchCount > 0 || begin == null || end == null
                || begin.getSolver().resolutionState != 1 || end.getSolver().resolutionState != 1) {
            return false;
        }
        int style = orientation == 0 ? chain.headWidget.horizontalChainStyle : chain.headWidget.verticalChainStyle;
        float bias = orientation == 0 ? chain.headWidget.horizontalBias : chain.headWidget.verticalBias;
        float used = 0;
        int visible = 0;
        for (ConstraintWidget w = chain.chainStart; w != null; w = w.nextInChain[orientation]) {
            if (w.getVisibility() != 8) {
                used += w.getExtraSpace(orientation) + w.anchors[offset].getMargin()
                        + w.anchors[offset + 1].getMargin();
                visible++;
            }
        }
        float start = position(begin.getSolver());
        float space = position(end.getSolver()) - start - used;
        float gap;
        float pos;
        if (style == 2 || visible == 1) {
            // packed (or a single widget): the block sits at bias within the free space
            gap = 0;
            pos = start + space * bias;
        } else if (style == 1) {
            // spread inside: the ends touch, the gaps between widgets are equal
            gap = space / (visible - 1);
            pos = start;
        } else {
            // spread: equal gaps before, between and after
            gap = space / (visible + 1);
            pos = start + gap;
        }
        for (ConstraintWidget w = chain.chainStart; w != null; w = w.nextInChain[orientation]) {
            if (w.getVisibility() == 8) {
                continue;
            }
            int leading = Math.round(pos + w.anchors[offset].getMargin());
            int size = w.getExtraSpace(orientation);
            w.setFrame(leading, leading + size, orientation);
            ResolutionNode node = w.anchors[offset].getSolver();
            node.source = null;
            node.value = leading;
            node.resolutionState = 1;
            pos = leading + size + w.anchors[offset + 1].getMargin() + gap;
        }
        return true;
    }
}
