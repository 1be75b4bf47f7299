/*
 * Client for a separate monitor service reached through Messenger IPC. bindMonitor binds through
 * the application context, and each send method packs a Bundle with the app name and sends it
 * under a fixed message code. Messages sent while not connected wait in a queue that is drained
 * when the connection comes up; after a disconnect they queue again until another bind connects.
 * One shared instance is kept, created on the first getInstance call.
 */
package lornevia.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.TreeMap;

public class MonitorClient {

  static final String TAG = MonitorClient.class.getSimpleName();

  private static MonitorClient instance = null;

  Messenger serviceMessenger = null;

  private Queue<Message> pendingMessages = new LinkedList();

  boolean connected = false;

  private String appName;

  private ServiceConnection connection = new ServiceConnection() {
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      serviceMessenger = new Messenger(iBinder);
      TaboolaLog.debug(TAG, "onServiceConnected");
      // Queued messages are sent before connected flips to true, so anything sent meanwhile still
      // joins the queue behind them.
      MonitorClient.this.flushPendingMessages();
      connected = true;
    }

    // Clearing the messenger and the flag makes later sends queue again instead of using a dead
    // connection.
    public void onServiceDisconnected(ComponentName componentName) {
      TaboolaLog.debug(TAG, "onServiceDisconnected");
      serviceMessenger = null;
      connected = false;
    }
  };

  private MonitorClient(String appName) {
    this.appName = appName;
  }

  /**
   * Lazily creates the shared instance; the appName from the first call is kept and later
   * arguments are ignored.
   */
  static MonitorClient getInstance(String appName) {
    if (instance == null) {
      instance = new MonitorClient(appName);
    }

    return instance;
  }

  void bindMonitor(Context context) {
    // Only the connected flag is checked, so each call made before the connection arrives issues
    // another bind.
    if (!this.connected) {
      Intent monitorIntent = new Intent("com.taboola.taboolasdkmonitor.ACTION_BIND");
      monitorIntent.setPackage("com.taboola.taboolasdkmonitor");
      context.getApplicationContext().bindService(monitorIntent, this.connection, Context.BIND_AUTO_CREATE);
    }

  }

  public void sendLog(String message) {
    Bundle bundle = new Bundle();
    bundle.putString("LOG_MESSAGE_BUNDLE_KEY", message);
    this.sendMessage(100, bundle);
  }

  /**
   * Only this request, code 112, carries a replyTo messenger for the service to answer on.
   */
  void sendWidgetRequest(String widgetId, String placementName, Messenger replyTo) {
    Bundle bundle = new Bundle();
    bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
    bundle.putString("PLACEMENT_NAME_BUNDLE_KEY", placementName);
    this.sendMessageTo(112, bundle, replyTo);
  }

  void sendWidgetRefresh(String widgetId) {
    Bundle bundle = new Bundle();
    bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
    this.sendMessage(113, bundle);
  }

  void sendWidgetDispose(String widgetId) {
    Bundle bundle = new Bundle();
    bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
    this.sendMessage(114, bundle);
  }

  void sendWidgetProperties(String widgetId, TreeMap<String, String> properties) {
    Bundle bundle = new Bundle();
    bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
    bundle.putSerializable("WIDGET_PROPERTIES_BUNDLE_KEY", properties);
    this.sendMessage(118, bundle);
  }

  void sendWidgetPlacement(String widgetId, String placementName) {
    Bundle bundle = new Bundle();
    bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
    bundle.putString("PLACEMENT_NAME_BUNDLE_KEY", placementName);
    this.sendMessage(119, bundle);
  }

  // Splits the HTML into ten chunks and sends each one separately.
  void sendHtml(String widgetId, String html) {
    List chunks = new ArrayList(10);
    // Example: 25 characters give chunkLength 3, and the loop yields ranges 0-3 up to 24-25,
    // ending at 25. The final substring(25) is empty, so exactly ten chunks are always sent, some
    // of them possibly empty.
    int chunkLength = html.length() / 10 + 1;
    int end = 0;
    int index;
    for (index = 0; index < 9; ++index) {
      end = Math.min((index + 1) * chunkLength, html.length());
      chunks.add(html.substring(Math.min(index * chunkLength, end), end));
    }

    chunks.add(html.substring(end));
    this.sendHtmlChunks(widgetId, chunks);
  }

  private void sendHtmlChunks(String widgetId, List<String> chunks) {
    for (int chunkId = 0; chunkId < chunks.size(); ++chunkId) {
      Bundle bundle = new Bundle();
      bundle.putString("WIDGET_ID_BUNDLE_KEY", widgetId);
      bundle.putString("HTML_CONTENT_BUNDLE_KEY", chunks.get(chunkId));
      // Each piece is tagged with its index, 0 to 9, and sent under code 111.
      bundle.putInt("HTML_CHUNK_ID_BUNDLE_KEY", chunkId);
      this.sendMessage(111, bundle);
    }

  }

  private void sendMessage(int what, Bundle bundle) {
    this.sendMessageTo(what, bundle, (Messenger) null);
  }

  private void sendMessageTo(int what, Bundle bundle, Messenger replyTo) {
    // Every message carries the app name, added here to the caller's bundle.
    bundle.putString("APPLICATION_NAME_BUNDLE_KEY", this.appName);
    // No target handler is set; Messenger.send delivers the message to the service side, with arg1
    // and arg2 set to zero.
    Message message = Message.obtain((Handler) null, what, 0, 0);
    message.replyTo = replyTo;
    message.setData(bundle);
    if (!this.connected) {
      this.pendingMessages.add(message);
    } else {
      try {
        this.serviceMessenger.send(message);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Relies on serviceMessenger being set; onServiceConnected calls it right after creating the
   * messenger.
   */
  final void flushPendingMessages() {
    while (this.pendingMessages.size() > 0) {
      try {
        this.serviceMessenger.send(this.pendingMessages.poll());
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }

  }
}
