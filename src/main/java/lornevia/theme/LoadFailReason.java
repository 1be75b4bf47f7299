package lornevia.theme;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why an image load failed (universal-image-loader's FailReason).
 */
public class LoadFailReason extends FailReason {

    public LoadFailReason(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
