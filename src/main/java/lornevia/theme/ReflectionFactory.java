package lornevia.theme;

import java.lang.reflect.Constructor;

public class ReflectionFactory {
    /**
     * Returns null if any argument is null or the lookup fails. The class is named packageName +
     * "." + className, for example "com.torrobex.sdk.Foo". It must subclass baseClass and have a
     * public no-arg constructor. Errors such as a failed static initializer are not caught.
     */
    public static Object createInstance(Class baseClass, String packageName, String className) {
        Object instance = null;

        if (baseClass != null && packageName != null && className != null) {
            try {
                Class adapterClass = Class.forName(packageName + "." + className);
                Class<? extends Object> subClass = adapterClass.asSubclass(baseClass);
                Constructor<? extends Object> constructor = subClass.getConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (Exception e) {
                Logger4.log(e);
            }
        }

        return instance;
    }
}
