/*
 * Extends the raw Function type and declares no members of its own.
 */
package lornevia.theme;

public interface Function1 extends Function {

}
