/*
 * Receives one integer size once a measurement has been resolved.
 */
package lornevia.theme;

interface SizeCallback {
  void onSizeResolved(int size);
}
