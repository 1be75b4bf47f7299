package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The full-screen page the interstitial stand-ins of the ad networks show: the ad's headline and
 * text (a tap on them is the ad's click) and a Close button. It tells its Events when it opens,
 * is clicked and closes. Not part of the product.
 */
public class AdScreen extends Activity {

    public interface Events {
        void onOpened();

        void onClicked();

        void onClosed();
    }

    private static final Map<Integer, Events> EVENTS = new HashMap<>();
    private static int nextId;
    private Events events;

    /** Shows ad full screen and reports to events. */
    public static void show(Context context, JSONObject ad, Events events) {
        int id;
        synchronized (EVENTS) {
            id = ++nextId;
            EVENTS.put(id, events);
        }
        Intent intent = new Intent(context, AdScreen.class).putExtra("id", id)
                .putExtra("headline", ad.optString("headline")).putExtra("body", ad.optString("body"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (EVENTS) {
            events = EVENTS.remove(getIntent().getIntExtra("id", 0));
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.rgb(20, 40, 90));
        TextView text = new TextView(this);
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        text.setText("Ad: " + getIntent().getStringExtra("headline") + "\n" + getIntent().getStringExtra("body"));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (events != null) events.onClicked();
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        page.addView(text);
        page.addView(close);
        setContentView(page);
        if (events != null) events.onOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (events != null) events.onClosed();
    }
}
