/*
 * Turns the widget chains of a constraint container into rows of a linear system, one axis at a
 * time. applyChain picks the horizontal or vertical chain list. For each chain it either lets
 * ChainOptimizer handle it or falls back to applyChainElement. applyChainElement links
 * neighbouring widgets, sizes match-constraint widgets by weight, and then places the visible
 * widgets according to the head widget's chain style (0, 1 or 2) and bias. Anchors are indexed so
 * that [offset] is a widget's start side and [offset + 1] its end side on the chosen axis.
 */
package lornevia.theme;

import java.util.ArrayList;

class ChainLayoutHelper {

    /**
     * Type 0 selects horizontal chains with anchor offset 0, and any other type selects vertical
     * chains with offset 2. Only the first horizontalChainCount or verticalChainCount entries of
     * the chain array are read.
     */
    static void applyChain(
        ConstraintWidgetContainer container, LinearSystem system, int type) {
        final ConstraintChain[] handlerChains;
        final int i;
        int j;

        int offset = 0;
        if (type == 0) {
            offset = 0;
            i = container.horizontalChainCount;
            handlerChains = container.horizontalChains;
        }
        else {
            offset = 2;
            i = container.verticalChainCount;
            handlerChains = container.verticalChains;
        }

        for (j = 0; j < i; j++) {
            final ConstraintChain chain = handlerChains[j];
            chain.ensureComputed();
            // Without container flag 4, every chain goes straight to applyChainElement. With it,
            // ChainOptimizer is tried first, and applyChainElement runs only when optimize returns
            // false, so no chain is given both treatments.
            if (!container.hasFlag(4)) {
                applyChainElement(container, system, type, offset, chain);
            }
            else if (!ChainOptimizer.optimize(container, system, type, offset, chain)) {
                applyChainElement(container, system, type, offset, chain);
            }
        }
    }

