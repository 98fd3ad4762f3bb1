/*
 * Shows the users this device has blocked and lets the user unblock one. onCreate posts a
 * BlockList command to the API URL resource, identifying the account by the device's ANDROID_ID.
 * On a "success" result, blocked_list turns the block_list array into FriendsModel rows, which
 * setupRecycler hands to a FriendsAdapter. action_block asks for confirmation, then posts
 * BlockUnblock for the target. On success the activity restarts itself, so onCreate fetches the
 * list again. Every dialog goes through SweetAlertDialogSetFont so that its texts and buttons use
 * the app font.
 */
package com.gartemex.chat.ui.friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gartemex.chat.R;
import com.gartemex.chat.adapter.FriendsAdapter;
import com.gartemex.chat.model.FriendsModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListActivity extends AppCompatActivity {
    /**
     * Progress dialog built by SweetLoading; a call with new_el false reuses this instance, so an
     * earlier call with true must have created it.
     */
    private SweetAlertDialog sweetAlertDialog;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private RecyclerView recyclerView;
    private ArrayList<FriendsModel> friendsModel_list;
    private FriendsAdapter friendsAdapter;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);

        // Same "MyPref" preferences file that FriendsFragment opens.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        // The request runs asynchronously, so the listener methods run only after onCreate has
        // returned. A missing "result" key throws JSONException, which is only printed. Any result
        // other than "success" leaves the screen empty with no message.
        AndroidNetworking.post(getString(R.string.api_url))
                .addBodyParameter("command", "BlockList")
                .addBodyParameter("username", android_id())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("result").equals("success")) {
                                blocked_list(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or HTTP failures are shown in an error dialog that carries the
                        // ANError text.
                        err_msg(error.toString(), BlockListActivity.this);
                    }
                });

    }

    /**
     * Each block_list entry must have name, username and profile. The online, time and message
     * fields get fixed labels, so every FriendsAdapter row shows a blocked status and an unblock
     * hint instead of chat data. A missing key throws, the exception is only logged, and
     * setupRecycler is then never reached, so the list stays empty.
     */
    public void blocked_list(JSONObject response) {

        recyclerView = findViewById(R.id.recyclerView);
        try {

            JSONArray block_list = response.getJSONArray("block_list");

            // A fresh list is built on each call, because setupRecycler also creates a fresh
            // adapter for it.
            friendsModel_list = new ArrayList<>();

            for (int i = 0; i < block_list.length(); i++) {

                FriendsModel model = new FriendsModel();
                JSONObject obj = block_list.getJSONObject(i);
                model.setName(obj.getString("name"));
                model.setUsername(obj.getString("username"));
                model.setOnline("");
                model.setLast_message_time("بلاک شده");
                model.setProfile_url(obj.getString("profile"));
                model.setLast_message_text("جهت آنبلاک کردن کلیک کنید");
                friendsModel_list.add(model);

            }

            setupRecycler();

        } catch (Exception e) {
            Log.e("(((((((-->>>)))))))", e.toString());
        }

    }

    /**
     * There is no setup flag here, unlike FriendsFragment. Every call replaces both the adapter
     * and the layout manager.
     */
    private void setupRecycler() {
            friendsAdapter = new FriendsAdapter(this, friendsModel_list);
            recyclerView.setAdapter(friendsAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Returns the first key in the order keys() yields them, or "" when the object has no keys;
     * for {"a":1} it returns "a".
     */
    private String get_first_key_json(JSONObject json_obj) {
        Iterator<String> iter = json_obj.keys();
        if (iter.hasNext()) {
            return iter.next();
        } else {
            return "";
        }
    }

    /**
     * With new_el true, builds a non-cancelable progress dialog with a fixed bar colour. In both
     * cases it only sets the title, and showing the dialog is left to the caller.
     */
    public void SweetLoading(boolean new_el, String msg) {
        if (new_el) {
            sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setCancelable(false);
        }
        sweetAlertDialog.setTitleText(msg);
    }

    /**
     * Error dialog with a fixed title and msg as its content, shown in the given Context.
     */
    public void err_msg(String msg, Context act) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(act, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("خطا")
                .setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }

    /**
     * Same as err_msg but uses the success dialog type and its own fixed title.
     */
    public void suc_msg(String msg, Context act) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(act, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("موفق")
                .setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }

    /**
     * The typeface is set in an OnShowListener because the dialog's title, content and button
     * views can be looked up only once it is shown. All four view ids must exist in the dialog
     * layout. The same instance is returned, so callers can reassign and keep chaining.
     */
    private SweetAlertDialog SweetAlertDialogSetFont(SweetAlertDialog pDialog) {
        pDialog.setOnShowListener(dialog -> {
            TextView tv_title = ((SweetAlertDialog) dialog).findViewById(R.id.title_text);
            tv_title.setTypeface(ResourcesCompat.getFont(this, R.font.iran_sans_medium));
            TextView tv_content = ((SweetAlertDialog) dialog).findViewById(R.id.content_text);
            tv_content.setTypeface(ResourcesCompat.getFont(this, R.font.iran_sans_medium));
            Button btn = ((SweetAlertDialog) dialog).findViewById(R.id.confirm_button);
            btn.setTypeface(ResourcesCompat.getFont(this, R.font.iran_sans_medium));
            Button btn2 = ((SweetAlertDialog) dialog).findViewById(R.id.cancel_button);
            btn2.setTypeface(ResourcesCompat.getFont(this, R.font.iran_sans_medium));
        });
        return pDialog;
    }

    /**
     * ANDROID_ID is sent as the "username" parameter in both requests here, so the server
     * identifies the current user by device.
     */
    public String android_id() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Nothing is sent until the user confirms; the cancel button only dismisses the dialog.
     */
    public void action_block(String username) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("کاربر آنبلاک شود؟")
                .setConfirmText("بله")
                .setConfirmClickListener(sDialog -> {
                    AndroidNetworking.post(getString(R.string.api_url))
                            .addBodyParameter("command", "BlockUnblock")
                            .addBodyParameter("username", android_id())
                            .addBodyParameter("username_target", username)
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (response.getString("result").equals("success")) {
                                            // Relaunching its own intent and finishing makes
                                            // onCreate fetch the updated list. Passing 0, 0 to
                                            // overridePendingTransition removes the transition
                                            // animation, so the reload appears to happen in place.
                                            startActivity(getIntent());
                                            finish();
                                            overridePendingTransition(0, 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onError(ANError error) {
                                    // The confirm dialog is closed first, so the error dialog does
                                    // not stack on top of it.
                                    sDialog.dismiss();
                                    err_msg(error.toString(), BlockListActivity.this);
                                }
                            });
                })
                .setCancelText("خیر")
                .setCancelClickListener(sDialog -> sDialog.dismiss());

        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();

    }

}
