package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gartemex.chat.socket.IOSocket;
import com.gartemex.chat.socket.MainService;
import com.squareup.picasso.PicassoProvider;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the tests: a new device with its own Android id, the stand-in backend that the pom starts,
 * other devices as plain socket clients, and waits that let the main looper run with real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String URL = System.getProperty("socket.url");
    /** Events the app's socket sent, as [name, JSON text]. */
    static final List<String[]> sent = new CopyOnWriteArrayList<>();
    private static Socket watched;
    private final List<Socket> others = new CopyOnWriteArrayList<>();
    protected Application app;
    protected String deviceId;

    @Before
    public void setUpDevice() {
        sent.clear();
        app = RuntimeEnvironment.getApplication();
        deviceId = "dev-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Robolectric.setupContentProvider(PicassoProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Socket socket = IOSocket.getInstance().getIoSocket();
        if (watched != socket) {
            watched = socket;
            socket.onAnyOutgoing(args -> sent.add(new String[]{(String) args[0], args.length > 1 ? args[1].toString() : ""}));
        }
    }

    @After
    public void closeOtherDevices() {
        for (Socket s : others) s.close();
    }

    /** Starts MainActivity as permission does, and MainService as the host would, then waits for its profile. */
    protected MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MainService.class, service).create();
        return main;
    }

    /** Signs this device's user up from another connection, so that MainActivity finds the account. */
    protected void signUpThisDevice(String name, String jensiat, String ostan) throws Exception {
        signUp(deviceId, name, "25", jensiat, ostan).close();
    }

    protected MainActivity launchSignedUp(String name, String jensiat, String ostan) throws Exception {
        signUpThisDevice(name, jensiat, ostan);
        MainActivity main = launchMain();
        waitFor("initialize_", () -> deviceId.equals(prefs().getString("my_username", "")));
        return main;
    }

    protected android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("MyPref", 0);
    }

    /** Another device: a socket of its own that signs its user up; it stays online until the test ends. */
    protected Socket otherDevice(String id, String name, String age, String jensiat, String ostan) throws Exception {
        Socket s = signUp(id, name, age, jensiat, ostan);
        others.add(s);
        return s;
    }

    private static Socket signUp(String id, String name, String age, String jensiat, String ostan) throws Exception {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket s = IO.socket(URL, options);
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        s.on("signup_", args -> replies.add(args[0]));
        s.connect();
        s.emit("signup_", new JSONObject().put("username", id).put("name", name).put("age", age)
                .put("jensiat", jensiat).put("ostan", ostan).put("about", "about " + name));
        Object reply = replies.poll(20, TimeUnit.SECONDS);
        assertEquals("success", new JSONObject(reply.toString()).getString("result"));
        return s;
    }

    /** The last event of that name the app's socket sent, waiting for a first one. */
    protected static JSONObject lastSent(String event) throws Exception {
        waitFor(event, () -> sent.stream().anyMatch(e -> e[0].equals(event)));
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(event)) return new JSONObject(sent.get(i)[1]);
        }
        return null;
    }

    /** Waits until the latest dialog is a SweetAlertDialog of that type, and returns it. */
    protected static SweetAlertDialog waitForAlert(int type) {
        waitFor("an alert of type " + type, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == type
                && ShadowDialog.getLatestDialog().isShowing());
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog that holds a view with that id, and returns it. */
    protected static Dialog waitForDialogWith(int id) {
        waitFor("a dialog with view " + id, () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(id) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().get();
    }

    /** The text of the view with that id in each row the list shows. */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        idle(10);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Answers the permission request as the host does. */
    protected static void answerPermissions(Activity activity, String[] permissions, int... results) {
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, 101), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** Starts the activity that the given one asked for last. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
