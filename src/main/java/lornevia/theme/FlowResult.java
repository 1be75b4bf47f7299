/*
 * Stage outcome that stays NONE until FlowTraceMap.complete sets one.
 */
package lornevia.theme;

enum FlowResult {

    NONE,

    SUCCESS,

    FAILED,

    DOES_NOT_NEED_UPDATE,
}
