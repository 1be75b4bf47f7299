/*
 * Holds interstitial wrappers newest first: add skips a wrapper already present and inserts at the
 * front, so poll returns the most recently added.
 */
package lornevia.theme;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ItemQueue {

	private final List<AdmobInterstitialWrapper> items = Collections.synchronizedList(new LinkedList<AdmobInterstitialWrapper>());
	
	public void add(AdmobInterstitialWrapper wrapper){
		if(!items.contains(wrapper)){//if not exist
			synchronized(items){
				items.add(0, wrapper);
			}
		}
	}
	
	/**
	 * Counts fresh wrappers and drops stale ones, so counting also trims the queue.
	 */
	public int countValid(){
		synchronized(items){
			int count = 0;
			Iterator<AdmobInterstitialWrapper> it = items.iterator();
			while(it.hasNext()){
				AdmobInterstitialWrapper item = it.next();
				if(item.isFresh()){
					count++;
				}else{
					it.remove();
				}
			}
			
			return count;
		}
	}
	
	public AdmobInterstitialWrapper poll(){
		AdmobInterstitialWrapper item = null;
		
		synchronized(items){
			if(!items.isEmpty()){
				item = items.remove(0);
			}
		}
		
		return item;
	}
	
	public void clear(){
		synchronized(items){
			items.clear();
		}
	}
}
