/*
 * A RuntimeException subtype that offers both the no-argument constructor and a constructor that
 * takes a message.
 */
package lornevia.theme;

public final class UncheckedException extends RuntimeException {

	public UncheckedException () {
		super ();
	}

	public UncheckedException (final String message) {
		super (message);
	}

}
