/*
 * Binder-style callback interface, extending IInterface, that delivers results, events, status,
 * percent progress and file-ready notices; each method may throw RemoteException.
 */
package lornevia.theme;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {

    public void onResult(Bundle resultData) throws RemoteException;

    public void onEvent(String eventId, Bundle eventData) throws RemoteException;

    public void onStatus(String status, Bundle extras) throws RemoteException;

    public void onProgress(int percent, Bundle downloadInfo) throws RemoteException;

    public void onFileReady(int status, Uri fileUri, boolean resumable, Bundle extras) throws RemoteException;
}
