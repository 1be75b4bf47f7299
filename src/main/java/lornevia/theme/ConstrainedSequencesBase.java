/*
 * Adds no members and inherits constrainOnce from ConstrainedSequences unchanged.
 */
package lornevia.theme;

class ConstrainedSequencesBase extends ConstrainedSequences {
}
