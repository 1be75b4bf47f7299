package lornevia.theme;

import android.os.IInterface;

/**
 * An object wrapped so that it can cross a binder (see ObjectWrappers).
 */
public interface WrappedObject extends IInterface {
}
