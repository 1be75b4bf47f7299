package lornevia.theme;

import java.util.HashSet;

/**
 * The resolution state of one anchor: once resolved (resolutionState 1) its position is source's
 * position plus value. Nodes of anchors that point at this one are its dependents.
 */
public class ResolutionNode extends ResolutionLink {
    final HashSet<ResolutionLink> dependents = new HashSet<ResolutionLink>();
    final ConstraintAnchor anchor;
    ResolutionNode source;
    float value;
    int resolutionState;

    ResolutionNode(ConstraintAnchor anchor) {
        this.anchor = anchor;
    }

    public void addDependency(ResolutionLink node) {
        dependents.add(node);
    }
}
