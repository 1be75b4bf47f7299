/*
 * Walks a chain of ConstraintWidgets along one orientation, starting from chainStart. It follows
 * each widget's end anchor to the next widget, but only while that widget's start anchor points
 * back. During the walk it caches visible and match-constraint members, weight totals, and the
 * head and tail. It also rewrites nextInChain and previousInChain on the widgets it visits.
 * ensureComputed runs the walk at most once, and the other fields are only meaningful after that
 * call.
 */
package lornevia.theme;

import java.util.ArrayList;

public class ConstraintChain {
    protected ConstraintWidget chainStart;
    /**
     * Created on demand, so it stays null when no widget passes isMatchConstraintWidget.
     */
    protected ArrayList<ConstraintWidget> matchWidgets;
    protected int matchCount;

    protected ConstraintWidget firstVisibleWidget;
    protected ConstraintWidget lastVisibleWidget;
    protected ConstraintWidget headWidget;
    protected ConstraintWidget tailWidget;
    protected ConstraintWidget firstMatchWidget;
    protected ConstraintWidget lastMatchWidget;
    /**
     * True only when both a weight below zero and one of zero or more were seen among the match
     * widgets.
     */
    protected boolean isWeighted;

    /**
     * Sums only weights above zero.
     */
    protected float totalWeight = 0;
    private int orientation;
    /**
     * Incremented for every visited widget, including those with visibility 8.
     */
    protected int visibleCount;

    protected boolean hasPositiveWeight;
    protected boolean hasNegativeWeight;

    private boolean isRtl = false;
    private boolean computed;

    public ConstraintChain(ConstraintWidget constraintWidget, int orientation, boolean isRtl) {
        this.chainStart = constraintWidget;
        this.orientation = orientation;
        this.isRtl = isRtl;
    }

    /**
     * Stricter than the test inside computeChain: default 2 counts toward matchCount there but is
     * excluded here.
     */
    private static boolean isMatchConstraintWidget(ConstraintWidget widget,
                                                   int orientation) {
        return widget.getVisibility() != 8
                && widget.dimensionBehaviors[orientation] == ConstraintSize.MATCH_CONSTRAINT
                && (widget.matchConstraintDefaults[orientation] == 0
                || widget.matchConstraintDefaults[orientation] == 3);
    }

    private void computeChain() {
        // Start anchor index for this orientation; the end anchor is the next index, so
        // orientation 1 uses anchors 2 and 3.
        int chainIndex = orientation * 2;
        ConstraintWidget start = this.chainStart;
        ConstraintWidget current = start;
        ConstraintWidget next = null;
        ConstraintWidget trueLast = start;
        boolean done = false;
        while (!done) {
            visibleCount++;
            // Links are cleared on arrival, then rebuilt as the walk goes on.
            current.nextInChain[orientation] = null;
            current.previousInChain[orientation] = null;
            if (current.getVisibility() != 8) {
                if (firstVisibleWidget == null) {
                    firstVisibleWidget = current;
                }
                lastVisibleWidget = current;
                if (current.dimensionBehaviors[orientation]
                        == ConstraintSize.MATCH_CONSTRAINT
                        && (current.matchConstraintDefaults[orientation] == 0
                        || current.matchConstraintDefaults[orientation] == 3
                        || current.matchConstraintDefaults[orientation] == 2)) {

                    matchCount++;
                    float weight = current.weights[orientation];
                    // For weights 2, -1 and 0, totalWeight is 2. Both flags below end up true,
                    // because zero falls into the positive branch.
                    if (weight > 0) {
                        totalWeight += current.weights[orientation];
                    }

                    if (isMatchConstraintWidget(current, orientation)) {
                        if (weight < 0) {
                            hasNegativeWeight = true;
                        } else {
                            hasPositiveWeight = true;
                        }
                        if (matchWidgets == null) {
                            matchWidgets = new ArrayList<ConstraintWidget>();
                        }
                        matchWidgets.add(current);
                    }

                    if (firstMatchWidget == null) {
                        firstMatchWidget = current;
                    }
                    // The previous match widget's previousInChain is set to the current one, so
                    // match widgets are linked in visiting order.
                    if (lastMatchWidget != null) {
                        lastMatchWidget.previousInChain[orientation] = current;
                    }
                    lastMatchWidget = current;
                }
            }
            // Links the prior visited widget to this one, so widgets with visibility 8 stay in the
            // nextInChain sequence.
            if (trueLast != current) {
                trueLast.nextInChain[orientation] = current;
            }
            final ConstraintAnchor current_end = current.anchors[chainIndex + 1].target;
            if (current_end != null) {
                next = current_end.owner;
                // The chain continues only when the next widget's start anchor targets the current
                // widget; a one-way connection ends the walk.
                if (next.anchors[chainIndex].target == null
                        || next.anchors[chainIndex].target.owner != current) {
                    next = null;
                }
            } else {
                next = null;
            }
            if (next != null) {
                trueLast = current;
                current = next;
            } else {
                done = true;
            }
        }
        // The last widget reached becomes the tail.
        tailWidget = current;

        // For horizontal chains in RTL the tail serves as the head.
        if (orientation == 0 && isRtl) {
            headWidget = tailWidget;
        } else {
            headWidget = chainStart;
        }
        isWeighted = hasPositiveWeight && hasNegativeWeight;
    }

    /**
     * Counters are never reset, so this flag is what keeps them from accumulating. Later widget
     * changes are not reflected after the first call.
     */
    public void ensureComputed() {
        if (computed == false) {
            computeChain();
        }
        computed = true;
    }
}
