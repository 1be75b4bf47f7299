/*
 * Builds a new array from initChars: each char whose bit i in hash is set fills one of the first
 * four slots, and the rest fill from index four onward.
 */
package lornevia.theme;

public final class CharShuffler{
	
	public static char[] shuffleChars(long hash, char[] initChars){
		// The first four slots take flagged chars in order, and the remaining slots take the
		// others. Once q passes the end, every later char goes to the front.
		char[] shuffledChars = new char[initChars.length];
		int p = 0, q = 4;
		for(int i = 0; i < initChars.length; i ++){
			if(((hash >>> i) & 1) == 1 && p < 4 || q >= shuffledChars.length){
				shuffledChars[p ++] = initChars[i];
			} else{
				shuffledChars[q ++] = initChars[i];
			}
		}
		return shuffledChars;
	}
}
