/*
 * Callback that receives a TextView to read or change.
 */
package lornevia.theme;

import android.widget.TextView;

public interface TextViewCallback {
    void onTextView(TextView textView);
}
