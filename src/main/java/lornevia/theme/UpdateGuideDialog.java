/*
 * Shows the update prompt as a fixed-width dialog whose whole content view and update button open
 * the store page, report a click event and close it. The constructor registers a receiver for the
 * system close-dialogs broadcast on the application context. onDismiss unregisters it, but runs
 * only when installed or called as a dismiss listener, as UpdateGuideManager does.
 */
package lornevia.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGuideDialog extends Dialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {

    private ViewGroup.LayoutParams layoutParams;
    private Context context;
    private CloseSystemDialogsReceiver closeReceiver;

    public UpdateGuideDialog(Context context) {
        super(context, R.style.UpdateGuideDialog);
        this.context = context;
        initLayout();
        setCanceledOnTouchOutside(false);

        if (closeReceiver == null) {
            closeReceiver = new CloseSystemDialogsReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The application's, as the dialog may outlive the activity that opened it.
        getContext().getApplicationContext().registerReceiver(closeReceiver, intentFilter);
    }

    private void initLayout() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width is 80% of the screen width in integer pixels; e.g. 1080 px gives 864. layoutParams
        // must be set before setContentView below, which passes it to the window.
        int width = displayMetrics.widthPixels * 8 / 10;
        layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.update_guide_dialog_layout);
    }

    @Override
    public void setContentView(int layoutResId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        super.setContentView(view, layoutParams);
        // Both the root view and the update button send taps to onClick, so tapping anywhere in
        // the content acts like the update button unless a child view takes the click itself.
        view.setOnClickListener(this);
        TextView updateBtn = (TextView) view.findViewById(R.id.btn_update);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void setContentView(View view) {
        // Applies the same fixed width to views that are set directly.
        super.setContentView(view, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The market opens before the event is reported; a JSONException only skips the report,
        // and the dialog still closes.
        UpdateGuideManager.getInstance().openMarket(context);
        JSONObject data = new JSONObject();
        try {
            data.put("update_guide_dialog_click_key", 1);
            UpdateGuideManager.getInstance().reportEvent("update_guide_key", data);
        } catch (JSONException e) {
        }
        dismiss();
    }


    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pairs with the register call in the constructor, on the same application context.
        if (closeReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
