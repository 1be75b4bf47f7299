/*
 * A ClassCastException subtype that offers both the no-argument constructor and a constructor that
 * takes a message.
 */
package lornevia.theme;

public final class TypeCastException extends ClassCastException {
	public TypeCastException () {
		super ();
	}
	public TypeCastException (final String message) {
		super (message);
	}
}
