/*
 * Hosts the app's four bottom-navigation tabs and keeps all of them alive at once, switching
 * between them by hiding the current fragment and showing the chosen one instead of replacing it.
 * On creation it starts MainService, saves the Firebase Messaging token to the "MyPref"
 * preferences, seeds LastMessageRead.json and counts launches to decide when to offer a rating
 * dialog. Each resume sends an initialize_ event with the device id and the stored token over the
 * shared socket. Initializer_ applies an account result passed to it: it saves the fields to
 * preferences and data.json, then fills the friends and profile tabs. Other classes reach the
 * activity through the static getInstance, which onCreate sets.
 */
package com.gartemex.chat;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.gartemex.chat.socket.IOSocket;
import com.gartemex.chat.socket.MainService;
import com.gartemex.chat.ui.friends.FriendsFragment;
import com.gartemex.chat.ui.newchat.NewChatFragment;
import com.gartemex.chat.ui.profile.ProfileEdit;
import com.gartemex.chat.ui.profile.ProfileFragment;
import com.gartemex.chat.ui.store.StoreFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {
    BottomNavigationView navigation;
    /**
     * The four tab fragments are created once along with the activity and never replaced. The
     * navigation listener and Initializer_ reach their views through these fields, so these must
     * be the same instances that onCreate adds to the container.
     */
    final FriendsFragment FriendsFragment = new FriendsFragment();
    final NewChatFragment NewChatFragment = new NewChatFragment();
    final ProfileFragment ProfileFragment = new ProfileFragment();
    final StoreFragment StoreFragment = new StoreFragment();
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    final FragmentManager fm = getSupportFragmentManager();
    /**
     * Holds the fragment now on screen. It starts as FriendsFragment because that is the only tab
     * added without hide in onCreate. Each switch hides this one before showing the next, so it
     * has to keep matching what is visible, or two tabs would show at once.
     */
    Fragment active = FriendsFragment;
    Handler handler = new Handler();
    /**
     * Progress dialog that SweetLoading builds when its first flag is true; later calls only
     * change its title.
     */
    private SweetAlertDialog sweetAlertDialog ;
    private ScaleRatingBar ratingBar;

    private final NavigationBarView.OnItemSelectedListener mOnNavigationItemSelectedListener
            = new NavigationBarView.OnItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case hides the current tab, shows the target and updates active. Returning true
            // lets the bar mark the item as selected; an unknown id returns false and leaves the
            // selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_store:
                    fm.beginTransaction().hide(active).show(StoreFragment).commit();
                    active = StoreFragment;
                    return true;
                case R.id.navigation_friends:
                    fm.beginTransaction().hide(active).show(FriendsFragment).commit();
                    active = FriendsFragment;
                    return true;
                case R.id.navigation_profile:
                    fm.beginTransaction().hide(active).show(ProfileFragment).commit();
                    active = ProfileFragment;
                    return true;
                case R.id.navigation_newchat:
                    fm.beginTransaction().hide(active).show(NewChatFragment).commit();
                    active = NewChatFragment;
                    return true;
            }
            return false;
        }
    };
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("action");
        }
    };

    /**
     * Set in onCreate and never cleared, so getInstance returns null until the first onCreate and
     * the most recently created activity after that.
     */
    private static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = MainActivity.this;


        // Asking to start a service that is already running sends it another start request; it
        // does not create a second service.
        startService(new Intent(this,MainService.class));

        pref = getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        editor.putString("ThreadRunning","friends").apply();

        try{
            // The token arrives asynchronously, so the first onResume of a fresh install can still
            // send an empty token_fcm. A failed task stores nothing.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {



                            if (!task.isSuccessful()) {
                                return;
                            }
                            // Get new FCM registration token
                            String token = task.getResult();
                            // Goes through the activity's shared editor. apply updates the
                            // in-memory preferences at once, so onResume sees the value as soon as
                            // this runs.
                            editor.putString("token_fcm", token).apply();

                        }
                    });

        }catch (Exception e){

        }

        try{

            // The file is created only if it is absent, with one placeholder entry so it holds a
            // valid JSON object from the start; existing contents are kept. getInstance is already
            // this activity here, because instance was set a few lines above.
            File f = new File(getFilesDir(), "LastMessageRead.json");
            if(!f.exists()){
                JSONObject obj = new JSONObject();
                obj.put("xx", "xx");
                getInstance().writeToFile(obj.toString(), "LastMessageRead.json");
            }

        }catch (Exception e){

        }


        navigation = findViewById(R.id.nav_view);
        // A null tint list keeps each icon's own colors instead of tinting them.
        navigation.setItemIconTintList(null);
        // ColorStateList uses the first row whose states match, so the order matters. An enabled,
        // unpressed, unchecked item gets #bfbfbf from the third row; the selected item skips that
        // row and gets black from the fourth.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_enabled}  // enabled
        };

        int[] colors = new int[] {
                Color.parseColor("#bfbfbf"),
                Color.BLACK,
                Color.parseColor("#bfbfbf"),
                Color.BLACK
        };

        ColorStateList myList = new ColorStateList(states, colors);
        navigation.setItemTextColor(myList);

        navigation.setOnItemSelectedListener(mOnNavigationItemSelectedListener);
        // The three hidden tabs are added first and the friends tab is added last and left
        // visible, matching the initial value of active. The commits are asynchronous but run in
        // this order. Tabs that a recreated activity got back from its saved state are removed first,
        // so that each tab is held once, by the fields above.
        for (Fragment restored : fm.getFragments()) fm.beginTransaction().remove(restored).commit();
        fm.beginTransaction().add(R.id.container, ProfileFragment, "ProfileFragment").hide(ProfileFragment).commit();
        fm.beginTransaction().add(R.id.container, StoreFragment, "StoreFragment").hide(StoreFragment).commit();
        fm.beginTransaction().add(R.id.container, NewChatFragment, "NewChatFragment").hide(NewChatFragment).commit();
        fm.beginTransaction().add(R.id.container, FriendsFragment, "FriendsFragment").commit();

        // Selects the friends item so the highlighted bar item matches the tab left visible above.
        navigation.setSelectedItemId(R.id.navigation_friends);
        // Titles are set by menu position, not by item id, so reordering the menu resource moves
        // each title onto a different tab.
        Menu menu = navigation.getMenu();
        MenuItem menuItem = menu.getItem(0);
        menuItem.setTitle("پروفایل");
        MenuItem menuItem1 = menu.getItem(1);
        menuItem1.setTitle("اشتراک");
        MenuItem menuItem2 = menu.getItem(2);
        menuItem2.setTitle("ایجاد چت");
        MenuItem menuItem3 = menu.getItem(3);
        menuItem3.setTitle("دوستان");

        // The first launch only records that the app has been opened and sets the count to 0. The
        // putBoolean is committed by the apply on the next line because both go through the same
        // editor. Each later launch adds one, so launches 1, 2, 3 and 4 give counts 0, 1, 2 and 3,
        // and the dialog first appears on the fourth launch.
        if (pref.getBoolean("FirstOpenApplication", true)){
            editor.putBoolean("FirstOpenApplication", false);
            editor.putInt("CountOpenApplication",0).apply();
        }else{
            editor.putInt("CountOpenApplication",pref.getInt("CountOpenApplication",0) + 1).apply();
            // The count written just above is read back at once because apply updates memory
            // before the disk write. RateShowed is set before the dialog opens, so the dialog
            // appears at most once.
            if (pref.getInt("CountOpenApplication",0) >= 3 && pref.getBoolean("RateShowed",false) == false){
                editor.putBoolean("RateShowed",true).apply();
                DialogRateGooglePlay();
            }

        }

    }


    /**
     * Selecting the item in code switches tabs through the same listener as a user tap.
     */
    public void changeNavigationBottomItemTo_newchat(){
        navigation.setSelectedItemId(R.id.navigation_newchat);
    }
    public void changeNavigationBottomItemTo_friends(JSONObject object){

    }
    public void changeNavigationBottomItemTo_expire(){
        navigation.setSelectedItemId(R.id.navigation_store);
    }
    /**
     * Posts its work to the UI thread because it touches views, so callers may be on any thread.
     * When result is "success" it marks the user as logged in, writes the whole object to
     * data.json, passes it to FriendsThreader, copies the user_details fields into my_ preferences
     * and fills the profile tab. When body is "account not found" it clears login, opens
     * ProfileEdit and finishes this activity; any other body is shown in an error dialog.
     */
    public void Initializer_(JSONObject paramsVerifyAccount){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("---->",paramsVerifyAccount.toString());
                try{
                    if (paramsVerifyAccount.getString("result").equals("success")){
                        editor.putBoolean("login",true).apply();
                        writeToFile(paramsVerifyAccount.toString(), "data.json");
                        FriendsFragment.FriendsThreader(paramsVerifyAccount);
                        // getView is null until the fragment has built its view. The resulting
                        // exception is swallowed by the catch below, which also skips every later
                        // step while keeping the ones already done.
                        final TextView textView_threader_title = FriendsFragment.getView().findViewById(R.id.fragment_friends_title);
                        textView_threader_title.setText("چت با دوستان");
                        JSONObject jsonObject = paramsVerifyAccount.getJSONObject("user_details");
                        editor.putString("my_username",jsonObject.getString("username")).apply();
                        editor.putString("my_name",jsonObject.getString("name")).apply();
                        editor.putString("my_age",jsonObject.getString("age")).apply();
                        editor.putString("my_jensiat",jsonObject.getString("jensiat")).apply();
                        editor.putString("my_ostan",jsonObject.getString("ostan")).apply();
                        editor.putString("my_licence_time",jsonObject.getString("licence_time")).apply();
                        editor.putString("my_profile",jsonObject.getString("profile")).apply();
                        editor.putString("my_about",jsonObject.getString("about")).apply();
                        // getBoolean throws when the key is missing or is not a boolean or
                        // "true"/"false" text. Any earlier getString also throws on a missing key,
                        // so the profile views would stay unfilled.
                        editor.putBoolean("my_ChatFakePassed", jsonObject.getBoolean("ChatFakePassed")).apply();
                        editor.putBoolean("show_pm_default", jsonObject.getBoolean("show_pm_default")).apply();
                        TextView profile_txt_username = ProfileFragment.getView().findViewById(R.id.txt_username);
                        TextView profile_txt_name = ProfileFragment.getView().findViewById(R.id.txt_name);
                        TextView profile_txt_age = ProfileFragment.getView().findViewById(R.id.txt_age);
                        TextView profile_txt_ostan = ProfileFragment.getView().findViewById(R.id.txt_ostan);
                        TextView profile_txt_expire = ProfileFragment.getView().findViewById(R.id.txt_expire);
                        CircleImageView profile_image = ProfileFragment.getView().findViewById(R.id.profile);
                        profile_txt_username.setText(jsonObject.getString("username"));
                        profile_txt_name.setText("نام: "+jsonObject.getString("name"));
                        profile_txt_age.setText("سن: "+jsonObject.getString("age"));
                        profile_txt_ostan.setText("محل زندگی: "+jsonObject.getString("ostan"));
                        profile_txt_expire.setText("اشتراک: "+jsonObject.getString("licence_time")+" روز");
                        // Loads the profile URL into the round image, resized to 200 by 200
                        // pixels.
                        Picasso.get().load(jsonObject.getString("profile")).resize(200,200).into(profile_image);
                    }else if(paramsVerifyAccount.getString("body").equals("account not found")){
                        editor.putBoolean("login",false).apply();
                        startActivity(new Intent(MainActivity.this , ProfileEdit.class));
                        finish();
                    }else{
                        err_msg(paramsVerifyAccount.getString("body"),MainActivity.this);
                    }
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * With first set to true, it builds a new non-cancelable progress dialog and drops the
     * reference to any earlier one. With false, it only changes the title, which needs an earlier
     * true call so that the dialog exists. It never calls show; callers must show the dialog
     * themselves.
     */
    public void SweetLoading(boolean first,String msg){
        if (first){
            sweetAlertDialog = SweetAlertDialogSetFont(new SweetAlertDialog(MainActivity.this,SweetAlertDialog.PROGRESS_TYPE));
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog.setCancelable(false);
        }
        sweetAlertDialog.setTitleText(msg);
    }

    /**
     * Shows an error dialog on the given context with a fixed title and msg as its text; the font
     * is applied when it appears.
     */
    public void err_msg(String msg,Context context){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context,SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText("خطا");
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }
    /**
     * Same as err_msg, but with the success dialog type and its own fixed title.
     */
    public void suc_msg(String msg,Context context){
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context,SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitleText("موفق");
        sweetAlertDialog.setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }
    /**
     * The dialog's text views only exist once it is shown, so the font is set in onShow rather
     * than here. Setting this listener replaces any show listener set on the dialog before. The
     * dialog is returned so calls can be chained.
     */
    private SweetAlertDialog SweetAlertDialogSetFont(SweetAlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                SweetAlertDialog sweetAlertDialog = (SweetAlertDialog)dialogInterface;
                TextView title_text = sweetAlertDialog.findViewById(R.id.title_text);
                title_text.setTypeface(ResourcesCompat.getFont(MainActivity.this, R.font.iran_sans_medium));

                TextView content_text = sweetAlertDialog.findViewById(R.id.content_text);
                content_text.setTypeface(ResourcesCompat.getFont(MainActivity.this, R.font.iran_sans_medium));

                Button confirm_button = sweetAlertDialog.findViewById(R.id.confirm_button);
                confirm_button.setTypeface(ResourcesCompat.getFont(MainActivity.this, R.font.iran_sans_medium));

                Button cancel_button = sweetAlertDialog.findViewById(R.id.cancel_button);
                cancel_button.setTypeface(ResourcesCompat.getFont(MainActivity.this, R.font.iran_sans_medium));
            }
        });
        return dialog;
    }

    /**
     * Device-level id; onResume sends it as the username in initialize_.
     */
    public String android_id() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    /**
     * Overwrites, rather than appends to, the named file in internal storage. Errors are
     * swallowed, so callers cannot tell whether the write succeeded.
     */
    public void writeToFile(String data, String filename) {
        File file = new File(getFilesDir(), filename);
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(data);

        } catch (Exception e) {
        }

    }

    /**
     * Joins the lines with their line breaks removed, which keeps single-line JSON intact. A
     * missing file gives an empty string; a read error gives whatever was read before it.
     */
    public String readFromFile(String filename) {

        StringBuilder text = new StringBuilder();
        File file = new File(getFilesDir(), filename);
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();

    }
    /**
     * Runs on every return to the foreground, not just the first, so initialize_ is sent again
     * each time. Any exception, for example a socket that is not ready, is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username",android_id());
            jsonObject.put("token_fcm",pref.getString("token_fcm",""));
            IOSocket.getInstance().getIoSocket().emit("initialize_",jsonObject);
        }catch (Exception e){

        }
        // Registered here and unregistered in onPause so each registration stays paired.
        // MyFirebaseMessaging sends this action after every incoming message.
        registerReceiver(myReceiver, new IntentFilter("main_activity"));



    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(myReceiver);
    }
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Non-cancelable, so only its two buttons close it. Go reads the rating after dismissing:
     * below 4, for example 3.5, it only shows a thank-you toast. At 4.0 or more it opens this
     * package's store page, first through the market: scheme and then through the web URL when no
     * app handles that scheme.
     */
    private void DialogRateGooglePlay(){

        Dialog dialog_rate = new Dialog(this);
        dialog_rate.setCancelable(false);
        dialog_rate.setContentView(R.layout.dialog_rate);

        Button dialog_rate_btnCancel = dialog_rate.findViewById(R.id.btnCancel);
        dialog_rate_btnCancel.setOnClickListener(view -> {dialog_rate.dismiss();});

        Button dialog_rate_btnGo = dialog_rate.findViewById(R.id.btnGo);
        dialog_rate_btnGo.setOnClickListener(view -> {
            dialog_rate.dismiss();
            ratingBar = dialog_rate.findViewById(R.id.ratingBar);
            float value = ratingBar.getRating(); //get value of rating bar
            if (value < 4.0){
                Toast.makeText(getApplicationContext(),"بابت نظر شما بسیار سپاسگذاریم",Toast.LENGTH_LONG).show();
                return;
            }

            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        dialog_rate.show();
    }
    /**
     * Set by the first back press and cleared 2000 ms later; a second press within that window
     * performs the normal back action.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "جهت خروج مجدد کلید برگشت را بزنید", Toast.LENGTH_SHORT).show();

        // Posted to a new main-looper Handler rather than the handler field, so the reset still
        // runs after onPause clears that field's callbacks.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }

}