    /**
     * j2 is the anchor offset chosen by applyChain (0 or 2). Rows are added in stages: links
     * between consecutive widgets, wrap-content bounds, weight ratios between match-constraint
     * widgets, and then placement by chain style.
     */
    static void applyChainElement(
        ConstraintWidgetContainer container, LinearSystem system, int type, int j2,
        ConstraintChain chain) {
        final ConstraintWidget begin = chain.chainStart;
        final ConstraintWidget widget = chain.tailWidget;
        final ConstraintWidget widget2 = chain.firstVisibleWidget;
        final ConstraintWidget lastVisibleWidget = chain.lastVisibleWidget;
        final ConstraintWidget widget3 = chain.headWidget;
        final float totalWeight = chain.totalWeight;
        final ConstraintWidget firstMatchWidget = chain.firstMatchWidget;
        final ConstraintWidget lastMatchWidget = chain.lastMatchWidget;
        // True when the container wraps its content on this axis; the chain then also bounds the
        // container's start and end by its widgets.
        final boolean b = container.dimensionBehaviors[type] == ConstraintSize.WRAP_CONTENT;

        final boolean b2;
        final boolean b3;
        final boolean b4;
        // Style and bias are read only from the head widget; other widgets' style fields are not
        // consulted here.
        if (type == 0) {
            b2 = widget3.horizontalChainStyle == 0;
            b3 = widget3.horizontalChainStyle == 1;
            b4 = widget3.horizontalChainStyle == 2;
        }
        else {
            b2 = widget3.verticalChainStyle == 0;
            b3 = widget3.verticalChainStyle == 1;
            b4 = widget3.verticalChainStyle == 2;
        }
        boolean b5 = false;
        ConstraintWidget begin2 = begin;
        // Walk the chain from its first widget and connect each widget to its predecessor
        while (!b5) {
            final ConstraintAnchor constraintAnchor = begin2.anchors[j2];
            // Link strength is 4 by default and 1 when wrapping or in style 2. Style 2 links after
            // the first visible widget get 6. For example, in style 2 without wrapping, the third
            // widget's equality is at strength 6, tying its gap to the margin, while the chain
            // start's link gets strength 1.
            int strength = 4;
            if (b || b4) {
                strength = 1;
            }
            // Both facing margins are summed, except at the chain start, which uses only its own.
            // For example, a start margin of 8 facing a predecessor end margin of 4 gives a gap of
            // 12.
            int margin = constraintAnchor.getMargin();
            if (constraintAnchor.target != null && begin2 != begin) {
                margin += constraintAnchor.target.getMargin();
            }
            if (b4 && begin2 != begin && begin2 != widget2) {
                strength = 6;
            }
            else if (b2 && b) {
                strength = 4;
            }
            if (constraintAnchor.target != null) {
                // The first visible widget's link is a greater-than at strength 5 and the others at
                // 6, so the gap never drops below the margin. Every link also gets an equality.
                if (begin2 == widget2) {
                    system.addGreaterThan(constraintAnchor.connection, constraintAnchor.target.connection, margin, 5);
                }
                else {
                    system.addGreaterThan(constraintAnchor.connection, constraintAnchor.target.connection, margin, 6);
                }
                system.addEquality(constraintAnchor.connection, constraintAnchor.target.connection, margin, strength);
            }
            // When wrapping, a visible match-constraint widget prefers zero size at strength 5,
            // and every widget's start is kept at or after the container's start at strength 6.
            if (b) {
                if (begin2.getVisibility() != 8 && begin2.dimensionBehaviors[type] == ConstraintSize.MATCH_CONSTRAINT) {
                    system.addEquality(begin2.anchors[j2 + 1].connection, begin2.anchors[j2].connection, 0, 5);
                }
                system.addGreaterThan(begin2.anchors[j2].connection, container.anchors[j2].connection, 0, 6);
            }
            // The walk moves to the next widget only when that widget's start anchor points back
            // at the current one, so a one-way link ends the chain. On the last widget b5 is set
            // and begin2 stays on it.
            final ConstraintAnchor target = begin2.anchors[j2 + 1].target;
            ConstraintWidget next;
            if (target != null) {
                next = target.owner;
                if (next.anchors[j2].target == null || next.anchors[j2].target.owner != begin2) {
                    next = null;
                }
            }
            else {
                next = null;
            }
            if (next == null) {
                b5 = true;
                next = begin2;
            }
            begin2 = next;
        }
        // Keeps the last visible widget's end, less its end margin, at or before the target of the
        // tail's end anchor, at strength 5.
        if (lastVisibleWidget != null && widget.anchors[j2 + 1].target != null) {
            final ConstraintAnchor constraintAnchor2 = lastVisibleWidget.anchors[j2 + 1];
            system.addLowerThan(constraintAnchor2.connection, widget.anchors[j2 + 1].target.connection, -constraintAnchor2.getMargin(), 5);
        }
        // When wrapping, the container's end equals the tail's end plus its end margin at strength
        // 6, so the container is sized to hold the chain.
        if (b) {
            system.addEquality(container.anchors[j2 + 1].connection, widget.anchors[j2 + 1].connection, widget.anchors[j2 + 1].getMargin(), 6);
        }
        // Ratios need at least two match-constraint widgets, since a single one has nothing to be
        // compared with.
        final ArrayList<ConstraintWidget> matchWidgets = chain.matchWidgets;
        if (matchWidgets != null) {
            final int size = matchWidgets.size();
            if (size > 1) {
                ConstraintWidget prev = null;
                float weight = 0.0f;
                float n2;
                // n2 is the total passed to every applyRatio call: the match count for a weighted
                // chain without negative weights, otherwise totalWeight.
                if (chain.isWeighted && !chain.hasNegativeWeight) {
                    n2 = chain.matchCount;
                }
                else {
                    n2 = totalWeight;
                }
                for (int k = 0; k < size; ++k) {
                    final ConstraintWidget constraintWidget = matchWidgets.get(k);
                    // A negative weight in a chain flagged hasNegativeWeight gives the widget only
                    // end >= start at strength 4 and leaves it out of the ratio pairing. Otherwise
                    // the widget counts as weight 1.
                    float n3 = constraintWidget.weights[type];
                    if (n3 < 0.0f) {
                        if (chain.hasNegativeWeight) {
                            system.addGreaterThan(constraintWidget.anchors[j2 + 1].connection, constraintWidget.anchors[j2].connection, 0, 4);
                            continue;
                        }
                        n3 = 1.0f;
                    }
                    // Weight 0 leaves the widget out of the ratios, bounded only by a non-negative
                    // size at strength 6. prev and weight stay on the last weighted widget.
                    if (n3 == 0.0f) {
                        system.addGreaterThan(constraintWidget.anchors[j2 + 1].connection, constraintWidget.anchors[j2].connection, 0, 6);
                        continue;
                    }
                    // Each weighted widget is paired with the previous weighted one, so n weighted
                    // widgets give n - 1 rows. For weights 1, 0 and 2, one row ties the first and
                    // third widgets using weights 1 and 2, and the middle widget is skipped.
                    if (prev != null) {
                        final ItemState value = prev.anchors[j2].connection;
                        final ItemState value1 = prev.anchors[j2 + 1].connection;
                        final ItemState value2 = constraintWidget.anchors[j2].connection;
                        final ItemState value3 = constraintWidget.anchors[j2 + 1].connection;
                        final ArrayRow row = system.createRow();
                        row.applyRatio(weight, n2, n3, value, value1, value2, value3);
                        system.addRow(row);
                    }
                    weight = n3;
                    prev = constraintWidget;
                }
            }
        }
        // A single visible widget, or any style 2 chain, is placed as one block between the chain
        // start's start target and the tail's end target, using the head widget's bias at strength
        // 5. Because a single visible widget is caught here, bias applies to it in every style,
        // and the style 0 and 1 branches below are skipped. No row is added unless both end
        // targets exist.
        if (widget2 != null && (widget2 == lastVisibleWidget || b4)) {
            final ConstraintAnchor constraintAnchor3 = begin.anchors[j2];
            final ConstraintAnchor constraintAnchor4 = widget.anchors[j2 + 1];
            ItemState solverVariable2 = null;
            if (begin.anchors[j2].target != null) {
                solverVariable2 = begin.anchors[j2].target.connection;
            }
            ItemState connection = null;
            if (widget.anchors[j2 + 1].target != null) {
                connection = widget.anchors[j2 + 1].target.connection;
            }
            ConstraintAnchor constraintAnchor5 = constraintAnchor3;
            ConstraintAnchor constraintAnchor6 = constraintAnchor4;
            if (widget2 == lastVisibleWidget) {
                constraintAnchor5 = widget2.anchors[j2];
                constraintAnchor6 = widget2.anchors[j2 + 1];
            }
            if (solverVariable2 != null && connection != null) {
                float horizontalBias;
                if (type == 0) {
                    horizontalBias = widget3.horizontalBias;
                }
                else {
                    horizontalBias = widget3.verticalBias;
                }
                final int margin = constraintAnchor5.getMargin();
                final int margin1 = constraintAnchor6.getMargin();
                system.addCentering(constraintAnchor5.connection, solverVariable2, margin, horizontalBias, connection, constraintAnchor6.connection, margin1, 5);
            }
        }
        else if (b2 && widget2 != null) {
            // Style 0 centres each visible widget at 0.5 between its neighbours, which leaves
            // equal gaps around every widget. When every visible widget is match-constraint, these
            // rows are raised from strength 4 to 6.
            final boolean b7 = chain.matchCount > 0 && chain.visibleCount == chain.matchCount;
            ConstraintWidget prev2 = widget2;
            ConstraintWidget constraintWidget3;
            for (ConstraintWidget begin3 = widget2; begin3 != null; begin3 = constraintWidget3) {
                for (constraintWidget3 = begin3.nextInChain[type]; constraintWidget3 != null && constraintWidget3.getVisibility() == 8; constraintWidget3 = constraintWidget3.nextInChain[type]) {}
                // Widgets with visibility 8 are stepped over when finding the next visible one.
                // The last visible widget's right side is the target of the tail's end anchor.
                if (constraintWidget3 != null || begin3 == lastVisibleWidget) {
                    final ConstraintAnchor constraintAnchor7 = begin3.anchors[j2];
                    final ItemState connection2 = constraintAnchor7.connection;
                    ItemState connection3;
                    if (constraintAnchor7.target != null) {
                        connection3 = constraintAnchor7.target.connection;
                    }
                    else {
                        connection3 = null;
                    }
                    // The left side is the previous visible widget's end. For the first visible
                    // widget, it is the target of the chain start's start anchor.
                    if (prev2 != begin3) {
                        connection3 = prev2.anchors[j2 + 1].connection;
                    }
                    else if (begin3 == widget2 && prev2 == begin3) {
                        connection3 = begin.anchors[j2].target != null ? begin.anchors[j2].target.connection : null;
                    }
                    ItemState solverVariableValue = null;
                    int margin4 = constraintAnchor7.getMargin();
                    int margin5 = begin3.anchors[j2 + 1].getMargin();
                    ConstraintAnchor target2;
                    ItemState connection4;
                    if (constraintWidget3 != null) {
                        target2 = constraintWidget3.anchors[j2];
                        solverVariableValue = target2.connection;
                        connection4 = begin3.anchors[j2 + 1].connection;
                    }
                    else {
                        target2 = widget.anchors[j2 + 1].target;
                        if (target2 != null) {
                            solverVariableValue = target2.connection;
                        }
                        connection4 = begin3.anchors[j2 + 1].connection;
                    }
                    if (target2 != null) {
                        margin5 += target2.getMargin();
                    }
                    // prev2 starts as the first visible widget itself, so on the first pass this
                    // adds that widget's own end margin, and the reset below removes it. For
                    // example, a start margin of 8 and an end margin of 4 give 12 here and 8 after
                    // the reset.
                    if (prev2 != null) {
                        margin4 += prev2.anchors[j2 + 1].getMargin();
                    }
                    if (connection2 != null && connection3 != null && solverVariableValue != null && connection4 != null) {
                        if (begin3 == widget2) {
                            margin4 = widget2.anchors[j2].getMargin();
                        }
                        // At the outer ends only the widget's own margin counts, because there is
                        // no neighbouring margin to add.
                        if (begin3 == lastVisibleWidget) {
                            margin5 = lastVisibleWidget.anchors[j2 + 1].getMargin();
                        }
                        int strength = 4;
                        if (b7) {
                            strength = 6;
                        }
                        system.addCentering(connection2, connection3, margin4, 0.5f, solverVariableValue, connection4, margin5, strength);
                    }
                }
                prev2 = begin3.getVisibility() != 8 ? begin3 : prev2;
            }
        }
        else if (b3 && widget2 != null) {
            // Style 1 centres at 0.5 only the widgets strictly between the first and last visible
            // ones. The first and last visible widgets are bounded after the loop against the
            // chain's end targets.
            final boolean b7 = chain.matchCount > 0 && chain.visibleCount == chain.matchCount;
            ConstraintWidget prev2 = widget2;
            ConstraintWidget widget4;
            for (ConstraintWidget begin3 = widget2; begin3 != null; begin3 = widget4) {
                for (widget4 = begin3.nextInChain[type]; widget4 != null && widget4.getVisibility() == 8; widget4 = widget4.nextInChain[type]) {}
                if (begin3 != widget2 && begin3 != lastVisibleWidget && widget4 != null) {
                    // A widget just before the last visible one is centred against the target of
                    // its own end anchor, not against the last widget's start.
                    if (widget4 == lastVisibleWidget) {
                        widget4 = null;
                    }
                    final ConstraintAnchor constraintAnchor8 = begin3.anchors[j2];
                    final ItemState connection7 = constraintAnchor8.connection;
                    if (constraintAnchor8.target != null) {
                        final ItemState targetConnection = constraintAnchor8.target.connection;
                    }
                    final ItemState connection8 = prev2.anchors[j2 + 1].connection;
                    ItemState connection9 = null;
                    int margin6 = constraintAnchor8.getMargin();
                    int margin7 = begin3.anchors[j2 + 1].getMargin();
                    ItemState connection10;
                    ConstraintAnchor constraintAnchor9;
                    if (widget4 != null) {
                        constraintAnchor9 = widget4.anchors[j2];
                        connection9 = constraintAnchor9.connection;
                        connection10 = constraintAnchor9.target != null ? constraintAnchor9.target.connection : null;
                    }
                    else {
                        constraintAnchor9 = begin3.anchors[j2 + 1].target;
                        if (constraintAnchor9 != null) {
                            connection9 = constraintAnchor9.connection;
                        }
                        connection10 = begin3.anchors[j2 + 1].connection;
                    }
                    if (constraintAnchor9 != null) {
                        margin7 += constraintAnchor9.getMargin();
                    }
                    if (prev2 != null) {
                        margin6 += prev2.anchors[j2 + 1].getMargin();
                    }
                    int strength = 4;
                    if (b7) {
                        strength = 6;
                    }
                    if (connection7 != null && connection8 != null && connection9 != null && connection10 != null) {
                        system.addCentering(connection7, connection8, margin6, 0.5f, connection9, connection10, margin7, strength);
                    }
                }
                prev2 = begin3.getVisibility() != 8 ? begin3 : prev2;
            }
            // With several visible widgets, the first one's start is kept at or after the chain
            // start's target, and the last one's end at or before the tail's end target, both at
            // strength 5.
            final ConstraintAnchor constraintAnchor10 = widget2.anchors[j2];
            final ConstraintAnchor constraintAnchor11 = begin.anchors[j2].target;
            final ConstraintAnchor constraintAnchor12 = lastVisibleWidget.anchors[j2 + 1];
            final ConstraintAnchor constraintAnchor13 = widget.anchors[j2 + 1].target;
            if (constraintAnchor11 != null) {
                if (widget2 != lastVisibleWidget) {
                    system.addGreaterThan(constraintAnchor10.connection, constraintAnchor11.connection, constraintAnchor10.getMargin(), 5);
                }
                else if (constraintAnchor13 != null) {
                    system.addCentering(constraintAnchor10.connection, constraintAnchor11.connection, constraintAnchor10.getMargin(), 0.5f, constraintAnchor12.connection, constraintAnchor13.connection, constraintAnchor12.getMargin(), 5);
                }
            }
            if (constraintAnchor13 != null && widget2 != lastVisibleWidget) {
                system.addLowerThan(constraintAnchor12.connection, constraintAnchor13.connection, -constraintAnchor12.getMargin(), 5);
            }
        }
        // For styles 0 and 1 with several visible widgets, the outer sides of the visible block
        // are also centred at 0.5 between the chain's end targets.
        if ((b2 || b3) && widget2 != null && widget2 != lastVisibleWidget) {
            ConstraintAnchor constraintAnchor14 = widget2.anchors[j2];
            ConstraintAnchor constraintAnchor15 = lastVisibleWidget.anchors[j2 + 1];
            ItemState connection11 = null;
            if (constraintAnchor14.target != null) {
                connection11 = constraintAnchor14.target.connection;
            }
            ItemState connection13 = null;
            if (constraintAnchor15.target != null) {
                connection13 = constraintAnchor15.target.connection;
            }
            // When the tail is not the last visible widget, the right target comes from the tail's
            // end anchor instead of the last visible widget's.
            if (widget != lastVisibleWidget) {
                final ConstraintAnchor constraintAnchor16 = widget.anchors[j2 + 1];
                if (constraintAnchor16.target != null) {
                    connection13 = constraintAnchor16.target.connection;
                }
                else {
                    connection13 = null;
                }
            }
            if (widget2 == lastVisibleWidget) {
                constraintAnchor14 = widget2.anchors[j2];
                constraintAnchor15 = widget2.anchors[j2 + 1];
            }
            if (connection11 != null && connection13 != null) {
                final int margin9 = constraintAnchor14.getMargin();
                final ConstraintWidget constraintWidget2;
                if (lastVisibleWidget == null) {
                    constraintWidget2 = widget;
                }
                else {
                    constraintWidget2 = lastVisibleWidget;
                }
                // The end margin is still taken from the last visible widget, even when the target
                // comes from the tail.
                final int margin10 = constraintWidget2.anchors[j2 + 1].getMargin();
                system.addCentering(constraintAnchor14.connection, connection11, margin9, 0.5f, connection13, constraintAnchor15.connection, margin10, 5);
            }
        }
    }
}
