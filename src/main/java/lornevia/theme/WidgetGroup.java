package lornevia.theme;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Widgets joined by sibling anchors, measured and placed together. horizontalWidgets and
 * verticalWidgets are where measuring starts on each axis; widgets whose dimension was updated
 * while measuring are placed afterwards.
 */
public class WidgetGroup {
    final List<ConstraintWidget> widgets;
    final List<ConstraintWidget> horizontalWidgets = new ArrayList<ConstraintWidget>();
    final List<ConstraintWidget> verticalWidgets = new ArrayList<ConstraintWidget>();
    final int[] sizes = new int[2];
    boolean stable;
    private final List<Set<ConstraintWidget>> toPlace = new ArrayList<Set<ConstraintWidget>>(2);

    public WidgetGroup(List<ConstraintWidget> widgets, boolean stable) {
        this.widgets = widgets;
        this.stable = stable;
        toPlace.add(new HashSet<ConstraintWidget>());
        toPlace.add(new HashSet<ConstraintWidget>());
    }

    public WidgetGroup(List<ConstraintWidget> widgets) {
        this(widgets, false);
    }

    public List<ConstraintWidget> getWidgets(int orientation) {
        return orientation == 0 ? horizontalWidgets : verticalWidgets;
    }

    public Set<ConstraintWidget> getWidgetsOf(int orientation) {
        return toPlace.get(orientation);
    }

    public void updateDimension(ConstraintWidget widget, int orientation) {
        toPlace.get(orientation).add(widget);
    }
}
