package lornevia.theme;

import android.os.Binder;
import android.os.IBinder;

/**
 * Wraps objects into binders that a service in the same process can unwrap again.
 */
public class ObjectWrappers {

    public static WrappedObject wrap(Object object) {
        return new Wrapper(object);
    }

    /**
     * The wrapped object, or null when the binder is not a wrapper of this process.
     */
    public static Object unwrap(WrappedObject wrapped) {
        return wrapped instanceof Wrapper ? ((Wrapper) wrapped).object : null;
    }

    private static final class Wrapper extends Binder implements WrappedObject {
        final Object object;

        Wrapper(Object object) {
            this.object = object;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
