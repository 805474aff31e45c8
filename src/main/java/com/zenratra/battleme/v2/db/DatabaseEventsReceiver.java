/*
 * Broadcast receiver for database events; a null intent is ignored, and otherwise the action is
 * compared with the database-opened action string.
 */
package com.zenratra.battleme.v2.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DatabaseEventsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            "co.raptech.studios.battleme.android.action.DATABASE_OPENED".equals(intent.getAction());
        }
    }
}
