/*
 * Adds no members and passes LazyKt.lazy on to LazyFactory unchanged.
 */
package lornevia.theme;

class LazyFactoryBase extends LazyKt {
}
