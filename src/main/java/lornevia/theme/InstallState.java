/*
 * Setup states that ThemeStateManager maps to the fragment it builds.
 */
package lornevia.theme;

public enum InstallState {
  
  NOT_INSTALLED, 
  
  READY,
  
  NOT_ENABLE, 
  
  NOT_SWITCH,
  
  UPDATE
}
