/*
 * Four screen aspect-ratio buckets, ordered widest to narrowest.
 */
package lornevia.theme;

public enum AspectRatio {
	RATIO_178,	// 1.78
	RATIO_167,  // 1.67
	RATIO_16,   // 1.6
	RATIO_15	// 1.5
}
