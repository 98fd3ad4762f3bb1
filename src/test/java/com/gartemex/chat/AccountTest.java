/*
 * Drives sign-up, profile display and the profile tab from start to finish against the socket
 * backend, using AppTest's helpers to launch MainActivity, follow started activities and wait for
 * alerts. A fresh device signs up through ProfileEdit, while other tests first sign the device up
 * from a separate connection so MainActivity finds the account. Checks read views, the MyPref
 * preferences and the last events the app's socket sent. Steps that depend on a server reply poll
 * the main looper, because replies arrive asynchronously.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gartemex.chat.ui.friends.BlockListActivity;
import com.gartemex.chat.ui.profile.ProfileEdit;
import com.gartemex.chat.ui.profile.ProfileView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Fills the profile form's three text fields; the about text is fixed so that only name and
     * age vary between calls.
     */
    private static void fill(Activity form, String name, String age) {
        ((EditText) form.findViewById(R.id.edittext_name)).setText(name);
        ((EditText) form.findViewById(R.id.edittext_age)).setText(age);
        ((EditText) form.findViewById(R.id.edittext_about)).setText("hi");
    }

    /** A new device: MainActivity is told the account is not found and opens ProfileEdit. */
    private ProfileEdit openSignUp() {
        MainActivity first = launchMain();
        // With no account for this device id, MainActivity finishes once the server answers, so
        // its finishing marks the point where the sign-up screen has been started.
        waitFor("ProfileEdit", first::isFinishing);
        return follow(first, ProfileEdit.class);
    }

    @Test
    public void aNewDeviceSignsUpAndItsProfileFillsTheTabAndTheEditForm() throws Exception {
        ProfileEdit form = openSignUp();

        // An empty name is rejected at save time with an error alert, before any sign-up goes out.
        fill(form, "", "22");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("نام را وارد کنید", waitForAlert(SweetAlertDialog.ERROR_TYPE).getContentText());

        fill(form, "Mina", "22");
        ((RadioGroup) form.findViewById(R.id.radio)).check(R.id.female);
        // Position 5 is picked here so the edit form opened later can be checked to restore the
        // same spinner position.
        Spinner ostan = form.findViewById(R.id.spinner_ostan);
        ostan.setSelection(5);
        form.findViewById(R.id.btn_save).performClick();
        // Confirming the success alert closes the form and starts MainActivity, which the
        // following lines take over.
        waitForAlert(SweetAlertDialog.SUCCESS_TYPE).findViewById(R.id.confirm_button).performClick();
        assertTrue(form.isFinishing());

        MainActivity main = follow(form, MainActivity.class);
        TextView name = main.ProfileFragment.getView().findViewById(R.id.txt_name);
        // The profile tab is filled from the server's reply, so its name line is polled until it
        // shows the prefixed name.
        waitFor("the profile tab", () -> name.getText().toString().equals("نام: Mina"));
        // The shown username is the Android id that setUpDevice assigned, and a new account shows
        // zero subscription days.
        assertEquals(deviceId, ((TextView) main.ProfileFragment.getView().findViewById(R.id.txt_username)).getText().toString());
        assertEquals("اشتراک: 0 روز", ((TextView) main.ProfileFragment.getView().findViewById(R.id.txt_expire)).getText().toString());
        // Sign-up also stores gender and province in preferences; gender is kept as the label
        // string, not the radio button id.
        assertEquals(app.getString(R.string.jensiat_female), prefs().getString("my_jensiat", ""));
        assertEquals(ostan.getSelectedItem().toString(), prefs().getString("my_ostan", ""));

        main.ProfileFragment.getView().findViewById(R.id.linearSeeInformation).performClick();
        // The see-information row starts ProfileEdit with action edit, and a screen built from
        // that intent must come up prefilled with the saved values.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("action"));
        ProfileEdit again = Robolectric.buildActivity(ProfileEdit.class, edit).setup().get();
        assertEquals("Mina", ((EditText) again.findViewById(R.id.edittext_name)).getText().toString());
        assertEquals("22", ((EditText) again.findViewById(R.id.edittext_age)).getText().toString());
        assertEquals(R.id.female, ((RadioGroup) again.findViewById(R.id.radio)).getCheckedRadioButtonId());
        assertEquals(5, ((Spinner) again.findViewById(R.id.spinner_ostan)).getSelectedItemPosition());
    }

    @Test
    public void aReplyOtherThanAccountNotFoundIsShownAsAnError() throws Exception {
        MainActivity main = launchSignedUp("Ali", "x", "y");
        // Initializer_ is handed a failing reply directly: its body becomes the error alert's text
        // and MainActivity stays open, unlike the account-not-found path, which finishes it.
        main.Initializer_(new JSONObject().put("result", "fail").put("body", "server down"));
        assertEquals("server down", waitForAlert(SweetAlertDialog.ERROR_TYPE).getContentText());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPickedPhotoIsUploadedAndItsHttpsUrlIsSentWithSignUp() throws Exception {
        ProfileEdit form = openSignUp();
        form.findViewById(R.id.edit).performClick();
        // The photo button asks for content through ACTION_GET_CONTENT, and the picker's result is
        // then delivered by hand with a file URI.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A few bytes are written to a cache file so that the picked URI points at readable
        // content.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The upload runs in the background, so the field is polled until it holds the URL the
        // server returned.
        waitFor("the upload", () -> form.url_file_uploaded != null);
        // The returned URL must be an https uploads path whose file name is word characters
        // followed by .jpg.
        assertTrue(form.url_file_uploaded, form.url_file_uploaded.matches("https://localhost:5443/uploads/\\w+\\.jpg"));
        fill(form, "Reza", "30");
        form.findViewById(R.id.btn_save).performClick();
        waitForAlert(SweetAlertDialog.SUCCESS_TYPE);
        // The uploaded URL travels with the signup_ event under the file key.
        assertEquals(form.url_file_uploaded, lastSent("signup_").getString("file"));
    }

    @Test
    public void anUnreadablePickIsNotUploaded() throws Exception {
        ProfileEdit form = openSignUp();
        form.findViewById(R.id.edit).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // This URI names a file that was never written, so reading the pick fails at once.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
        assertEquals("\u062e\u0637\u0627 \u062f\u0631 \u0627\u067e\u0644\u0648\u062f \u0639\u06a9\u0633 . \u0645\u062c\u062f\u062f \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f", ShadowToast.getTextOfLatestToast());
        // The failure shows an error toast, and no progress dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Another second of looper time passes and the URL is still null, showing that no upload
        // started.
        idle(1000);
        assertEquals(null, form.url_file_uploaded);
    }

    @Test
    public void profileViewOpensWhenThePhotoIsEmpty() throws Exception {
        // For its own username ProfileView reads the profile from preferences, so only username
        // and name are stored here.
        prefs().edit().putString("my_username", deviceId).putString("my_name", "Sima").apply();
        ProfileView own = Robolectric.buildActivity(ProfileView.class,
                new Intent().putExtra("username_target", deviceId)).setup().get();
        assertEquals("Sima", ((TextView) own.findViewById(R.id.txt_name)).getText().toString());

        // The other user's JSON carries an empty profile URL, and the screen must still open and
        // show the about text.
        JSONObject other = new JSONObject().put("profile", "").put("name", "Omid")
                .put("age", "31").put("jensiat", "j").put("ostan", "o").put("about", "a");
        ProfileView view = Robolectric.buildActivity(ProfileView.class, new Intent()
                .putExtra("username_target", "someone").putExtra("data_target", other.toString())).setup().get();
        assertEquals("a", ((TextView) view.findViewById(R.id.txt_about)).getText().toString());
    }

    @Test
    public void profileViewShowsTheOwnProfileFromPreferencesAndAnotherFromItsJson() throws Exception {
        launchSignedUp("Sima", "x", "y");
        ProfileView own = Robolectric.buildActivity(ProfileView.class,
                new Intent().putExtra("username_target", deviceId)).setup().get();
        assertEquals("Sima", ((TextView) own.findViewById(R.id.txt_name)).getText().toString());
        // Age 25 comes from signUpThisDevice, which signs this device up with that age.
        assertEquals("25", ((TextView) own.findViewById(R.id.txt_age)).getText().toString());

        JSONObject other = new JSONObject().put("profile", "http://localhost:5000/placeholder.png").put("name", "Omid")
                .put("age", "31").put("jensiat", "j").put("ostan", "o").put("about", "a");
        // Any username other than this device's makes ProfileView read the user from the
        // data_target JSON extra.
        ProfileView view = Robolectric.buildActivity(ProfileView.class, new Intent()
                .putExtra("username_target", "someone").putExtra("data_target", other.toString())).setup().get();
        assertEquals("Omid", ((TextView) view.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("a", ((TextView) view.findViewById(R.id.txt_about)).getText().toString());
        // Tapping the photo opens a full-size dialog, and its close button dismisses it again.
        view.findViewById(R.id.profile).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        big.findViewById(R.id.btnClose).performClick();
        assertFalse(big.isShowing());
    }

    @Test
    public void theProfileTabRowsOpenTheirScreensSheetsAndShare() throws Exception {
        MainActivity main = launchSignedUp("Tara", "x", "y");
        android.view.View tab = main.ProfileFragment.getView();

        // The rules row opens a bottom sheet whose text includes the rules heading; the sheet's
        // btn_search button closes it.
        tab.findViewById(R.id.linearRolls).performClick();
        BottomSheetDialog rules = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) rules.findViewById(R.id.content_text)).getText().toString().contains("قوانین و مقررات"));
        rules.findViewById(R.id.btn_search).performClick();
        assertFalse(rules.isShowing());

        tab.findViewById(R.id.linearContact).performClick();
        // The contact row shows a sheet whose text carries the contact mail address.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString().contains("contact@mail.example"));

        // Share starts a chooser that wraps a text intent, and that text links to the app's store
        // details page.
        tab.findViewById(R.id.linearShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.gbwats.app1"));

        tab.findViewById(R.id.linearBlockUser).performClick();
        assertEquals(BlockListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The exit row finishes MainActivity itself.
        tab.findViewById(R.id.linearExit).performClick();
        assertTrue(main.isFinishing());
    }
}
