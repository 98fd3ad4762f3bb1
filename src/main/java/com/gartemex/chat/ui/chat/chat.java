/*
 * Shows and drives a one-to-one conversation screen for the partner named by the username_target
 * extra. A friends snapshot is read from the file named by the data_file extra, and
 * ProfileThreader finds the partner's entry in it to fill the header (photo, name, online or
 * typing status) and the reversed message list. Outgoing text goes out as a SendMessage_ socket
 * event. A picture is first uploaded over HTTP, and the returned URL is then sent as text. Socket
 * code reaches the live screen through the static getInstance(); replies enter ReceivedMessage and
 * the action_* methods, which post their work to the UI thread. Two handlers split the timing:
 * handler runs the 5-second own-typing loop and delayed scrolls, and handler_ times out the
 * partner's typing label.
 */
package com.gartemex.chat.ui.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gartemex.chat.CustomTypefaceSpan;
import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.adapter.ChatAdapter;
import com.gartemex.chat.model.ChatModel;
import com.gartemex.chat.socket.IOSocket;
import com.gartemex.chat.ui.profile.ProfileView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps at most one reachable instance in a static field, so the socket layer can push replies
 * into whichever chat screen was created last.
 */
public class chat extends AppCompatActivity {

    /**
     * Reads my_name, my_licence_time and show_pm_default from the "MyPref" store; editor writes
     * ThreadRunning on every send.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private SweetAlertDialog sweetAlertDialog;


    /**
     * Created on the first ProfileThreader pass and handed to ChatAdapter. Later passes clear and
     * refill this same object instead of building a new one, and setupRecycler then calls
     * notifyDataSetChanged on it.
     */
    private ArrayList<ChatModel> chatModel_list;
    private RecyclerView recyclerView_Messages;
    private ChatAdapter chatAdapter;
    private int count_chat_list = 0;
    private CircleImageView profile;
    private TextView profile_name,typing_status;
    private EditText edt_message;
    private ImageView btn_media, btn_send,imgBack;
    /**
     * The partner's object from friends_list; stays null until ProfileThreader finds a matching
     * username.
     */
    private JSONObject data_target;
    /**
     * Set from the partner's is_blocked field and changed by block replies; it picks the title of
     * the block/unblock confirm dialog.
     */
    private boolean is_blocked_target = false;
    public String url_file_uploaded = null;
    private String username_target;
    private ConstraintLayout consWriteMessage;
    /**
     * False until the first setupRecycler call; decides whether the list and adapter are created
     * or only refreshed.
     */
    private boolean recyclerView_setup=false;
    /**
     * Kept apart so that clearing one queue (handler in onPause, handler_ on each typing notice)
     * leaves the other's callbacks in place.
     */
    private Handler handler = new Handler(),handler_=new Handler();
    /**
     * Set true only when the screen is opened with data_file "data.json"; gates both the typing
     * loop and the typing timeout.
     */
    private boolean ThreaderRunning =false;
    private LinearLayout pm_default_layout ;
    private Button btn_pm_default;

    private static chat instance;

    /**
     * Returns null before the first onCreate and after the last instance is destroyed, so callers
     * must check for null.
     */
    public static chat getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the closed screen go; socket replies then find no chat to update.
        if (instance == this) instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Set before any view is bound, so a newer chat screen replaces an older one as the target
        // of socket replies.
        instance = this;

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();


        profile = findViewById(R.id.profile);
        profile.setOnClickListener(view->{

            LayoutInflater layoutInflater = LayoutInflater.from(chat.this);
            View dialog_view_big = layoutInflater.inflate(R.layout.dialog_profile_big, null);
            AlertDialog alertDialog = new AlertDialog.Builder(chat.this).create();
            alertDialog.setView(dialog_view_big);
            ((ImageView) dialog_view_big.findViewById(R.id.profile_big)).setImageDrawable(profile.getDrawable());

            dialog_view_big.findViewById(R.id.btnClose).setOnClickListener(viewx->{
                alertDialog.dismiss();
            });

            alertDialog.show();



        });

        profile_name = findViewById(R.id.profile_name);
        typing_status = findViewById(R.id.typing_status);
        edt_message = findViewById(R.id.edt_message);
        btn_media = findViewById(R.id.btn_media);
        btn_send = findViewById(R.id.btn_send);
        imgBack = findViewById(R.id.imgBack);

