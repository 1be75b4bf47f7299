/*
 * Adds no members and inherits constrainOnce through ConstrainedSequencesBase unchanged.
 */
package lornevia.theme;

class ConstrainedSequencesImpl extends ConstrainedSequencesBase {
}
