package lornevia.theme;

import com.yahoo.search.android.trending.model.MetaData;

import java.util.ArrayList;

public class TrendingData {

    private ArrayList<TrendItem> items;

    private MetaData meta;

    public TrendingData(MetaData meta, ArrayList<TrendItem> items){
        this.items = items;
        this.meta = meta;
    }

    public ArrayList<TrendItem> getItems() {
        return items;
    }

}
