/*
 * Pairs an ad with one of the placement names it lists.
 */
package lornevia.theme;

class AdEntry
{
	public AdData2 ad = null;

	String placementName = null;

	AdEntry(AdData2 adData, String placementName)
	{
		ad = adData;

		this.placementName = placementName;
	}
}
