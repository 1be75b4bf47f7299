package lornevia.theme;

/**
 * A widget that only references others (a barrier or group), holding widgetCount of them.
 */
public class VirtualHelper extends ConstraintWidget {
    ConstraintWidget[] widgets = new ConstraintWidget[4];
    int widgetCount;
}
