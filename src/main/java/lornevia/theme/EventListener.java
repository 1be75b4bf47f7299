/*
 * Callback that receives a RecyclableEvent; EventBus both implements it and dispatches to it.
 */
package lornevia.theme;

public interface EventListener {
    public void onEvent(RecyclableEvent event);
}
