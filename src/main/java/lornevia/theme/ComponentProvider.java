/*
 * Contract for resolving a component interface to an instance, or to null when nothing is bound.
 */
package lornevia.theme;

public interface ComponentProvider {
	public Component getComponent(Class<?> componentClass);
}
