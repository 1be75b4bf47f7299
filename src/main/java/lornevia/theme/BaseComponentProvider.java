/*
 * Resolves a component interface to an implementation instance through a map of bindings that a
 * subclass fills, creating instances by reflection with the no-argument constructor. Interfaces
 * that extend ComponentSingleton get one cached instance per implementation slot, and other
 * interfaces get a new instance on every call. A lookup miss or a failed construction yields null.
 */
package lornevia.theme;

import java.util.Map;

public abstract class BaseComponentProvider implements ComponentProvider {
	/**
	 * Stays null here, so a subclass must fill it before the first lookup, because findBinding
	 * dereferences it.
	 */
	protected Map<Class<?>, ComponentBinding> bindings = null;

	@Override
	public Component getComponent(Class<?> componentClass) {
		return getComponent(componentClass, null);
	}
	
	public Component getComponent(Class<?> componentClass, Class<?> implClass) {
		Component component = null;
		
		// Rejects classes that are not Component subtypes before the map is consulted.
		if (componentClass == null || !Component.class.isAssignableFrom(componentClass)) {
			return null;
		}
		
		ComponentBinding binding = findBinding(componentClass);
		if (binding == null) {
			return null;
		}
		
		// A null implClass selects slot 0, and an implClass missing from the binding gives -1 and
		// a null result.
		int implIndex = findImplIndex(binding, implClass);
		if (-1 == implIndex) {
			return null;
		}
		
		if (ComponentSingleton.class.isAssignableFrom(componentClass)) {
			// The class-level lock is shared by every provider instance, so two threads cannot
			// both create the singleton for one slot.
			synchronized(BaseComponentProvider.class) {
				if (binding.instances[implIndex] != null) {
					component = binding.instances[implIndex];
				} else {
					try {
						// A construction failure is printed and leaves the slot empty, so the next
						// call tries again.
						component = (Component)binding.implClasses[implIndex].newInstance();
						binding.instances[implIndex] = component;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} // synchronized
		} else {
			synchronized(BaseComponentProvider.class) {
				try {
					component = (Component)binding.implClasses[implIndex].newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // synchronized
		}
		
		return component;
	}
	
	private ComponentBinding findBinding(Class<?> componentClass) {
		if (componentClass == null)
			return null;
		
		return bindings.get(componentClass);
	}

	private int findImplIndex(ComponentBinding binding, Class<?> implClass) { 
		if (binding == null || binding.implClasses == null || binding.implClasses.length == 0)
			return -1;
		
		if (implClass != null) {
			for (int index = 0; index < binding.implClasses.length; index++) {
				if (implClass == binding.implClasses[index]) {
					return index;
				}
			}
			
			return -1;
		} else {
			return 0;
		}
	}
}
