package lornevia.theme;

import com.yahoo.search.android.trending.model.MetaData;

import java.util.ArrayList;

public class TrendingData {

    private ArrayList<?> items;

    private MetaData meta;

    public TrendingData(MetaData meta, ArrayList<?> items){
        this.items = items;
        this.meta = meta;
    }

    public ArrayList<?> getItems() {
        return items;
    }

}
