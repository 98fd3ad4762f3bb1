package com.gartemex.chat.ui.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.CustomTypefaceSpan;
import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.adapter.ChatAdapter;
import com.gartemex.chat.model.ChatModel;
import com.gartemex.chat.socket.IOSocket;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class ChatFake extends AppCompatActivity {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    private TextView profile_name, typing_status;
    private CircleImageView profile;
    private EditText edt_message;
    private ImageView btn_media, btn_send, imgBack;
    private RecyclerView recyclerView_Messages;
    private ChatAdapter chatAdapter;
    private ArrayList<ChatModel> chatModel_list;
    private LinearLayout pm_default_layout;
    private int count_chat_list = 0;
    private boolean is_blocked_target = false;
    private boolean recyclerView_setup = false;
    private Handler handler = new Handler();

    int chat_max_count = 4;
    int chat_passed_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();


        try {
            JSONObject obj = new JSONObject();
            obj.put("username", android_id());
            IOSocket.getInstance().getIoSocket().emit("ChatFakePassedInsert_", obj);
        } catch (Exception e) {
        }

        profile = findViewById(R.id.profile);
        profile_name = findViewById(R.id.profile_name);
        typing_status = findViewById(R.id.typing_status);

        edt_message = findViewById(R.id.edt_message);
        btn_media = findViewById(R.id.btn_media);
        btn_send = findViewById(R.id.btn_send);
        imgBack = findViewById(R.id.imgBack);

        pm_default_layout = findViewById(R.id.pm_default_layout);
        pm_default_layout.setVisibility(View.GONE);


        ProfileThreader();


        imgBack.setOnClickListener(view -> {
            finish();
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
                if (edt_message.getText().toString().isEmpty()) {
                    btn_send.setVisibility(View.GONE);
                    btn_media.setVisibility(View.VISIBLE);
                } else {
                    btn_media.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                }
            }
        });


        btn_send.setOnClickListener(view -> {

            if (!edt_message.getText().toString().isEmpty()) {


                if (chat_passed_count >= chat_max_count) {
                    DialogExpire();
                    return;
                }


                handler.postDelayed(() -> {

                    chat_passed_count++;

                    ChatModel cm = new ChatModel();
                    cm.setText(edt_message.getText().toString());
                    cm.setTime("");
                    cm.setUsername_sender(android_id());
                    cm.setUsername_receiver("fake");
                    chatModel_list.add(cm);

                    setupRecycler();

                    edt_message.setText("");

                }, 100);

                handler.postDelayed(() -> {
                    typing_status.setText("درحال نوشتن ...");
                }, 1000);

                handler.postDelayed(() -> {
                    typing_status.setText("آنلاین");

                    chat_passed_count++;
                    ChatModel cm = new ChatModel();
                    cm.setText("اصل میدی؟");
                    cm.setTime("");
                    cm.setUsername_sender("fake");
                    cm.setUsername_receiver(android_id());
                    chatModel_list.add(cm);
                    setupRecycler();

                }, 3000);


            }
        });


        btn_media.setOnClickListener(view -> {
            Intent i = new Intent(
                    Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);


            i.setType("image/*");

        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


    }


    private void ProfileThreader() {


        recyclerView_Messages = findViewById(R.id.recyclerView_Messages);


        try {

            if (pref.getString("my_jensiat", "").equals("پسر")) {

                String[] name_list = {"بهار", "نگار", "محدیث", "سحر"};

                int min = 1;
                int max = 4;
                int random_image = new Random().nextInt((max - min) + 1) + min;
                if (random_image == 1) {
                    Picasso.get().load(R.drawable.fake_girl_1).centerCrop().resize(100, 100).into(profile);
                } else if (random_image == 2) {
                    Picasso.get().load(R.drawable.fake_girl_2).centerCrop().resize(100, 100).into(profile);
                } else if (random_image == 3) {
                    Picasso.get().load(R.drawable.fake_girl_3).centerCrop().resize(100, 100).into(profile);
                } else if (random_image == 4) {
                    Picasso.get().load(R.drawable.fake_girl_4).centerCrop().resize(100, 100).into(profile);
                }
                profile_name.setText(name_list[new Random().nextInt(name_list.length)]);


            } else {

                String[] name_list = {"جواد", "پویا"};


                int min = 1;
                int max = 2;
                int random_image = new Random().nextInt((max - min) + 1) + min;
                if (random_image == 1) {
                    Picasso.get().load(R.drawable.fake_boy_1).centerCrop().resize(100, 100).into(profile);
                } else if (random_image == 2) {
                    Picasso.get().load(R.drawable.fake_boy_2).centerCrop().resize(100, 100).into(profile);
                }
                profile_name.setText(name_list[new Random().nextInt(name_list.length)]);

            }


            if (!recyclerView_setup) {
                chatModel_list = new ArrayList<>();
            } else {
                chatModel_list.clear();
            }


            typing_status.setText("آنلاین");
            typing_status.setTextColor(Color.parseColor("#006400"));


            handler.postDelayed(() -> {


                typing_status.setText("درحال نوشتن ...");

            }, 500);


            handler.postDelayed(() -> {
                typing_status.setText("آنلاین");


                chat_passed_count++;
                ChatModel cm = new ChatModel();
                cm.setText("سلام");
                cm.setTime("");
                cm.setUsername_sender("fake");
                cm.setUsername_receiver(android_id());
                chatModel_list.add(cm);
                setupRecycler();


            }, 2000);

            handler.postDelayed(() -> {

                typing_status.setText("درحال نوشتن ...");

            }, 3000);


            handler.postDelayed(() -> {
                typing_status.setText("آنلاین");
                chat_passed_count++;

                ChatModel cm = new ChatModel();
                cm.setText("خوبی؟");
                cm.setTime("");
                cm.setUsername_sender("fake");
                cm.setUsername_receiver(android_id());
                chatModel_list.add(cm);
                setupRecycler();


            }, 6000);


        } catch (Exception e) {
            Log.e("(((((((-->>>)))))))", e.toString());
        }


    }


    private void setupRecycler() {
        if (!recyclerView_setup) {
            recyclerView_setup = true;
            chatAdapter = new ChatAdapter(ChatFake.this, chatModel_list);
            recyclerView_Messages.setAdapter(chatAdapter);
            recyclerView_Messages.setLayoutManager(new LinearLayoutManager(ChatFake.this, LinearLayoutManager.VERTICAL, false));
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scripted replies still pending would update a closed screen.
        handler.removeCallbacksAndMessages(null);
    }

    public String android_id() {
        return Settings.Secure.getString(ChatFake.this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        final MenuItem removeFriendMenuItem = menu.findItem(R.id.action_remove_friend);
        if (count_chat_list <= 0) {
            removeFriendMenuItem.setVisible(false);
        } else {
            removeFriendMenuItem.setVisible(true);
        }

        for (int menuItemIndex = 0; menuItemIndex < menu.size(); menuItemIndex++) {
            MenuItem menuItem = menu.getItem(menuItemIndex);
            String title = menuItem.getTitle().toString();
            Typeface mTypeface = ResourcesCompat.getFont(this, R.font.iran_sans_light);
            SpannableString mNewTitle = new SpannableString(title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                TypefaceSpan typefaceSpan = mTypeface != null ? new TypefaceSpan(mTypeface) : new TypefaceSpan("sans-serif");
                mNewTitle.setSpan(typefaceSpan, 0, title.length(), Spanned
                        .SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                CustomTypefaceSpan typefaceSpan = mTypeface != null ? new CustomTypefaceSpan(mTypeface) : new CustomTypefaceSpan(Typeface.defaultFromStyle(Typeface.NORMAL));
                mNewTitle.setSpan(typefaceSpan, 0, title.length(), Spanned
                        .SPAN_EXCLUSIVE_INCLUSIVE);
            }


            menuItem.setTitle(mNewTitle);
        }

        return true;
    }


    private void DialogExpire() {
        View view = LayoutInflater.from(ChatFake.this).inflate(R.layout.dialog_expire, null);
        View btnCancel, btnGo;
        btnCancel = view.findViewById(R.id.btnCancel);
        btnGo = view.findViewById(R.id.btnGo);

        AlertDialog alertDialog = new AlertDialog.Builder(ChatFake.this).create();
        alertDialog.setView(view);
        btnGo.setOnClickListener(view1 -> {
            alertDialog.dismiss();
            finish();
            new Handler().postDelayed(() -> {
                MainActivity.getInstance().changeNavigationBottomItemTo_expire();
            }, 500);
        });
        btnCancel.setOnClickListener(view1 -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }


}
