/*
 * Holds the filtered network list and summed weight returned by the cache factory.
 */
package lornevia.theme;

public class CacheResult {
	String[] networks;
	long totalWeight;
	
	public CacheResult(String[] networks, long totalWeight) {
		this.networks = networks;
		this.totalWeight = totalWeight;
	}
	
	public String[] getNetworks() {
		return networks;
	}
	public long getTotalWeight() {
		return totalWeight;
	}
}
