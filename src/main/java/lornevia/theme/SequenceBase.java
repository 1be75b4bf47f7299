/*
 * An empty class with no members that serves as the parent of ConstrainedSequences.
 */
package lornevia.theme;

class SequenceBase {
}
