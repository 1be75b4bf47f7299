package com.ipl.iplclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lornevia.theme.IplLib;
import lornevia.theme.ReferrerStore;

/**
 * The install-referrer library's receiver of the store's INSTALL_REFERRER broadcast: keeps the
 * referrer, which confirms it, and reports it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        ReferrerStore store = ReferrerStore.getInstance(context);
        store.saveReferrer(store.createReferrer(TextUtils.isEmpty(referrer) ? null : referrer));
        IplLib.confirmReferrer(IplLib.getReferrer());
    }
}
