package lornevia.theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Services of the scenery feature by their type.
 */
public class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    public synchronized Object getService(Class<?> type) {
        return services.get(type);
    }
}
