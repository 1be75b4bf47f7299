package lornevia.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout params of a child of a constraint layout.
 */
public class BaseLayoutParams extends ViewGroup.MarginLayoutParams {

    public BaseLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayoutParams(int width, int height) {
        super(width, height);
    }
}
