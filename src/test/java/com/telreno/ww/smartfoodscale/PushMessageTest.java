/*
 * Feeds push intents to MyFirebaseMessagingService as the messaging library delivers them and
 * checks what it logs under the "FCM Service" tag: the sender for every push, and the notification
 * body only when the push carries one.
 */
package com.telreno.ww.smartfoodscale;

import android.content.Intent;

import com.telreno.ww.smartfoodscale.FireBase.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Delivers a push as the messaging library hands it to the service, and returns the log. */
    static String deliver(Intent push) {
        // Clearing first keeps lines from earlier deliveries out of the returned text.
        ShadowLog.clear();
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(push);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCM Service")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void pushMessagesAreLoggedWithOrWithoutANotification() {
        // A data-only push: its payload extra is not logged, only the sender.
        Intent data = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-1").putExtra("offer", "10");
        assertEquals("From: sender-1\n", deliver(data));

        // The gcm.n. extras give this push a notification, so its body is logged after the sender.
        Intent notification = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender-2")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "New recipes are in");
        assertEquals("From: sender-2\nNotification Message Body: New recipes are in\n", deliver(notification));
    }
}
