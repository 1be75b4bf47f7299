package lornevia.theme;

/**
 * One side (or the baseline or center) of a widget, optionally connected to an anchor of another
 * widget at a margin.
 */
public class ConstraintAnchor {
    final ConstraintWidget owner;
    final AnchorType type;
    ConstraintAnchor target;
    int margin;
    /**
     * The solver variable of this anchor's position.
     */
    ItemState connection;
    private final ResolutionNode solver = new ResolutionNode(this);

    public ConstraintAnchor(ConstraintWidget owner, AnchorType type) {
        this.owner = owner;
        this.type = type;
    }

    public int getMargin() {
        return margin;
    }

    public ResolutionNode getSolver() {
        return solver;
    }
}
