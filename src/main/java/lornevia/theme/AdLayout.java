/*
 * Layout variants an ad can be presented in: default or panoramic.
 */
package lornevia.theme;

public enum AdLayout {
	DEFAULT,
	PANORAMIC;
}
