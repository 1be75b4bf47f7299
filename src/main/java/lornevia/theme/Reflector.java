package lornevia.theme;

import java.lang.reflect.Method;

public class Reflector {
	private Class<?> clazz;
	private Object receiver;

	private Reflector(Class<?> clazz) {
		this.clazz = clazz;
	}

	private Reflector() {

	}

	public static Reflector forName(String clz) {
		Reflector reflector = null;
		try {
			reflector = new Reflector(Class.forName(clz));
		} catch (ClassNotFoundException e) {
			reflector = new Reflector();
		}
		return reflector;
	}

	public <T> T invoke(String methodName, Class<T> resultType, Object... params) {
		T result = null;
		if (clazz != null) {
			try {
				Class[] paramTypes = new Class[params.length];
				for (int i = 0; i < params.length; i++) {
					paramTypes[i] = params[i].getClass();
				}
				Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
				result = resultType.cast(method.invoke(receiver, params));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

    public <T> T invoke(String methodName, Class<T> resultType, Class[] paramsTypes, Object[] params) {
        T result = null;
        if (clazz != null) {
            if (params == null || paramsTypes == null) {
                throw new IllegalArgumentException("paramsTypes and params can not be null, you should use 0-length array for no param method");
            }

            if (params.length != paramsTypes.length) {
                throw new IllegalArgumentException("params.length must be equal to paramsTypes.length");
            }

            try {
                Method method = clazz.getDeclaredMethod(methodName, paramsTypes);
                method.setAccessible(true);
                result = resultType.cast(method.invoke(receiver, params));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
