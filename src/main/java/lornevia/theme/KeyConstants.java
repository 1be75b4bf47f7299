/*
 * Exposes one static string, assigned once in the static initializer. The field is not final, so
 * any code can replace it.
 */
package lornevia.theme;

public class KeyConstants {

	public static String publicKey;

	static {
		publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5Bag4i5DK7n1XFIRycPZTdP/08fvvMOO+PcYjiYJh93L2vDgCt2WTLspqIyemsXthStXR+XmIMXKV6vxspa2V3q9W2YToBDonugGubh4dH8hua9/wWGYXhWaq//Uo3UqqGDw6YF+jXV6Mnd8FE0p+zdkJWg/JKNBq0d3Quwo+9wIDAQAB";
	}
}
