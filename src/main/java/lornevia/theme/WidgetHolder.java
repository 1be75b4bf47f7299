package lornevia.theme;

import java.io.Serializable;

/**
 * Carries a feed widget in the extras of an in-process notification.
 */
public class WidgetHolder implements Serializable {
    private transient TaboolaView widget;

    public void setWidget(TaboolaView widget) {
        this.widget = widget;
    }

    public TaboolaView getWidget() {
        return widget;
    }
}
