/*
 * Pairs a component's implementation classes with a parallel array of cached singleton instances
 * that share the same slot index.
 */
package lornevia.theme;

public class ComponentBinding {
	final BaseComponentProvider owner;
	public Class<?>[] implClasses = null;
	public Component[] instances = null;
	
	public ComponentBinding(final BaseComponentProvider owner, Class<?>[] impls, Component[] instances) {
		this.owner = owner;
		this.implClasses = impls;
		this.instances = instances;
	}
}
