/*
 * Tests the one-to-one chat screen and the friends tab against the socket backend, with a second
 * socket client acting as the partner. openChatWithPartner signs the partner and this device up,
 * finds the partner in the suggested list built from data.json, and opens the chat that row
 * starts. Other tests write data.json or LastMessageRead.json through MainActivity, building
 * entries with the message and friend helpers. Assertions read views, started intents, toasts and
 * the last events the app's socket sent.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gartemex.chat.ui.chat.chat;
import com.gartemex.chat.ui.friends.BlockListActivity;
import com.gartemex.chat.ui.profile.ProfileView;

import io.socket.client.Socket;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {
    /**
     * The nanoTime suffix gives each test its own partner account on the shared backend.
     */
    private final String partnerId = "parsa-" + System.nanoTime();
    /**
     * Kept so the typing test can listen and emit as the partner.
     */
    private Socket partner;
    private MainActivity main;

    /** This device signed up, a partner online, and the partner's chat opened from the friends tab. */
    private chat openChatWithPartner() throws Exception {
        partner = otherDevice(partnerId, "Parsa", "26", "j", "o");
        main = launchSignedUp("Me", "j", "o");
        RecyclerView suggested = main.FriendsFragment.getView().findViewById(R.id.recyclerView_suggested);
        // The suggested list follows the order of friends_list in data.json, so the partner's
        // index there is its adapter position; if the partner were absent, the loop would run past
        // the end and throw.
        JSONArray users = new JSONObject(main.readFromFile("data.json")).getJSONArray("friends_list");
        int position = 0;
        while (!users.getJSONObject(position).getString("username").equals(partnerId)) position++;
        // The row is scrolled into view and laid out first, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        suggested.scrollToPosition(position);
        idle(10);
        suggested.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(partnerId, open.getStringExtra("username_target"));
        assertEquals("data.json", open.getStringExtra("data_file"));
        return Robolectric.buildActivity(chat.class, open).setup().get();
    }

    /**
     * Types the text and presses send, the same path a user takes.
     */
    private static void send(chat screen, String text) {
        ((EditText) screen.findViewById(R.id.edt_message)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void theFriendsTabListsSuggestedUsersAndTheirChatShowsThePartner() throws Exception {
        chat screen = openChatWithPartner();
        View tab = main.FriendsFragment.getView();
        assertEquals("چت با دوستان", ((TextView) tab.findViewById(R.id.fragment_friends_title)).getText().toString());
        // The loading layout is hidden once the lists have been filled from the server.
        assertEquals(View.GONE, tab.findViewById(R.id.layout_loading).getVisibility());

        assertEquals("Parsa", ((TextView) screen.findViewById(R.id.profile_name)).getText().toString());
        // The partner's socket is still connected, so the header reads online, and opening the
        // chat sends NotificationViewProfile_ for that partner.
        assertEquals("آنلاین", ((TextView) screen.findViewById(R.id.typing_status)).getText().toString());
        assertEquals(partnerId, lastSent("NotificationViewProfile_").getString("username_target"));

        screen.findViewById(R.id.profile).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.findViewById(R.id.profile_big).isShown());
    }

    @Test
    public void friendRowsShowThePhotoLabelTheEmptyLabelAndTheUnreadDot() throws Exception {
        main = launchSignedUp("Me", "j", "o");
        // Three friends cover the row labels: a last message that is an https picture URL shows
        // the photo label, and a friend with no chats shows the no-message label.
        JSONObject withPhoto = friend("a", "A", new JSONArray().put(message("https://h/p.jpg", "2026-01-02 10:00", "a", deviceId)));
        JSONObject read = friend("b", "B", new JSONArray().put(message("hello", "2026-01-02 11:00", "b", deviceId)));
        JSONObject silent = friend("c", "C", new JSONArray());
        // LastMessageRead.json maps each username to the time of its last read message; the second
        // friend's entry matches its only message, so it has no unread dot, while the first friend
        // has no entry and shows one.
        main.writeToFile(new JSONObject().put("b", "2026-01-02 11:00").toString(), "LastMessageRead.json");
        // FriendsThreader is fed the friends reply directly, without the server.
        main.FriendsFragment.FriendsThreader(new JSONObject().put("friends_list", new JSONArray().put(withPhoto).put(read).put(silent)));

        RecyclerView friends = main.FriendsFragment.getView().findViewById(R.id.recyclerView);
        assertEquals(List.of("( عکس )", "hello", "بدون پیام"), rowTexts(friends, R.id.last_message_text));
        assertEquals(View.VISIBLE, friends.getChildAt(0).findViewById(R.id.unread_message).getVisibility());
        assertEquals(View.GONE, friends.getChildAt(1).findViewById(R.id.unread_message).getVisibility());
        assertEquals(View.GONE, friends.getChildAt(2).findViewById(R.id.unread_message).getVisibility());
        // The not-found layout stays hidden because the list has rows.
        assertEquals(View.GONE, main.FriendsFragment.getView().findViewById(R.id.layout_not_found).getVisibility());
    }

    @Test
    public void aMessageIsRefusedByTheLicenceCheckAndTheExpiryDialogOpensTheStore() throws Exception {
        chat screen = openChatWithPartner();
        send(screen, "salam");
        // The message goes out as SendMessage_, and the server's refusal for this unsubscribed
        // account brings up the dialog holding btnGo.
        assertEquals("salam", lastSent("SendMessage_").getString("message"));
        waitForDialogWith(R.id.btnGo).findViewById(R.id.btnGo).performClick();
        assertTrue(screen.isFinishing());
        // 600 ms of looper time passes before the store tab is checked.
        idle(600);
        assertTrue(main.StoreFragment.isVisible());
    }

    @Test
    public void withNoChatsAndNoLicenceReadyMessagesAreOffered() throws Exception {
        chat screen = openChatWithPartner();
        // With no chat history, the ready-messages bar is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pm_default_layout).getVisibility());
        screen.findViewById(R.id.btn_pm_default).performClick();
        Dialog ready = ShadowDialog.getLatestDialog();
        // The preselected radio button's text is read so it can be compared with the text that is
        // sent.
        String checked = ((TextView) ready.findViewById(((android.widget.RadioGroup) ready.findViewById(R.id.radio_pms)).getCheckedRadioButtonId())).getText().toString();
        ready.findViewById(R.id.btn_send_default_pm).performClick();
        assertEquals(checked, lastSent("SendMessage_").getString("message"));
        // A ready message takes the same send path, so the expiry dialog follows it as well.
        waitForDialogWith(R.id.btnGo);
    }

    @Test
    public void aPictureIsUploadedAndItsUrlSent() throws Exception {
        chat screen = openChatWithPartner();
        screen.findViewById(R.id.btn_media).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 9});
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the upload", () -> screen.url_file_uploaded != null);
        // The picture is sent as a message whose text is the uploaded https URL.
        assertEquals(screen.url_file_uploaded, lastSent("SendMessage_").getString("message"));
        assertTrue(screen.url_file_uploaded.startsWith("https://"));
    }

    @Test
    public void typingIsToldToThePartnerAndThePartnersTypingIsShown() throws Exception {
        chat screen = openChatWithPartner();
        LinkedBlockingQueue<JSONObject> toPartner = new LinkedBlockingQueue<>();
        // The partner socket records what the server forwards to it, so the typing notice can be
        // seen from the other side.
        partner.on("SendMessage_", args -> toPartner.add((JSONObject) args[0]));
        ((EditText) screen.findViewById(R.id.edt_message)).setText("typing");
        // 5.1 s of looper time is allowed for the typing notice, which reaches the partner as
        // SendMessage_ with body is_typing.
        idle(5100);
        JSONObject notice = toPartner.poll(10, TimeUnit.SECONDS);
        assertEquals("is_typing", notice.getString("body"));

        // A SendMessage_ whose username_sender is update acts as a typing signal, not a message:
        // the status changes to the typing text and returns to online after another 5.1 s.
        partner.emit("SendMessage_", new JSONObject().put("username", partnerId).put("username_sender", "update")
                .put("username_receiver", deviceId).put("message", "..."));
        TextView status = screen.findViewById(R.id.typing_status);
        waitFor("the partner's typing", () -> status.getText().toString().equals("درحال نوشتن ..."));
        idle(5100);
        assertEquals("آنلاین", status.getText().toString());
    }

    @Test
    public void blockingAPartnerListsItInTheBlockListWhereATapUnblocksIt() throws Exception {
        chat screen = openChatWithPartner();
        shadowOf(screen).clickMenuItem(R.id.action_block_user);
        // Blocking asks for confirmation first, and a toast confirms the server's reply.
        SweetAlertDialog ask = waitForAlert(SweetAlertDialog.WARNING_TYPE);
        assertEquals("کاربر بلاک شود؟", ask.getTitleText());
        ask.findViewById(R.id.confirm_button).performClick();
        waitFor("the block reply", () -> "بلاک شد".equals(ShadowToast.getTextOfLatestToast()));

        BlockListActivity blocked = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView list = blocked.findViewById(R.id.recyclerView);
        // The block list comes from the server, so the adapter stays null until the reply arrives.
        waitFor("the block list", () -> list.getAdapter() != null);
        assertEquals(List.of("Parsa"), rowTexts(list, R.id.name));
        // Tapping a row and confirming unblocks that user, after which the screen finishes and
        // restarts itself; the new instance lists nobody.
        list.getChildAt(0).performClick();
        waitForAlert(SweetAlertDialog.WARNING_TYPE).findViewById(R.id.confirm_button).performClick();
        waitFor("the reload", blocked::isFinishing);
        BlockListActivity reloaded = follow(blocked, BlockListActivity.class);
        RecyclerView after = reloaded.findViewById(R.id.recyclerView);
        waitFor("the new block list", () -> after.getAdapter() != null);
        assertEquals(0, after.getAdapter().getItemCount());
    }

    @Test
    public void theChatMenuReportsClearsRemovesAndShowsTheProfile() throws Exception {
        chat screen = openChatWithPartner();
        shadowOf(screen).clickMenuItem(R.id.action_report_user);
        // Reporting is confirmed in an alert, and its success is announced by toast.
        waitForAlert(SweetAlertDialog.WARNING_TYPE).findViewById(R.id.confirm_button).performClick();
        waitFor("the report reply", () -> "گزارش ارسال شد".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(screen).clickMenuItem(R.id.action_view_profile);
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileView.class.getName(), profile.getComponent().getClassName());
        // View profile passes the partner's record from data.json as data_target.
        assertEquals("Parsa", new JSONObject(profile.getStringExtra("data_target")).getString("name"));

        shadowOf(screen).clickMenuItem(R.id.action_clear);
        waitForAlert(SweetAlertDialog.WARNING_TYPE).findViewById(R.id.confirm_button).performClick();
        // Clearing the chat finishes the screen, so a new screen built from the same intent is
        // used to test removing the friend.
        waitFor("the clear reply", screen::isFinishing);
        assertEquals(partnerId, lastSent("ClearChats_").getString("username_target"));

        chat again = Robolectric.buildActivity(chat.class, screen.getIntent()).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_remove_friend);
        waitForAlert(SweetAlertDialog.WARNING_TYPE).findViewById(R.id.confirm_button).performClick();
        waitFor("the remove reply", again::isFinishing);
        assertEquals(partnerId, lastSent("RemoveFriend_").getString("username_target"));
    }

    @Test
    public void viewProfileOfAPartnerMissingFromTheDataOpensNothing() throws Exception {
        main = launchSignedUp("Me", "j", "o");
        // data.json holds only another friend, so view profile for a username missing from it
        // starts no activity.
        main.writeToFile(new JSONObject().put("friends_list", new JSONArray().put(friend("z", "Zahra", new JSONArray()))).toString(), "data.json");
        chat screen = Robolectric.buildActivity(chat.class, new Intent().putExtra("username_target", "gone")
                .putExtra("data_file", "data.json")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_view_profile);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void typingBringsTheNewestMessageBackIntoViewAndRowsTellSenderAndPicture() throws Exception {
        main = launchSignedUp("Me", "j", "o");
        // Forty-one chats, newest first: entry 0 is the user's own picture URL, entry 1 is the
        // partner's text, and 39 older own texts follow, so the list is long enough to scroll.
        JSONArray chats = new JSONArray().put(message("https://h/p.jpg", "2026-01-02 10:40", deviceId, "z"))
                .put(message("newest from z", "2026-01-02 10:39", "z", deviceId));
        for (int i = 38; i >= 0; i--) chats.put(message("m" + i, "2026-01-02 10:" + (i < 10 ? "0" + i : i), deviceId, "z"));
        JSONObject data = new JSONObject().put("friends_list", new JSONArray().put(friend("z", "Zahra", chats)));
        main.writeToFile(data.toString(), "data.json");
        chat screen = Robolectric.buildActivity(chat.class, new Intent().putExtra("username_target", "z")
                .putExtra("data_file", "data.json")).setup().get();

        RecyclerView messages = screen.findViewById(R.id.recyclerView_Messages);
        LinearLayoutManager layout = (LinearLayoutManager) messages.getLayoutManager();
        // After scrolling to position 40 the first visible row is past 0; typing one character
        // must bring position 0 back into view.
        messages.scrollToPosition(40);
        idle(10);
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        ((EditText) screen.findViewById(R.id.edt_message)).setText("h");
        idle(10);
        assertEquals(0, layout.findFirstVisibleItemPosition());

        View mine = layout.findViewByPosition(0), theirs = layout.findViewByPosition(1);
        // An own row shows row_me, and because its text is a picture URL it shows image_me and
        // hides text_me; the partner's row hides row_me.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.row_me).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.image_me).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.text_me).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.row_me).getVisibility());
        assertEquals("newest from z", ((TextView) theirs.findViewById(R.id.text_target)).getText().toString());
        // Opening the chat records the time of the newest chat, entry 0, in LastMessageRead.json
        // under the partner's username.
        assertEquals("2026-01-02 10:40", new JSONObject(main.readFromFile("LastMessageRead.json")).getString("z"));
    }

    /**
     * Builds one chat entry with the keys the app's chat data is read from.
     */
    private static JSONObject message(String text, String time, String from, String to) throws Exception {
        return new JSONObject().put("message", text).put("time", time).put("username_sender", from).put("username_receiver", to);
    }

    private static JSONObject friend(String id, String name, JSONArray chats) throws Exception {
        // Builds a friends_list entry with a fixed age, gender, province, photo, online text and
        // flags, so that only id, name and chats vary.
        return new JSONObject().put("username", id).put("name", name).put("age", "20").put("jensiat", "j").put("ostan", "o")
                .put("about", "").put("profile", "http://localhost:5000/placeholder.png").put("online", "آنلاین")
                .put("is_suggested", false).put("is_blocked", false).put("is_typing", "").put("chats", chats);
    }
}
