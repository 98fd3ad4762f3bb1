package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.gartemex.chat.socket.MainService;
import com.gartemex.chat.ui.permission;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainActivityWithItsTabsWhenBothPermissionsAreGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        permission launcher = Robolectric.buildActivity(permission.class).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);

        BottomNavigationView bar = main.findViewById(R.id.nav_view);
        assertEquals(4, bar.getMenu().size());
        assertEquals(R.id.navigation_friends, bar.getSelectedItemId());
        assertTrue(main.FriendsFragment.isVisible());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
