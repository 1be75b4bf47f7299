/*
 * A final class with no members that exposes LazyKt.lazy through inheritance.
 */
package lornevia.theme;

public final class LazyFactory extends LazyFactoryBase {
}
