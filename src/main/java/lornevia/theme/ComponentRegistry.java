/*
 * Concrete provider with one lazily created shared instance, binding four component interfaces
 * each to a single implementation in slot 0 with an empty instance slot.
 */
package lornevia.theme;

import android.content.Context;

import java.util.HashMap;

public class ComponentRegistry extends BaseComponentProvider {
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully constructed
	 * registry to other threads.
	 */
	private static volatile ComponentProvider instance = null;
	private static Context appContext = null;
	
	public static ComponentProvider getInstance() {
		if (instance == null) {
			synchronized(ComponentRegistry.class) {
				if (instance == null) {
					instance = new ComponentRegistry();
				}
			}
		}
		
		return instance;
	}
	
	public static void setContext(Context context) {
		appContext = context;
	}
	
	public ComponentRegistry() {
		super();
		
		bindings = new HashMap<Class<?>, ComponentBinding>();
		// Each one-element instance array matches its single implementation class, so slot 0 is
		// valid in both arrays.
		bindings.put(HandlerComponent.class, new ComponentBinding(this, new Class[] {HandlerWorker.class}, new Component[1]));
		bindings.put(LooperComponent.class, new ComponentBinding(this, new Class[] {LooperWorker.class}, new Component[1]));
		bindings.put(QueueComponent.class, new ComponentBinding(this, new Class[] {QueueWorker.class}, new Component[1]));
		bindings.put(TimerComponent.class, new ComponentBinding(this, new Class[] {TimerController.class}, new Component[1]));
	}
}
