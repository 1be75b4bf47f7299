/*
 * The two display states of the badge; expand and collapse switch between them.
 */
package lornevia.theme;

enum ExpandState{
    collapsed, expanded
}
