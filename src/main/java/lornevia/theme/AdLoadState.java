/*
 * Request states FunnelAdController uses so that ad loads do not overlap.
 */
package lornevia.theme;

enum AdLoadState {
    LOADING, IDLE, FAIL;
}
