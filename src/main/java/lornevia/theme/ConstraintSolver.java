/*
 * Lays out a container's child widgets, but only when bit 32 of its optimization flags is set. The
 * children are split into groups by walking anchors from widget to widget, merging groups that
 * meet. Each group is then measured along both axes, and a wrap-content container is fixed to the
 * largest group extent. Finally the widgets still marked inGroup are placed. Axis index ori 0
 * means horizontal (anchors 0 and 1) and ori 1 means vertical (anchors 2 and 3). The widget group
 * and inGroup fields, the group stable flag and the container measurementPending flag are shared
 * state across these steps. When grouping fails or the flag is clear, regroupAll puts all children
 * into one group.
 */
package lornevia.theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConstraintSolver {

    public static void measure(ConstraintWidgetContainer container){
        // Any other flag value skips grouping and falls back to a single group holding all
        // children.
        if((container.getOptimizationFlags() & 32) == 32){
            // measurementPending starts true, and resetWidgetState clears it whenever some widget
            // makes its group unstable.
            container.measurementPending = true;
            container.fixedSizeApplied = false;
            container.fixedWidthApplied = false;
            container.fixedHeightApplied = false;
            List<ConstraintWidget> children = container.children;
            List<WidgetGroup> groups = container.groups;

            boolean horizontalWrapContent = container.getHorizontalDimensionBehaviour() == ConstraintSize.WRAP_CONTENT;
            boolean verticalWrapContent = container.getVerticalDimensionBehaviour() == ConstraintSize.WRAP_CONTENT;
            boolean isWrapContent = horizontalWrapContent || verticalWrapContent;
            // Groups from an earlier pass are dropped before rebuilding.
            groups.clear();

            ConstraintWidget widget;
            //1.set up groups
            for (Iterator<ConstraintWidget> iterator = children.iterator(); iterator.hasNext(); widget.reset()) {
                widget = iterator.next();
                widget.group = null;
                widget.dirty = false;
            }
            for (Iterator<ConstraintWidget> iterator1 = children.iterator(); iterator1.hasNext();) {
                widget = iterator1.next();
                // A widget already claimed by an earlier traversal is skipped. A false result
                // happens only in wrap-content mode, and then measuring is abandoned.
                if (widget.group == null && !addWidgetToNewGroup(widget, groups, isWrapContent)) {
                    regroupAll(container);
                    container.measurementPending = false;
                    return;
                }
            }

            //2.measure group
            int horSize = 0;
            int verSize = 0;
            List<WidgetGroup> widgetGroups = groups;
            // Each axis extent is the maximum over the groups. For example, groups 120 and 80 wide
            // with heights 50 and 90 give horSize 120 and verSize 90.
            for (WidgetGroup group : widgetGroups) {
                horSize = Math.max(horSize, measureGroup(group, 0));
                verSize = Math.max(verSize, measureGroup(group, 1));
            }
            // A wrap-content axis is switched to FIXED with the measured size, so the placement
            // below reads the new width or height.
            if(horizontalWrapContent){
                container.setHorizontalDimensionBehaviour(ConstraintSize.FIXED);
                container.setWidth(horSize);
                container.fixedSizeApplied = true;
                container.fixedWidthApplied = true;
                container.fixedWidth = horSize;
            }
            if(verticalWrapContent){
                container.setVerticalDimensionBehaviour(ConstraintSize.FIXED);
                container.setHeight(verSize);
                container.fixedSizeApplied = true;
                container.fixedHeightApplied = true;
                container.fixedHeight = verSize;
            }

            //3.place group widgets
            placeGroups(groups, 0, container.getWidth());
            placeGroups(groups, 1, container.getHeight());
        } else{
            regroupAll(container);
        }
    }

    private static boolean addWidgetToNewGroup(ConstraintWidget widget, List<WidgetGroup> groups, boolean isWrapContent){
        // The group is added before the visit so that later merges can find or remove it. If the
        // visit fails, the caller discards all groups anyway.
        WidgetGroup group = new WidgetGroup(new ArrayList<ConstraintWidget>(), true);
        groups.add(group);
        return visitWidget(widget, group, groups, isWrapContent);
    }

    /**
     * Depth-first walk that adds widget to group, classifies it by axis and follows its anchors to
     * widgets other than the parent. The result is false only when isWrapContent is set and a
     * widget condition makes the group unstable. A null widget, such as an empty helper slot,
     * returns true.
     */
    private static boolean visitWidget(ConstraintWidget widget, WidgetGroup group,
                                       List<WidgetGroup> groups,
                                       boolean isWrapContent){
        boolean result;
        if(widget == null){
            result = true;
        } else{
            widget.needsVisit = false;
            // The parent is cast to a container, so each visited widget must have a
            // ConstraintWidgetContainer parent.
            ConstraintWidgetContainer container = (ConstraintWidgetContainer)widget.getParent();

            //check whether a group was determined for the widget
            if(widget.group == null){
                // inGroup decides whether measureWidget and placeGroups handle this widget, and
                // resetWidgetState turns it back off.
                widget.inGroup = true;
                ((WidgetGroup) (group)).widgets.add(widget);
                widget.group = group;

                if(widget.left.target == null && widget.top.target == null
                        && widget.right.target == null && widget.bottom.target == null
                        && widget.baseline.target == null
                        && widget.center.target == null){
                    //a widget without any anchor makes the group unstable
                    resetWidgetState(container, widget, group);
                    if(isWrapContent){
                        result = false;
                        return result;
                    }
                }

                // When both vertical sides are anchored, wrap-content mode fails the grouping.
                // Otherwise the group becomes unstable only if either target is not the parent.
                if(widget.top.target != null && widget.bottom.target != null){
                    if(container.getVerticalDimensionBehaviour() == ConstraintSize.WRAP_CONTENT){
                    }
                    if(isWrapContent){
                        resetWidgetState(container, widget, group);
                        result = false;
                        return result;
                    }
                    if(widget.top.target.owner != widget.getParent() || widget.bottom.target.owner != widget.getParent()){
                        resetWidgetState(container, widget, group);
                    }
                }
                // The same rule is applied to the horizontal pair.
                if(widget.left.target != null && widget.right.target != null){
                    if(container.getHorizontalDimensionBehaviour() == ConstraintSize.WRAP_CONTENT){
                    }
                    if(isWrapContent){
                        resetWidgetState(container, widget, group);
                        result = false;
                        return result;
                    }
                    if(widget.left.target.owner != widget.getParent() || widget.right.target.owner != widget.getParent()){
                        resetWidgetState(container, widget, group);
                    }
                }

                //a dimension ratio is applied only when exactly one side is a match constraint
                if((widget.getHorizontalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT
                        ^ widget.getVerticalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT)
                        && widget.dimensionRatio != 0.0F){
                    // getRatioSize sets the free dimension from the fixed one before any
                    // measuring.
                    getRatioSize(widget);
                } else if(widget.getHorizontalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT
                        || widget.getVerticalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT){
                    // A match-constraint widget without a usable ratio (both axes match, or the
                    // ratio is zero) makes the group unstable.
                    resetWidgetState(container, widget, group);
                    if(isWrapContent){
                        result = false;
                        return result;
                    }
                }

                //widgets anchored to nothing or only to the parent
                if(
                        (
                                widget.left.target == null && widget.right.target == null
                        ) || (
                                widget.left.target != null && widget.left.target.owner == widget.parent
                                        && widget.right.target == null
                                ) || (
                                widget.right.target != null && widget.right.target.owner == widget.parent
                                        && widget.left.target == null
                        ) || (
                                widget.left.target != null && widget.left.target.owner == widget.parent
                                        && widget.right.target != null && widget.right.target.owner == widget.parent
                        )
                ){

                    // Only widgets without a center target that are neither guidelines nor virtual
                    // helpers are measured and placed horizontally.
                    if(
                            widget.center.target == null
                                && !(widget instanceof GuidelineWidget)
                                && !(widget instanceof VirtualHelper)
                    ){
                        group.horizontalWidgets.add(widget);
                    }
                }
                if(
                        (
                                widget.top.target == null && widget.bottom.target == null
                        ) || (
                                widget.top.target != null && widget.top.target.owner == widget.parent
                                        && widget.bottom.target == null
                        ) || (
                                widget.bottom.target != null && widget.bottom.target.owner == widget.parent
                                        && widget.top.target == null
                        ) || (
                                widget.top.target != null && widget.top.target.owner == widget.parent
                                        && widget.bottom.target != null && widget.bottom.target.owner == widget.parent
                        )
                ){
                    // Vertical membership also requires no baseline target.
                    if(
                            widget.center.target == null
                                    && (widget.baseline.target == null)
                                    && !(widget instanceof  GuidelineWidget)
                                    && !(widget instanceof VirtualHelper)
                    ){
                        group.verticalWidgets.add(widget);
                    }
                }

                // A virtual helper always destabilises the group. Outside wrap-content mode, its
                // referenced widgets are visited into this same group.
                if(widget instanceof VirtualHelper){
                    resetWidgetState(container, widget, group);
                    if(isWrapContent){
                        result = false;
                        return result;
                    }

                    // widgetCount, not the array length, bounds the referenced widgets.
                    for(int i = 0; i < ((VirtualHelper)widget).widgetCount; i ++){
                        if(!visitWidget(((VirtualHelper)widget).widgets[i], group, groups, isWrapContent)){
                            result = false;
                            return result;
                        }
                    }
                }
                //visit all anchors pointing to other widgets
                int count = widget.anchors.length;
                for(int i = 0; i < count; i ++){
                    ConstraintAnchor anchor = widget.anchors[i];
                    // Anchors targeting the parent are not followed, since the parent is not
                    // grouped.
                    if(anchor.target != null && anchor.target.owner != widget.getParent()){
                        if(anchor.type == AnchorType.CENTER){
                            //a centered anchor makes the group unstable
                            resetWidgetState(container, widget, group);
                            if(isWrapContent){
                                result = false;
                                return result;
                            }
                        } else{
                            // Registers the dependency that measureWidget later walks through
                            // getSolver().dependents.
                            resolveAnchor(anchor);
                        }

                        // Revisiting a widget already in this group hits the merge branch with
                        // nothing to merge, which ends cycles.
                        if(!visitWidget(anchor.target.owner, group, groups, isWrapContent)){
                            result = false;
                            return result;
                        }
                    }
                }
            } else{
                //merge widget group
                if(widget.group != group){
                    // The other group's members are absorbed. For example, if A (group G1) anchors
                    // to B in G0, G0's lists are appended to G1 and G0 is removed.
                    group.widgets.addAll(widget.group.widgets);
                    group.horizontalWidgets.addAll(widget.group.horizontalWidgets);
                    group.verticalWidgets.addAll(widget.group.verticalWidgets);
                    // Instability carries over into the merged group.
                    if(!widget.group.stable){
                        group.stable = false;
                    }
                    groups.remove(widget.group);
                    // Every absorbed widget is repointed, so later checks of widget.group see the
                    // surviving group.
                    for(Iterator<ConstraintWidget> iterator = widget.group.widgets.iterator(); iterator.hasNext();
                        iterator.next().group = group);
                }
            }

            result = true;
        }
        return result;
    }

    /**
     * Marks the group unstable, cancels the pending measurement and takes the widget out of
     * measuring and placement.
     */
    private static void resetWidgetState(ConstraintWidgetContainer container, ConstraintWidget widget,
                                         WidgetGroup group){
        group.stable =false;
        container.measurementPending = false;
        widget.inGroup = false;
    }

    /**
     * Returns the largest measured extent among the group's widgets on axis ori and caches it in
     * sizes[ori]. For ori 1 the anchor indices are 2 and 3.
     */
    private static int measureGroup(WidgetGroup group, int ori){
        int groupSize = 0;
        int anchorStart = ori * 2, anchorEnd = anchorStart + 1;

        List<ConstraintWidget> widgets = group.getWidgets(ori);
        int size = widgets.size();
        for(int i = 0; i < size; i ++){
            ConstraintWidget widget = widgets.get(i);

            // The direction flag is false only when the end anchor is set and the start anchor is
            // not. In every other case, including both anchors set, measuring runs from the start
            // side.
            groupSize = Math.max(groupSize, measureWidget(widget, ori,
                    widget.anchors[anchorEnd].target == null || widget.anchors[anchorStart].target != null && widget.anchors[anchorEnd].target != null, 0));
        }
        group.sizes[ori] = groupSize;
        return groupSize;
    }

    /**
     * Returns 0 for widgets not inGroup. Otherwise it walks the dependents of the start, end and,
     * vertically, baseline anchors, passing down the offset reached so far. It returns the
     * farthest signed distance plus this widget's own offset, and it also sets the widget position
     * and frame as a side effect.
     */
    private static int measureWidget(ConstraintWidget widget, int ori, boolean dirFromLeftToRight, int initSize){
        int widgetInitOffset = 0;

        if(widget.inGroup){
            boolean hasBaseline = widget.baseline.target != null && ori == 1;
            int biasDistance, innerStart, innerEnd, innerSize;

            // biasDistance and innerSize split getHeight() at getBiasOffset(), and the start side
            // depends on the direction flag.
            if(dirFromLeftToRight){
                biasDistance = widget.getBiasOffset();
                innerSize = widget.getHeight() - widget.getBiasOffset();

                innerStart = ori * 2;
                innerEnd = innerStart + 1;
            } else{
                biasDistance = widget.getHeight() - widget.getBiasOffset();
                innerSize = widget.getBiasOffset();

                innerEnd = ori * 2;
                innerStart = innerEnd + 1;
            }

            int direction = 1;
            // When only the end anchor is set, start and end swap and direction becomes -1, so
            // distances count backwards.
            if(widget.anchors[innerEnd].target != null && widget.anchors[innerStart].target == null){
                int temp = innerStart;
                innerStart = innerEnd;
                innerEnd = temp;
                direction = -1;
            }
            // A vertical widget with a baseline target is shifted back by biasDistance.
            if(hasBaseline){
                initSize -= biasDistance;
            }

            int maxStartDistance = 0;
            int maxEndDistance = 0;
            int widgetSize = 0;
            // For example, a centered offset of 40 and a start margin of 8 give 48 with direction
            // 1, and 32 with direction -1.
            int currentDistance = getCenteredSize(widget, ori) + widget.anchors[innerStart].getMargin() * direction;
            int startDistance = currentDistance + initSize;
            int endDistance = (ori == 0 ? widget.getWidth() : widget.getHeight()) * direction;

            //traverse from innerStart
            for(ResolutionLink link : widget.anchors[innerStart].getSolver().dependents){
                maxStartDistance = Math.max(maxStartDistance, measureWidget(
                        ((ResolutionNode) link).anchor.owner, ori,
                                dirFromLeftToRight, startDistance));
            }

            //traverse from innerEnd
            for(ResolutionLink link : widget.anchors[innerEnd].getSolver().dependents){
                // End-side dependents start past this widget. For example, a startDistance of 48
                // and a width of 100 give 148.
                maxEndDistance = Math.max(maxEndDistance, measureWidget(
                        ((ResolutionNode) link).anchor.owner, ori,
                                dirFromLeftToRight, endDistance + startDistance));
            }
            if(hasBaseline){
                maxEndDistance += innerSize;
                maxStartDistance -= biasDistance;
            } else{
                // Without a baseline, the end distance also includes the widget's signed length
                // along the axis.
                maxEndDistance += (ori == 0 ? widget.getWidth() : widget.getHeight()) * direction;
            }

            //traverse baseline
            if(ori == 1){
                for(Iterator<ResolutionLink> iterator2 = widget.baseline.getSolver().dependents.iterator(); iterator2.hasNext();){
                    ResolutionNode node2 = (ResolutionNode)iterator2.next();
                    if(direction == 1){
                        widgetSize = Math.max(widgetSize, measureWidget(
                                node2.anchor.owner, ori, dirFromLeftToRight,
                                biasDistance + startDistance
                        ));
                    } else{
                        widgetSize = Math.max(widgetSize, measureWidget(
                                    node2.anchor.owner, ori, dirFromLeftToRight,
                                innerSize * direction + startDistance
                        ));
                    }
                }
                // When others align to this widget's baseline but the widget has no baseline
                // target itself, the baseline offset is added (direction 1) or the inner size is
                // removed (direction -1).
                if(widget.baseline.getSolver().dependents.size() > 0 && !hasBaseline){
                    if(direction == 1){
                        widgetSize += biasDistance;
                    } else{
                        widgetSize -= innerSize;
                    }
                }
            }
            int groupDistance = Math.max(maxStartDistance,
                                    Math.max(maxEndDistance, widgetSize)) + currentDistance;


            // For example, initSize 0, currentDistance 48 and width 100 give a frame of 48..148.
            // With direction -1 and currentDistance 32, the frame is 32..-68, which the swap turns
            // into -68..32.
            int groupFx = initSize + currentDistance;
            int groupFy = groupFx + (ori == 0 ? widget.getWidth() : widget.getHeight()) * direction;
            if(direction == -1){
                int temp = groupFy;
                groupFy = groupFx;
                groupFx = temp;
            }

            if(dirFromLeftToRight){
                widget.setPosition(groupFx, ori);
                widget.setFrame(groupFx, groupFy, ori);
            } else{
                widget.group.updateDimension(widget, ori);
                widget.setPosition(groupFx, ori);
            }

            // Ratio-sized match-constraint widgets update the group dimension after positioning.
            if(widget.getDimensionBehaviour(ori) == ConstraintSize.MATCH_CONSTRAINT
                    && widget.dimensionRatio != 0.0F){
                widget.group.updateDimension(widget, ori);
            }

            // A widget anchored to the parent on both sides also updates the group dimension.
            if(widget.anchors[innerEnd].target != null && widget.anchors[innerStart].target != null){
                ConstraintWidget parent = widget.getParent();
                if(widget.anchors[innerEnd].target.owner == parent
                        && widget.anchors[innerStart].target.owner == parent){
                    widget.group.updateDimension(widget, ori);
                }
            }

            widgetInitOffset = groupDistance;

        }

        return widgetInitOffset;
    }

    /**
     * Adds this anchor's node as a dependency of its target's node. A pair of anchors targeting
     * each other is not registered.
     */
    private static void resolveAnchor(ConstraintAnchor anchor){
        ResolutionNode node = anchor.getSolver();
        if(anchor.target != null && anchor.target.target != anchor){
            anchor.target.getSolver().addDependency(node);
        }
    }

    /**
     * Fallback layout: all children go into one group at index 0.
     */
    private static void regroupAll(ConstraintWidgetContainer container){
        container.groups.clear();
        container.groups.add(0, new WidgetGroup(container.children));
    }

    /**
     * Places, on axis ori, each widget of each group that is still inGroup, using containerSize
     * for far-edge alignment.
     */
    public static void placeGroups(List<WidgetGroup> groups, int ori, int containerSize){
        int size = groups.size();

        for(int i = 0; i < size; i ++){
            WidgetGroup group = groups.get(i);
            for(Iterator<ConstraintWidget> iterator = group.getWidgetsOf(ori).iterator();
                iterator.hasNext();){
                ConstraintWidget widget = (ConstraintWidget)iterator.next();
                if(widget.inGroup){
                    placeWidget(widget, ori, containerSize);
                }
            }
        }
    }

    /**
     * Handles three cases. Both anchors set means a centered position plus the start margin. A
     * ratio-sized match-constraint widget resolves its end node from the start node's value.
     * Anything else is aligned against the far edge of size.
     */
    private static void placeWidget(ConstraintWidget widget, int ori, int size){
        int anchorStart = ori * 2, anchorEnd = anchorStart + 1;

        ConstraintAnchor anchorA = widget.anchors[anchorStart];
        ConstraintAnchor anchorB = widget.anchors[anchorEnd];

        if(anchorA.target != null && anchorB.target != null){
            widget.setPosition(getCenteredSize(widget, ori) + anchorA.getMargin(), ori);
        } else if(
                widget.dimensionRatio != 0.0F && widget.getDimensionBehaviour(ori) == ConstraintSize.MATCH_CONSTRAINT){
            int ratioSize = getRatioSize(widget);
            // The end node is resolved to start value plus ratio size, and state 1 marks it as
            // set.
            int fixedValue = (int)widget.anchors[anchorStart].getSolver().value;
            anchorB.getSolver().source = anchorA.getSolver();
            anchorB.getSolver().value = ratioSize;
            anchorB.getSolver().resolutionState = 1;

            widget.setFrame(fixedValue, fixedValue + ratioSize, ori);
        } else{
            // For example, size 500, length 120 and extra space 20 give a frame of 360..380 and a
            // position of 360.
            int fixedValue = size - widget.getLength(ori);
            int offset = fixedValue - widget.getExtraSpace(ori);
            widget.setFrame(offset, fixedValue, ori);
            widget.setPosition(offset, ori);
        }
    }

    /**
     * Nonzero only when both anchors on the axis target the parent. It returns bias times the free
     * space, truncated: for example, parent 400, margins 10+10, widget 100 and bias 0.5 give 140.
     */
    private static int getCenteredSize(ConstraintWidget widget, int ori){
        int size = 0;
        int anchorStart = ori * 2, anchorEnd = anchorStart + 1;

        ConstraintAnchor anchorA = widget.anchors[anchorStart];
        ConstraintAnchor anchorB = widget.anchors[anchorEnd];

        if(anchorA.target != null && anchorA.target.owner == widget.parent){
            if(anchorB.target != null && anchorB.target.owner == widget.parent){
                int parentSize = widget.parent.getExtraSpace(ori);
                float percent = ori == 0 ?
                        widget.horizontalBias : widget.verticalBias;
                int removeWidget = widget.getExtraSpace(ori);
                int wrap = anchorA.getMargin() + anchorB.getMargin();
                size = (int)(percent * (parentSize - wrap - removeWidget));
            }
        }
        return size;
    }

    /**
     * Sets the match-constraint dimension from the other one and returns it, or returns -1 if
     * neither axis matches. For example, height 100, ratio 1.5 and side 0 give width 150, while
     * another side gives 66.
     */
    private static int getRatioSize(ConstraintWidget widget){
        int ratioSize = -1;

        if(widget.getHorizontalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT){
            if(widget.dimensionRatioSide == 0){
                ratioSize = (int)(widget.getHeight() * widget.dimensionRatio);
            } else{
                ratioSize = (int)(widget.getHeight() / widget.dimensionRatio);
            }
            widget.setWidth(ratioSize);
        } else if(widget.getVerticalDimensionBehaviour() == ConstraintSize.MATCH_CONSTRAINT){
            if(widget.dimensionRatioSide == 1){
                ratioSize = (int)(widget.getWidth() * widget.dimensionRatio);
            } else{
                ratioSize = (int)(widget.getWidth() / widget.dimensionRatio);
            }
            widget.setHeight(ratioSize);
        }
        return ratioSize;
    }
}
