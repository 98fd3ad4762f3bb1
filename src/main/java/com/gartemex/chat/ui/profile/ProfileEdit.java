/*
 * Collects a user's profile, uploads a picked photo, and sends everything to the server as one
 * socket event. onCreate binds the views, builds a hidden progress dialog, fills the spinner from
 * ostan_list and, when started with the extra action "edit", prefills the fields from the "MyPref"
 * preferences. Picking an image copies it into app storage, previews it and uploads it as
 * multipart; an accepted https URL is kept in url_file_uploaded. Save emits "signup_" with the
 * fields and that URL. ProfileSignupResponse is public and reachable through getInstance; it
 * handles the reply, and on success sets the login flag and opens MainActivity.
 */
package com.gartemex.chat.ui.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.socket.IOSocket;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class ProfileEdit extends AppCompatActivity {

    /**
     * Holds the most recently created activity, assigned in onCreate; it stays null until then.
     */
    private static ProfileEdit instance = null;
    public static ProfileEdit getInstance() {
        return instance;
    }
    /**
     * The private "MyPref" store supplies the prefill values and token_fcm, and the editor writes
     * the login flag.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    /**
     * The one progress dialog is built hidden in onCreate, shown when a pick arrives, and
     * dismissed by the upload callbacks or the copy failure path.
     */
    private SweetAlertDialog sweetAlertDialog;

    private CircleImageView profile;
    private ImageView edit;
    private EditText edittext_name,edittext_age,edittext_about;
    private RadioGroup radio;
    private Spinner spinner_ostan;
    private Button btn_save;

    /**
     * Set only after a pick has been fully copied into app storage; it is what the upload sends.
     */
    private File profile_file;
    /**
     * Stays null until an upload returns success with an https body. A null put into a JSONObject
     * removes the key, so without an upload the "file" key is absent from the signup payload.
     */
    public String url_file_uploaded = null;

    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        // Assigned before any UI work, so getInstance returns this activity as soon as it exists.
        instance = ProfileEdit.this;

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        profile = findViewById(R.id.profile);
        edit = findViewById(R.id.edit);
        edittext_name = findViewById(R.id.edittext_name);
        edittext_age = findViewById(R.id.edittext_age);
        edittext_about = findViewById(R.id.edittext_about);
        radio = findViewById(R.id.radio);
        spinner_ostan = findViewById(R.id.spinner_ostan);
        btn_save = findViewById(R.id.btn_save);

        // Passing true builds a new progress dialog with this title but does not show it;
        // onSelectFromGalleryResult shows it later.
        SweetLoading(true,"\u0644\u0637\u0641\u0627 \u0645\u0646\u062a\u0638\u0631 \u0628\u0645\u0627\u0646\u06cc\u062f...");

        // GET_CONTENT with CATEGORY_OPENABLE limits the picker to content that openInputStream can
        // read, which the copy step needs.
        edit.setOnClickListener(view -> {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");
            ProfileActivityResultLauncher.launch(photoPickerIntent);
        });

        // The array is wrapped in a list for the adapter, and selection 0 makes the first
        // ostan_list entry the default until an edit prefill replaces it.
        List<String> ostan = new ArrayList<>(Arrays.asList(ostan_list));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, ostan);
        spinner_ostan.setAdapter(dataAdapter);
        spinner_ostan.setSelection(0);

        // Builds the whole payload at click time from the current field values; username is the
        // device's ANDROID_ID and token_fcm falls back to the literal string "null" when no token
        // is stored.
        btn_save.setOnClickListener(view -> {
            try {
                JSONObject json = new JSONObject();
                json.put("username",android_id());
                json.put("file",url_file_uploaded);
                json.put("name",edittext_name.getText().toString());
                json.put("jensiat",get_jensiat(radio));
                json.put("age",edittext_age.getText().toString());
                json.put("ostan",spinner_ostan.getSelectedItem().toString());
                json.put("about",edittext_about.getText().toString());
                json.put("token_fcm",pref.getString("token_fcm","null"));
                // Any exception ends the click silently with nothing sent; for example, with no
                // radio button checked, get_jensiat throws and the catch swallows it.
                IOSocket.getInstance().getIoSocket().emit("signup_",json);
            } catch (Exception e) {}
        });

        // Without extras, or with any other action value, the form stays blank apart from the
        // spinner default.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            if(getIntent().getExtras().getString("action","").equals("edit"))
            {
                // Picasso's centerCrop needs a target size, and resize supplies it.
                // Picasso refuses an empty path, so a missing photo is loaded as null: no photo.
                String my_profile = pref.getString("my_profile","");
                Picasso.get().load(my_profile.isEmpty() ? null : my_profile).centerCrop().resize(100,100).into(profile);
                edittext_name.setText(pref.getString("my_name",""));
                edittext_age.setText(pref.getString("my_age",""));
                // The stored jensiat value is matched against the three RadioButton labels, the
                // same text get_jensiat sends; if none matches, the group keeps its layout state.
                if(pref.getString("my_jensiat","").equals("\u067e\u0633\u0631"))
                    radio.check(R.id.male);
                else if(pref.getString("my_jensiat","").equals("\u062f\u062e\u062a\u0631"))
                    radio.check(R.id.female);
                else if(pref.getString("my_jensiat","").equals("\u0646\u0627\u0645\u0634\u062e\u0635"))
                    radio.check(R.id.not_selected);
                selectSpinnerValue(spinner_ostan, pref.getString("my_ostan",""));
                edittext_about.setText(pref.getString("my_about",""));
            }
        }

    }

    /**
     * Linear scan comparing each item's toString to the given string; the first exact match is
     * selected, and with no match the current selection (index 0 after onCreate) stays.
     */
    private void selectSpinnerValue(Spinner spinner, String myString)
    {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Returns the label text of the checked button, so the value sent is the visible text and not
     * an id. With nothing checked, getCheckedRadioButtonId gives -1, findViewById returns null,
     * and the call throws.
     */
    private String get_jensiat(RadioGroup radioGroup)
    {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        RadioButton radioBtn = findViewById(selectedId);
        return radioBtn.getText().toString();
    }
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity starts. Only RESULT_OK is forwarded; a cancelled picker does nothing.
     */
    ActivityResultLauncher<Intent> ProfileActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    onSelectFromGalleryResult(result.getData());
                }
            });
    private void onSelectFromGalleryResult(Intent data) {
        // This relies on the progress dialog that onCreate built through SweetLoading(true, ...).
        // It is dismissed in the upload callbacks, or at once when the pick cannot be read.
        sweetAlertDialog.show();
        // The bitmap serves only the on-screen preview; if decoding fails, bm stays null and
        // setImageBitmap(null) clears the picture.
        Bitmap bm=null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        profile.setImageBitmap(bm);

        try {
            // Each pick overwrites the same file in internal storage, so only the latest photo is
            // kept.
            File file = new File(getFilesDir(), "img_profile.jpg");
            // Try-with-resources closes the picker stream. A null data or a null stream makes the
            // copy throw, which lands in the catch below.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                copyInputStreamToFile(in, file);
            }
            profile_file = file;

        }catch (Exception e){
            // Nothing readable was picked: no upload, so neither a null nor an earlier file goes up.
            sweetAlertDialog.dismiss();
            Toast.makeText(getApplicationContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u067e\u0644\u0648\u062f \u0639\u06a9\u0633 . \u0645\u062c\u062f\u062f \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
            return;
        }

        // Uploads the copied file to the api_url string resource as multipart part "file"; the
        // progress listener is empty, so only the spinner dialog shows progress.
        AndroidNetworking.upload(getString(R.string.api_url))
                .addMultipartFile("file",profile_file)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener((bytesUploaded, totalBytes) -> {

                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sweetAlertDialog.dismiss();
                        try {
                            if(response.getString("result").equals("success") && response.getString("body").startsWith("https://")) {
                                url_file_uploaded = response.getString("body");
                                Toast.makeText(getApplicationContext(), url_file_uploaded, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), response.getString("body"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Reached when the response lacks "result" or "body", since getString
                            // throws on a missing key.
                            Toast.makeText(getApplicationContext(), "\u062e\u0637\u0627 \u062f\u0631 \u0627\u067e\u0644\u0648\u062f \u0639\u06a9\u0633 . \u0645\u062c\u062f\u062f \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Shows the ANError's string form in an error dialog, then hides the
                        // progress dialog; url_file_uploaded is left unchanged.
                        err_msg(error.toString(),ProfileEdit.this);
                        sweetAlertDialog.dismiss();
                    }
                });

    }
    /**
     * Copies with an 8 KiB buffer until read returns -1; for 20,000 bytes, reads of 8192, 8192 and
     * 3616 fit, though read may return fewer bytes per call. Opening with append false truncates
     * any previous file.
     */
    private void copyInputStreamToFile(InputStream in, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file, false);
        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024 * 8];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Throwable e) {
            // On failure the output is closed before rethrowing, so no handle is left open; the
            // file may hold only part of the data.
            try {
                out.close();
            } catch (Throwable ignore) {
            }
            throw e;
        }
        out.close();
    }


    // ======================Functions Utils======================
    public String android_id() {
        // This value becomes the username in the signup payload, so a profile is tied to the
        // device.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * With IsReset false it only retitles the existing dialog, so a call with true must come first
     * or the field is still null.
     */
    public void SweetLoading(boolean IsReset,String title) {
        if(IsReset) {
            // --- Loading Animation ---
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            SweetAlertDialogSetFont(sweetAlertDialog);

            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setCancelable(false);
            // --- End Loading Animation ---
        }
        sweetAlertDialog.setTitleText(title);
    }
    /**
     * Builds a fresh error dialog each call with the shared font setup; the context decides which
     * window it attaches to.
     */
    public void err_msg(String message,Context context) {
        SweetAlertDialog obj = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("\u062e\u0637\u0627")
                .setContentText(message);
        SweetAlertDialogSetFont(obj).show();
    }
    /**
     * Same as err_msg but with the success type and its own title.
     */
    public void suc_msg(String message,Context context) {
        SweetAlertDialog obj = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("\u0645\u0648\u0641\u0642")
                .setContentText(message);
        SweetAlertDialogSetFont(obj).show();
    }
    /**
     * Fonts are applied in the show listener because the dialog's title, content and button views
     * exist only once it is shown. The same object is returned for chaining, and any earlier show
     * listener on it is replaced.
     */
    private SweetAlertDialog SweetAlertDialogSetFont(SweetAlertDialog obj) {
        obj.setOnShowListener(dialog -> {
            TextView title = obj.findViewById(R.id.title_text);
            title.setTypeface(ResourcesCompat.getFont(ProfileEdit.this, R.font.iran_sans_medium));

            TextView text = obj.findViewById(R.id.content_text);
            text.setTypeface(ResourcesCompat.getFont(ProfileEdit.this, R.font.iran_sans_medium));

            Button confirm_button = obj.findViewById(R.id.confirm_button);
            confirm_button.setTypeface(ResourcesCompat.getFont(ProfileEdit.this, R.font.iran_sans_medium));

            Button cancel_button = obj.findViewById(R.id.cancel_button);
            cancel_button.setTypeface(ResourcesCompat.getFont(ProfileEdit.this, R.font.iran_sans_medium));

        });
        return obj;
    }
    /**
     * Copies the file at the uri's path into dir under the same name through a channel transfer,
     * deleting the source only after the transfer returns. Any exception is swallowed, yet the
     * display name is still shown and returned.
     */
    private String moveFile(Uri file, String dir) {
        File newFile = new File( file.getPath());
        File destination = new File(dir);
        try {
            File current = new File(destination, newFile.getName());
            FileChannel outputChannel = null;
            FileChannel inputChannel = null;
            try {
                outputChannel = new FileOutputStream(current).getChannel();
                inputChannel = new FileInputStream(newFile).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
                inputChannel.close();
                newFile.delete();
            }
            finally {
                if (inputChannel != null) inputChannel.close();
                if (outputChannel != null) outputChannel.close();
            }
        } catch (Exception e) { }
        Toast.makeText(getApplicationContext(),getFileName(file), Toast.LENGTH_SHORT).show();
        return getFileName(file);
    }
    @SuppressLint("Range")
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    // ======================End Functions Utils======================

    public void ProfileSignupResponse(JSONObject msg) {
        // Posting through runOnUiThread lets a caller on any thread reach the dialogs and views.
        runOnUiThread(() -> {
            try {
                if(msg.getString("result").equals("success"))
                {
                    // The login flag is saved before the dialog appears, so it persists even if
                    // the user never presses confirm.
                    editor.putBoolean("login", true).apply();

                    SweetAlertDialog dialog = new SweetAlertDialog(ProfileEdit.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("\u0645\u0648\u0641\u0642")
                            .setContentText("\u062b\u0628\u062a \u0646\u0627\u0645 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f")
                            .setConfirmText("\u0645\u062a\u0648\u062c\u0647 \u0634\u062f\u0645")
                            .setConfirmClickListener(sweetAlertDialog -> {
                                // Confirm opens MainActivity and finishes this screen; the dialog
                                // is not cancelable, so this button is the only way forward.
                                sweetAlertDialog.dismissWithAnimation();
                                startActivity(new Intent(ProfileEdit.this, MainActivity.class));
                                finish();
                            });
                    dialog.setCancelable(false);
                    SweetAlertDialogSetFont(dialog).show();

                }
                else
                {
                    // On failure the server's body text is shown, and a reply without "result" or
                    // "body" is dropped silently by the catch.
                    err_msg(msg.getString("body"),ProfileEdit.this);
                }
            } catch (Exception e) { }
        });
    }

    /**
     * The entry order is the spinner order; index 0 is the default selection, and the prefill only
     * works when a stored value equals one entry exactly.
     */
    String ostan_list[] = {
            "\u0646\u0627\u0645\u0634\u062e\u0635"
            , "\u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646\u200c\u0634\u0631\u0642\u06cc"
            , "\u0622\u0630\u0631\u0628\u0627\u06cc\u062c\u0627\u0646\u200c\u063a\u0631\u0628\u06cc"
            , "\u0627\u0631\u062f\u0628\u06cc\u0644"
            , "\u0627\u0635\u0641\u0647\u0627\u0646"
            , "\u0627\u0644\u0628\u0631\u0632"
            , "\u0627\u06cc\u0644\u0627\u0645"
            , "\u0628\u0648\u0634\u0647\u0631"
            , "\u062a\u0647\u0631\u0627\u0646"
            , "\u0686\u0647\u0627\u0631\u0645\u062d\u0627\u0644\u200c\u0648\u200c\u0628\u062e\u062a\u06cc\u0627\u0631\u06cc"
            , "\u062e\u0631\u0627\u0633\u0627\u0646\u200c\u062c\u0646\u0648\u0628\u06cc"
            , "\u062e\u0631\u0627\u0633\u0627\u0646\u200c\u0631\u0636\u0648\u06cc"
            , "\u062e\u0631\u0627\u0633\u0627\u0646\u200c\u0634\u0645\u0627\u0644\u06cc"
            , "\u062e\u0648\u0632\u0633\u062a\u0627\u0646"
            , "\u0632\u0646\u062c\u0627\u0646"
            , "\u0633\u0645\u0646\u0627\u0646"
            , "\u0633\u06cc\u0633\u062a\u0627\u0646\u200c\u0648\u200c\u0628\u0644\u0648\u0686\u0633\u062a\u0627\u0646"
            , "\u0641\u0627\u0631\u0633"
            , "\u0642\u0632\u0648\u06cc\u0646"
            , "\u0642\u0645"
            , "\u0643\u0631\u062f\u0633\u062a\u0627\u0646"
            , "\u0643\u0631\u0645\u0627\u0646 "
            , "\u0643\u0631\u0645\u0627\u0646\u0634\u0627\u0647"
            , "\u06a9\u0647\u06af\u06cc\u0644\u0648\u06cc\u0647\u200c\u0648\u200c\u0628\u0648\u06cc\u0631\u0627\u062d\u0645\u062f"
            , "\u06af\u0644\u0633\u062a\u0627\u0646"
            , "\u06af\u06cc\u0644\u0627\u0646"
            , "\u0644\u0631\u0633\u062a\u0627\u0646"
            , "\u0645\u0627\u0632\u0646\u062f\u0631\u0627\u0646"
            , "\u0645\u0631\u0643\u0632\u06cc"
            , "\u0647\u0631\u0645\u0632\u06af\u0627\u0646"
            , "\u0647\u0645\u062f\u0627\u0646"
            , "\u06cc\u0632\u062f"};
}
