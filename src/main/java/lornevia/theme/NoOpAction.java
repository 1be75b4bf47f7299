/*
 * ActionFactory's fallback action, whose execute immediately reports a null name, result and entry
 * so the caller's callback still fires.
 */
package lornevia.theme;

public class NoOpAction extends BaseAction {

    public NoOpAction(ActionParams params) {
        super(params);
    }

    @Override
    public void execute() {
        if (AppSettings.debugMode) {
            Logger4.debug("Action NOP (Init: " + initialized + ")");
        }

        if (listener != null) {
            listener.onResult(null, null, null);
        }
    }
}
