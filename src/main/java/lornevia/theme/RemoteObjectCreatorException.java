package lornevia.theme;

/**
 * The remote creator could not be loaded.
 */
public class RemoteObjectCreatorException extends Exception {
    public RemoteObjectCreatorException(String message) {
        super(message);
    }

    public RemoteObjectCreatorException(String message, Throwable cause) {
        super(message, cause);
    }
}
