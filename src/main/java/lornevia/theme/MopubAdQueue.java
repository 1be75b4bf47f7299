/*
 * Holds fetched MPData entries in a thread-safe list used as a stack: addData pushes onto the head
 * and pollData takes from the head, so the newest entry is handed out first. countValidData also
 * prunes the list, dropping every entry whose a() returns false.
 */
package lornevia.theme;

import com.duapps.ad.mopub.model.MPData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Mopub 广告数据缓存队列
 * */
public class MopubAdQueue {
    private final List<MPData> dataQueue = Collections.synchronizedList(new LinkedList<MPData>());

    public MopubAdQueue() {
    }

    public void addData(MPData data){
        // Duplicates, judged by MPData.equals, are skipped, so adding the same object twice keeps
        // one copy.
        if(!dataQueue.contains(data)){
            synchronized (dataQueue) {
                dataQueue.add(0, data);
            }
        }
    }

    public int countValidData(){
        int count = 0;
        // An iterator over a synchronizedList must be used while holding the list's lock, or a
        // concurrent add or poll can break the iteration.
        synchronized (dataQueue) {
            Iterator<MPData> iterator = dataQueue.iterator();
            while(iterator.hasNext()){
                MPData data = iterator.next();
                if(data.a()){
                    count ++;
                } else {
                    iterator.remove();
                }
            }
        }
        return count;
    }

    public MPData pollData(){
        MPData data = null;
        synchronized (dataQueue) {
            if(!dataQueue.isEmpty()){
                data = dataQueue.remove(0);
            }
        }
        return data;
    }

    public void clear(){
        synchronized (dataQueue) {
            dataQueue.clear();
        }
    }
}
