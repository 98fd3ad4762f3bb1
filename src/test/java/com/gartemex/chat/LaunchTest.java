/*
 * Starts the permission launcher with Robolectric and follows each activity it starts, recording
 * simple names, to check that a new device reaches permission, then MainActivity, then
 * ProfileEdit. Robolectric only records started activities and services. So the loop builds each
 * recorded activity itself, creates MainService from its recorded intent, and polls for up to 20
 * seconds.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gartemex.chat.socket.MainService;
import com.gartemex.chat.ui.permission;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the launcher on a new device, following the screens the app opens. */
public class LaunchTest extends AppTest {

    @Test
    public void aNewDeviceGoesFromTheLauncherToSignUp() throws Exception {
        List<String> screens = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(permission.class).setup().get();
        screens.add(screen.getClass().getSimpleName());
        System.out.println("screen: " + screen.getClass().getSimpleName());
        long end = System.currentTimeMillis() + 20000;
        // Stops at three screens, so anything opened after ProfileEdit is not checked; on timeout
        // the shorter list fails the assertion.
        while (System.currentTimeMillis() < end && screens.size() < 3) {
            Intent service = shadowOf(app).getNextStartedService();
            // Any other started service is taken off the queue and dropped.
            if (service != null && service.getComponent().getClassName().equals(MainService.class.getName())) {
                Robolectric.buildService(MainService.class, service).create();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                try {
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                screens.add(screen.getClass().getSimpleName());
                System.out.println("screen: " + screen.getClass().getSimpleName());
            }
            idle(50);
            // Real time passes as well, for work that runs off the main looper.
            Thread.sleep(50);
        }
        assertEquals(List.of("permission", "MainActivity", "ProfileEdit"), screens);
    }
}
