package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;

/**
 * Loads a creator class by name from the code of the Google Play services app and keeps the
 * interface to it. Without that app the creator can't be had.
 */
public abstract class RemoteObjectCreator {
    private static final String SERVICE_PACKAGE = "com.google.android.gms";

    private final String className;
    private Object creator;

    protected RemoteObjectCreator(String className) {
        this.className = className;
    }

    protected abstract Object asRemoteCreator(IBinder binder);

    protected final synchronized Object getRemoteCreator(Context context) throws RemoteObjectCreatorException {
        if (creator == null) {
            Context remote;
            try {
                remote = context.createPackageContext(SERVICE_PACKAGE,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RemoteObjectCreatorException("Could not get remote context.", e);
            }
            try {
                creator = asRemoteCreator((IBinder) remote.getClassLoader().loadClass(className).newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new RemoteObjectCreatorException("Could not load creator class.", e);
            }
        }
        return creator;
    }
}
