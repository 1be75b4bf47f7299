package lornevia.theme;

/**
 * One ad event, as AdEventListener3 receives it.
 */
public class AdEvent {
}