        pm_default_layout = findViewById(R.id.pm_default_layout);
        btn_pm_default = findViewById(R.id.btn_pm_default);

        btn_pm_default.setOnClickListener(view->{
            DialogPmDefault();
        });

        imgBack.setOnClickListener(view->{
            finish();
        });

        edt_message.setOnFocusChangeListener((view, hasFocus) -> {
            // Runs on both gaining and losing focus. It is posted on handler, so onPause's queue
            // clear drops it if it is still pending.
            handler.postDelayed(() -> RecyclerToBottom(true), 500);
        });






        edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, including the clear after a send, scrolls to the newest message.
                RecyclerToBottom(true);

                // The two buttons swap: typing "a" hides media and shows send, and deleting it
                // swaps them back, so a text send and a picture pick are never offered at once.
                if (edt_message.getText().toString().isEmpty()) {
                    btn_send.setVisibility(View.GONE);
                    btn_media.setVisibility(View.VISIBLE);
                } else {
                    btn_media.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                }

            }
        });

        btn_send.setOnClickListener(v -> {
            if (!edt_message.getText().toString().isEmpty()) {
                send_message_to_server(android_id(), username_target, edt_message.getText().toString(), false);
                // Clearing the box fires afterTextChanged again, which brings the media button
                // back.
                edt_message.setText("");
            }
        });

        btn_media.setOnClickListener(v -> {
            // Opens a picker for openable images; the chosen item comes back through
            // PictureActivityResultLauncher.
            Intent chooseIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooseIntent.addCategory(Intent.CATEGORY_OPENABLE);
            chooseIntent.setType("image/*");
            PictureActivityResultLauncher.launch(chooseIntent);
        });

        // Both username_target and data_file extras are required; a missing data_file makes the
        // equals call throw.
        username_target = getIntent().getExtras().getString("username_target");
        // Only the "data.json" snapshot turns on live typing; with any other file the 5-second
        // notices and the typing timeout stay off.
        if(getIntent().getExtras().getString("data_file").equals("data.json")){
            ThreaderRunning=true;
        }
        try {
            // Depends on MainActivity's live instance for file reading; a parse failure is only
            // printed, leaving the layout's default header and an empty list.
            ProfileThreader(new JSONObject(MainActivity.getInstance().readFromFile(getIntent().getExtras().getString("data_file"))));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // For "channel" the writing bar is hidden and the toolbar is not installed as the action
        // bar.
        if(username_target.equals("channel")){
            consWriteMessage = findViewById(R.id.consWriteMessage);
            consWriteMessage.setVisibility(View.GONE);
        }else {
            setSupportActionBar(toolbar);

        }


        try {

            // Tells the server that this device opened the partner's profile; any failure while
            // building or emitting is ignored.
            JSONObject send_data = new JSONObject();
            send_data.put("username", android_id());
            send_data.put("name", pref.getString("my_name", "مهسا"));
            send_data.put("username_target", username_target);

            IOSocket.getInstance().getIoSocket().emit("NotificationViewProfile_",send_data);


        }catch (Exception e){}



    }




    // Every 5 seconds, tells the other side we are typing while the message box has text
    private void IsTyping_checker(){
        // Re-posts itself every 5 seconds while ThreaderRunning holds. A notice is sent only when
        // the box has text, with "update" as sender in place of the device id and the typing label
        // as message. onResume starts one loop and onPause's clear of handler stops it.
        handler.postDelayed(()->{
            if(ThreaderRunning){
                if(!edt_message.getText().toString().isEmpty()){
                    Log.e("----->","updated");
                    send_message_to_server("update",username_target,"درحال نوشتن ...",false);

                }
                IsTyping_checker();
            }

        },5000);

    }
    // Falls back to "online" if no new typing notice arrives within 5 seconds
    private void DisableIsTyping_target(){

        // ReceivedMessage clears handler_ before each call, so only the latest notice's timer is
        // pending: notices at 0 s and 3 s revert the label at 8 s.
        handler_.postDelayed(()->{
            if(ThreaderRunning){
                typing_status.setText("آنلاین");
                typing_status.setTextColor(Color.parseColor("#006400"));

            }

        },5000);

    }

    @Override
    protected void onResume() {
        super.onResume();

        IsTyping_checker();

        // Paired with the unregister in onPause; the two calls must stay balanced across resume
        // and pause.
        registerReceiver(myReceiver,new IntentFilter("chat_activity"));
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops every pending callback on handler, which stops the typing loop and any delayed
        // scroll; handler_ is left running.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(myReceiver);
    }
    /**
     * Registered for "chat_activity" broadcasts only between onResume and onPause.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("action");

        }
    };



    /**
     * Routes a send. For a picture it uploads picture_file and, on a good reply, sends the
     * returned URL as text, so the message argument is not used on that path. For text it emits
     * the message directly.
     */
    private void send_message_to_server(String username_sender, String username_receiver, String message, boolean is_picture) {

        Log.e("---->",message);
        Log.e("---->",username_receiver);
        Log.e("---->",username_sender);


        // Written on every send, typing notices included.
        editor.putString("ThreadRunning", "friends").apply();

        if (is_picture) {

            // A fresh progress dialog is built for each picture; both upload callbacks dismiss it.
            SweetLoading(true, "درحال ارسال عکس ...");
            sweetAlertDialog.show();

            AndroidNetworking.upload(getString(R.string.api_url))
                    .addMultipartFile("file", picture_file)
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener((bytesUploaded, totalBytes) -> {
                    }).getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    sweetAlertDialog.dismiss();

                    try {

                        if (response.getString("result").equals("success") && response.getString("body").startsWith("https://")) {

                            url_file_uploaded = response.getString("body");
                            send_message_text_to_server(username_sender, username_receiver, url_file_uploaded);

                        } else {

                            Toast.makeText(getApplicationContext(), response.getString("body"), Toast.LENGTH_LONG).show();

                        }


                    } catch (Exception e) {
                        // Reached when the reply lacks result or body, or when the follow-up send
                        // throws.
                        Toast.makeText(getApplicationContext(), "خطا در اپلود عکس . مجدد امتحان کنید", Toast.LENGTH_LONG).show();

                    }


                }

                @Override
                public void onError(ANError error) {
                    err_msg(error.toString(), chat.this);
                    sweetAlertDialog.dismiss();
                }
            });

        }else {
            send_message_text_to_server(username_sender, username_receiver, message);
        }


    }



    /**
     * The "username" field always carries the device id, while username_sender can differ (it is
     * "update" for typing notices). Any exception while building or emitting is shown in an error
     * dialog.
     */
    public void send_message_text_to_server(String username_sender, String username_receiver,String message){
        try {

            JSONObject send_data = new JSONObject();
            send_data.put("username", android_id());
            send_data.put("username_sender",username_sender );
            send_data.put("username_receiver", username_receiver);
            send_data.put("message", message);
            IOSocket.getInstance().getIoSocket().emit("SendMessage_", send_data);



        }catch (Exception e){
            err_msg(e.toString(), chat.this);
        }


    }

    /**
     * Called by socket code, possibly off the main thread, so all view work is posted with
     * runOnUiThread. An empty object is ignored.
     */
    public void ReceivedMessage(JSONObject response){
        runOnUiThread(() -> {
            if (response.length() > 0) {
                try {

                    if (response.getString("result").equals("success")) {


                        // The has check sends a success reply without a body to the snapshot
                        // branch instead of throwing.
                        if(response.has("body") && response.getString("body").equals("is_typing")){

                            typing_status.setText("درحال نوشتن ...");
                            typing_status.setTextColor(Color.parseColor("#4CAF50"));

                            // Cancels the previous timeout before starting a new one, so the label
                            // does not revert early while notices keep arriving.
                            handler_.removeCallbacksAndMessages(null);

                            DisableIsTyping_target();

                        }else {

                            typing_status.setText("آنلاین");
                            typing_status.setTextColor(Color.parseColor("#006400"));
                            // Also clears any pending typing timeout, since a full snapshot now
                            // sets the status.
                            handler_.removeCallbacksAndMessages(null);

                            // Saved before rendering, so later openings with data.json and
                            // ProfileThreader's empty-response fallback see this snapshot.
                            writeToFile(response.toString(),"data.json");
                            ProfileThreader(response);
                        }











                    } else if(response.getString("body").equals("ابتدا اشتراک تهیه کنید")){

                        DialogExpire();

                    } else {

                        Toast.makeText(getApplicationContext(), response.getString("body"), Toast.LENGTH_LONG).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


    }


    /**
     * Assigned only after a successful copy; the upload reads it.
     */
    private File picture_file;
    /**
     * Registered as a field initializer, before the activity starts, as the Activity Result API
     * requires. Results other than RESULT_OK, such as a cancelled pick, do nothing.
     */
    ActivityResultLauncher<Intent> PictureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    onSelectFromGalleryResult(data);

                }

            });
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Copies the picked content into img_file.jpg in internal storage, replacing the
            // previous copy. A null intent makes data.getData() throw here, which lands in the
            // catch below.
            File file = new File(getFilesDir(), "img_file.jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                copyInputStreamToFile(in, file);
            }
            picture_file = file;

        } catch (Exception e) {
            // Nothing readable was picked: no upload, so neither a null nor an earlier file goes up.
            Toast.makeText(getApplicationContext(), "خطا در اپلود عکس . مجدد امتحان کنید", Toast.LENGTH_LONG).show();
            return;
        }
        // The current box text is passed but not used, since the picture branch sends the uploaded
        // URL instead.
        send_message_to_server(android_id(), username_target, edt_message.getText().toString(),true );


    }
    /**
     * Copies in 8 KB chunks until read returns -1 and overwrites any old file content. The output
     * is closed in finally, while the caller closes the input.
     */
    private void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {

        FileOutputStream out = new FileOutputStream(file, false);
        try {
            byte[] buffer = new byte[8 * 1024];
            int bytes;
            while ((bytes = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
            }
        } finally {
            out.close();
        }
    }


    private void RecyclerToBottom(boolean something_typed){
        // The list is laid out reversed, so the newest message is at position 0.
        recyclerView_Messages.scrollToPosition(0);
    }




    /**
     * Looks up recyclerView_Messages again on each call, then renders the header and list from the
     * given snapshot. An empty object falls back to the saved data.json. Any exception, including
     * a missing key, jumps to the log at the end, so the remaining steps in this method do not
     * run.
     */
    private void ProfileThreader(JSONObject response) {

        recyclerView_Messages = findViewById(R.id.recyclerView_Messages);
        try {

            if (response.length() <= 0) {

                response = new JSONObject(MainActivity.getInstance().readFromFile("data.json"));

            }


            JSONArray friends_list = response.getJSONArray("friends_list");
            // An index of -1 makes getJSONObject throw, so the header, list and banner keep their
            // previous state.
            data_target = response.getJSONArray("friends_list").getJSONObject(get_position_from_username(friends_list));


            String photo = data_target.getString("profile");
            // An empty photo string is passed as null so Picasso makes no request; other URLs are
            // cropped to 500×500.
            Picasso.get().load(photo.isEmpty() ? null : photo).centerCrop().resize(500, 500).into(profile);
            profile_name.setText(data_target.getString("name"));
            if(data_target.getString("online").equals("آنلاین")){

                // Typing counts only if aimed at this device: with device id "abc" the field must
                // read "is_typing:abc", and typing toward anyone else shows the plain online
                // label.
                if(data_target.getString("is_typing").equals("is_typing:"+android_id())){

                    typing_status.setText("درحال نوشتن ...");
                    typing_status.setTextColor(Color.parseColor("#4CAF50"));

                }else {
                    typing_status.setText("آنلاین");
                    typing_status.setTextColor(Color.parseColor("#006400"));

                }




            }else {

                typing_status.setText("آفلاین");
                typing_status.setTextColor(Color.parseColor("#F44336"));

            }

            is_blocked_target = data_target.getBoolean("is_blocked");



            // Index 0 is treated as the newest message; it supplies the last-read time, and the
            // reversed layout draws it at the bottom.
            JSONArray resource_chats = data_target.getJSONArray("chats");
            Log.e("--************>",resource_chats.toString());


            if (!recyclerView_setup) {
                chatModel_list = new ArrayList<>();

            } else {

                chatModel_list.clear();
            }




            count_chat_list = resource_chats.length();

            for (int i = 0; i < resource_chats.length(); i++) {
                ChatModel chatModel = new ChatModel();
                JSONObject jsonObject = resource_chats.getJSONObject(i);
                chatModel.setText(jsonObject.getString("message"));
                chatModel.setTime(jsonObject.getString("time"));
                chatModel.setUsername_sender(jsonObject.getString("username_sender"));
                chatModel.setUsername_receiver(jsonObject.getString("username_receiver"));

                chatModel_list.add(chatModel);

            }

            // The default-message banner appears only when the licence time is 0 or less, there
            // are no chats and show_pm_default is set. A missing or non-numeric my_licence_time
            // makes parseInt throw, which skips setupRecycler for this pass.
            if(Integer.parseInt(pref.getString("my_licence_time",""))<=0 && resource_chats.length()<=0 && pref.getBoolean("show_pm_default",false)){

                pm_default_layout.setVisibility(View.VISIBLE);

            }else {

                pm_default_layout.setVisibility(View.GONE);

            }





            if(resource_chats.length()>0){



                // Records the newest message's time under the partner's username in
                // LastMessageRead.json.
                SaveReadLastMessage(resource_chats.getJSONObject(0).getString("time"),username_target);
            }


            setupRecycler();

        } catch (Exception e) {

            Log.e("(((((((-->>>)))))))", e.toString() + "");

        }


    }





    /**
     * The first call creates the adapter and a reversed vertical LinearLayoutManager, so position
     * 0 sits at the bottom. Later calls only notify the adapter that the shared list changed.
     */
    private void setupRecycler() {
        if (!recyclerView_setup) {
            recyclerView_setup = true;

            chatAdapter = new ChatAdapter(this, chatModel_list);
            recyclerView_Messages.setAdapter(chatAdapter);

            recyclerView_Messages.setLayoutManager(new LinearLayoutManager(chat.this,RecyclerView.VERTICAL,true));
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Linear scan that returns the first entry whose username matches, so with duplicates the
     * earliest one wins.
     */
    private int get_position_from_username(JSONArray jsonArray){

        try {
            for(int i=0;i<jsonArray.length();i++){

                if(jsonArray.getJSONObject(i).getString("username").equals(username_target)){

                     return i;
                }

            }

        }catch (Exception e){

            Log.e("=----->","e"+e);

        }

        // Not found: no entry is taken, so another friend's profile and chats are not shown here.
        return -1;
    }








    /**
     * This device's ANDROID_ID acts as the user's own username in every payload and in the typing
     * check.
     */
    public String android_id(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        MenuItem action_remove_friend = menu.findItem(R.id.action_remove_friend);

        // Restyles each title with a span. From API 28 the platform TypefaceSpan accepts a
        // Typeface; older versions use CustomTypefaceSpan. If the font resource cannot be loaded,
        // sans-serif or the default normal face is used instead.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            String title = menuItem.getTitle().toString();
            Typeface typeface = ResourcesCompat.getFont(chat.this, R.font.iran_sans_light);
            SpannableString spannableString = new SpannableString(title);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                if (typeface != null) {
                    spannableString.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    spannableString.setSpan(new TypefaceSpan("sans-serif"), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                }

            } else {

                if (typeface != null) {
                    spannableString.setSpan(new CustomTypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    spannableString.setSpan(new CustomTypefaceSpan(Typeface.defaultFromStyle(Typeface.NORMAL)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                }

            }
            menuItem.setTitle(spannableString);
        }
        return true;
    }
    /**
     * With first_time true it builds a new non-cancelable progress dialog. With false it only
     * retitles the existing one, so a true call must come first.
     */
    public void SweetLoading(boolean first_time, String title_) {
        if (first_time) {
            sweetAlertDialog = new SweetAlertDialog(chat.this, SweetAlertDialog.PROGRESS_TYPE);
            sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
            sweetAlertDialog.setCancelable(false);
        }
        sweetAlertDialog.setTitleText(title_);


    }
    /**
     * Builds and shows a new error dialog each call, on whatever context is passed in.
     */
    public void err_msg(String msg, Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("خطا")
                .setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();


    }
    public void suc_msg(String msg, Context context) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText("موفق")
                .setContentText(msg);
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();


    }

    /**
     * Fonts are applied in the show listener because the dialog's inner views are found only once
     * it is shown. The same dialog is returned so callers can reassign and show it.
     */
    private SweetAlertDialog SweetAlertDialogSetFont(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.setOnShowListener(dialog -> {

            TextView tv_title = sweetAlertDialog.findViewById(R.id.title_text);
            TextView tv_content = sweetAlertDialog.findViewById(R.id.content_text);
            Button btn_confirm = sweetAlertDialog.findViewById(R.id.confirm_button);
            Button btn_cancel = sweetAlertDialog.findViewById(R.id.cancel_button);
            tv_title.setTypeface(ResourcesCompat.getFont(chat.this, R.font.iran_sans_medium));
            tv_content.setTypeface(ResourcesCompat.getFont(chat.this, R.font.iran_sans_medium));
            btn_confirm.setTypeface(ResourcesCompat.getFont(chat.this, R.font.iran_sans_medium));
            btn_cancel.setTypeface(ResourcesCompat.getFont(chat.this, R.font.iran_sans_medium));
        });
        return sweetAlertDialog;

    }




    /**
     * Serves both directions. A non-empty server reply finishes the screen on success, while the
     * menu passes an empty object that the length check skips. Each call also builds and shows the
     * confirm dialog.
     */
    public void action_clear(JSONObject response) {

        runOnUiThread(() -> {
            if (response.length() > 0) {
                try {

                    if (response.getString("result").equals("success")) {

                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("همه ی پیام ها حذف شوند؟")
                .setConfirmText("بله")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    //send to server
                    try {

                        JSONObject send_data = new JSONObject();
                        send_data.put("username", android_id());
                        send_data.put("username_target", username_target);
                        // Asks the server to clear this conversation; any failure is swallowed.
                        IOSocket.getInstance().getIoSocket().emit("ClearChats_", send_data);


                    } catch (Exception e) {

                    }
                })
                .setCancelText("خیر")
                .setCancelClickListener(sDialog -> sDialog.dismiss());
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }
    /**
     * On a success reply, the exact block-confirmation body sets the flag and any other success
     * body clears it. The body is toasted whatever the result.
     */
    public void action_block(JSONObject response) {

        runOnUiThread(() -> {
            if (response.length() > 0) {
                try {

                    if (response.getString("result").equals("success")) {

                        if(response.getString("body").equals("بلاک شد")){
                            is_blocked_target=true;
                        }else {

                            is_blocked_target=false;
                        }


                    }

                    Toast.makeText(getApplicationContext(), response.getString("body"), Toast.LENGTH_LONG).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });




        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(is_blocked_target ? "کاربر آنبلاک شود؟" : "کاربر بلاک شود؟")
                .setConfirmText("بله")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    //send to server
                    try {

                        JSONObject send_data = new JSONObject();
                        send_data.put("username", android_id());
                        send_data.put("username_target", username_target);
                        IOSocket.getInstance().getIoSocket().emit("BlockUnblock_", send_data);


                    } catch (Exception e) {

                    }
                })
                .setCancelText("خیر")
                .setCancelClickListener(sDialog -> sDialog.dismiss());
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }
    /**
     * The server's success reply to a removal closes the screen; the empty object from the menu
     * only leads to the dialog.
     */
    public void action_remove_friend(JSONObject response) {

        runOnUiThread(() -> {
            if (response.length() > 0) {
                try {

                    if (response.getString("result").equals("success")) {

                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("آیا از لیست دوستان حذف شود؟")
                .setConfirmText("بله")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    //send to server
                    try {

                        JSONObject send_data = new JSONObject();
                        send_data.put("username", android_id());
                        send_data.put("username_target", username_target);
                        IOSocket.getInstance().getIoSocket().emit("RemoveFriend_", send_data);


                    } catch (Exception e) {

                    }
                })
                .setCancelText("خیر")
                .setCancelClickListener(sDialog -> sDialog.dismiss());
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        sweetAlertDialog.show();
    }
    /**
     * Replies are only toasted; success and failure show the body the same way.
     */
    public void action_report(JSONObject response) {

        runOnUiThread(() -> {
            if (response.length() > 0) {
                try {

                    if (response.getString("result").equals("success")) {

                    }

                    Toast.makeText(getApplicationContext(), response.getString("body"), Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });




        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("ایا گزارش تخلف ارسال شود؟")
                .setConfirmText("بله")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    //send to server
                    try {

                        JSONObject send_data = new JSONObject();
                        send_data.put("username", android_id());
                        send_data.put("username_target", username_target);
                        IOSocket.getInstance().getIoSocket().emit("report_", send_data);


                    } catch (Exception e) {

                    }
                })
                .setCancelText("خیر")
                .setCancelClickListener(sDialog -> sDialog.dismiss());
        sweetAlertDialog = SweetAlertDialogSetFont(sweetAlertDialog);
        // The report is emitted only after the user confirms.
        sweetAlertDialog.show();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each action item passes an empty object, so only the confirm dialog in the called method
        // takes effect.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_view_profile:
                // Unset when the partner's entry could not be read.
                if (data_target == null) return true;

                Intent intent = new Intent(chat.this, ProfileView.class);
                intent.putExtra("username_target", username_target);
                intent.putExtra("data_target", data_target.toString());

                startActivity(intent);
                return true;
            case R.id.action_clear:
                action_clear(new JSONObject());
                return true;
            case R.id.action_report_user:
                action_report(new JSONObject());
                return true;
            case R.id.action_block_user:
                action_block(new JSONObject());
                return true;
            case R.id.action_remove_friend:
                action_remove_friend(new JSONObject());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    /**
     * Read-modify-write of a username-to-time map, called with the partner's username. If reading,
     * parsing or writing throws, the catch skips the rest, so an unreadable file is not
     * overwritten with a fresh map.
     */
    private void SaveReadLastMessage(String time, String username_sender) {
        try {
            JSONObject jsonObject = new JSONObject(MainActivity.getInstance().readFromFile("LastMessageRead.json"));
            Log.e("----->",jsonObject.toString());
            jsonObject.put(username_sender, time);
            writeToFile(jsonObject.toString(),"LastMessageRead.json");

        } catch (Exception e) {

        }
    }



    /**
     * Shown when the server rejects a send for a missing subscription; the go button leaves the
     * chat and switches the main screen's tab.
     */
    private void DialogExpire() {

        LayoutInflater layoutInflater = LayoutInflater.from(chat.this);
        View dialog_view_ = layoutInflater.inflate(R.layout.dialog_expire, null);
        AlertDialog alertDialog = new AlertDialog.Builder(chat.this).create();
        alertDialog.setView(dialog_view_);


        dialog_view_.findViewById(R.id.btnGo).setOnClickListener(view->{
            alertDialog.dismiss();
            finish();

            // Uses a new Handler instead of the handler field, so onPause clearing that field's
            // queue during finish does not cancel the tab switch.
            new Handler().postDelayed(()-> MainActivity.getInstance().changeNavigationBottomItemTo_expire(),500);
        });
        dialog_view_.findViewById(R.id.btnCancel).setOnClickListener(view->{
            alertDialog.dismiss();
        });

        alertDialog.show();


    }

    private void DialogPmDefault() {

        LayoutInflater layoutInflater = LayoutInflater.from(chat.this);
        View dialog_view_ = layoutInflater.inflate(R.layout.dialog_pm_list_default, null);
        AlertDialog alertDialog = new AlertDialog.Builder(chat.this).create();
        alertDialog.setView(dialog_view_);







        dialog_view_.findViewById(R.id.btn_send_default_pm).setOnClickListener(view->{
            alertDialog.dismiss();

            RadioGroup radioGroup = dialog_view_.findViewById(R.id.radio_pms);
            int checked_radioButtonID = radioGroup.getCheckedRadioButtonId();
            // Needs a checked radio button; with none, the id is -1, no view is found and reading
            // its text fails.
            RadioButton radioButton = dialog_view_.findViewById(checked_radioButtonID);

            // The chosen preset goes out as a normal text message.
            send_message_to_server(android_id(), username_target, radioButton.getText().toString(), false);

        });


        dialog_view_.findViewById(R.id.btn_cancel_send_default_pm).setOnClickListener(view->{
            alertDialog.dismiss();
        });

        alertDialog.show();


    }


    /**
     * Replaces the named file in internal storage with the given text; write errors are silently
     * dropped.
     */
    public void writeToFile(String data,String filename) {
        File file = new File(getFilesDir(), filename);
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(data);
        } catch (Exception e) {

        }



    }

}
