/*
 * Checks the inactivity reminder: starting the game starts LocalPushService, which reads the last
 * play time from the localpush preferences and posts notification 1002, opening MadDragon, once
 * enough time has passed. Also reads a channel value from an XML file on the class path.
 */
package com.peltevan.localpush;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fentebex.maddragonmt.MadDragon;
import com.peltevan.readmmxml.MTReadMMXML;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Intent startGameAndTakeReminderService(MadDragon[] game) {
        game[0] = Robolectric.buildActivity(MadDragon.class).setup().get();
        Intent service = shadowOf(game[0]).getNextStartedService();
        assertEquals(LocalPushService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    @Test
    public void remindsAfter48HoursWithoutPlay() {
        MadDragon[] game = new MadDragon[1];
        Intent service = startGameAndTakeReminderService(game);
        // Backdates the saved time by 49 hours; commit() makes it land before create() reads the
        // preferences.
        game[0].getSharedPreferences("localpush", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 49L * 60 * 60 * 1000).commit();
        // Created by hand because Robolectric only records started services.
        Robolectric.buildService(LocalPushService.class, service).create();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) game[0].getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(1002);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("您很久没玩MadDragon了"));
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MadDragon.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void justStartedPostsNothing() {
        MadDragon[] game = new MadDragon[1];
        // Without backdating, the time left by the fresh start gives no reminder, so the manager
        // holds no notifications.
        Robolectric.buildService(LocalPushService.class, startGameAndTakeReminderService(game)).create();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game[0].getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void channelFromAnXmlFileOnTheClassPath() {
        // The activity is only built, not set up, since a context is enough for the lookup; a
        // missing file yields null rather than an exception.
        MadDragon game = Robolectric.buildActivity(MadDragon.class).get();
        assertEquals("3003969999", MTReadMMXML.getValueByKey("mmiap.xml", "channel", game));
        assertNull(MTReadMMXML.getValueByKey("absent.xml", "channel", game));
    }
}
