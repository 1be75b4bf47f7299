package lornevia.theme;

/**
 * Something that depends on a resolution node and is visited when the node resolves.
 */
public abstract class ResolutionLink {
}
