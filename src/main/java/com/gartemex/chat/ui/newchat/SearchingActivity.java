/*
 * Waiting screen shown while a search runs. On creation it builds a request from the intent extras
 * plus the device id and emits it as "search_" on the shared socket. on_response saves the reply
 * to data_searched.json and, 2 s later, opens either ChatFake or SearchedActivity and closes
 * itself. The static instance lets other code reach the activity that was created most recently,
 * and the cancel button is the only way to leave before the reply.
 */
package com.gartemex.chat.ui.newchat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.socket.IOSocket;
import com.gartemex.chat.ui.chat.ChatFake;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;

public class SearchingActivity extends AppCompatActivity {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Button btn_cancel;
    /**
     * Set in onCreate, so it refers to the most recently created SearchingActivity.
     */
    private static SearchingActivity instance;

    /**
     * Created while the activity is being constructed on the main thread, so the delayed
     * navigation also runs there.
     */
    Handler handler = new Handler();


    public static SearchingActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);

        instance = this;

        pref = getSharedPreferences("MyPref", MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();

        btn_cancel = findViewById(R.id.btn_cancel);

        // Removing every pending callback stops a reply that has already arrived from navigating
        // once the user has cancelled.
        btn_cancel.setOnClickListener(v->{
            handler.removeCallbacksAndMessages(null);
            this.finish();
        });

        try {
            JSONObject data = new JSONObject();
            // Optional extras default to empty strings, so the request always contains all six
            // fields; "type" has no default.
            data.put("type", getIntent().getExtras().getString("type"));
            data.put("ostan", getIntent().getExtras().getString("ostan", ""));
            data.put("male_female", getIntent().getExtras().getString("male_female", ""));
            data.put("age_min", getIntent().getExtras().getString("age_min", ""));
            data.put("age_max", getIntent().getExtras().getString("age_max", ""));
            // The user is identified by the device id that MainActivity provides.
            data.put("username", MainActivity.getInstance().android_id());
            IOSocket.getInstance().getIoSocket().emit("search_", data);

        } catch (Exception e) {
            // No search was sent and no reply will come: leave the waiting screen.
            finish();
        }
    }


    /**
     * Overwrites the file in the app's private directory and silently ignores any write error.
     */
    public void writeToFile(String data, String name_) {
        File f = new File(this.getFilesDir(), name_);
        try (BufferedWriter br = new BufferedWriter(new FileWriter(f))) {
            br.write(data);
        } catch (Exception e) {
        }
    }

    /**
     * The reply is saved before any navigation so that the next screens can read it from
     * data_searched.json.
     */
    public void on_response(JSONObject jsonObject) {

        writeToFile(jsonObject.toString(), "data_searched.json");

        Log.e("---->",jsonObject.toString());


        handler.postDelayed(() -> {
            // ChatFake is shown only for random searches when "my_ChatFakePassed" is stored as
            // false; a missing key counts as true and leads to the results instead.
            if(getIntent().getExtras().getString("type").equals("random") && !pref.getBoolean("my_ChatFakePassed", true)){
                startActivity(new Intent(this, ChatFake.class));
                this.finish();
            } else {
                Intent intent = new Intent(this, SearchedActivity.class);
                intent.putExtra("data_", "data_searched.json");
                // The search type goes on as "action", which lets SearchedActivity jump straight
                // into a chat for random searches.
                intent.putExtra("action", getIntent().getExtras().getString("type"));
                startActivity(intent);
                this.finish();
            }
        }, 2000);
    }


    /**
     * Back presses are ignored, leaving the cancel button as the only way out of the waiting
     * screen.
     */
    @Override
    public void onBackPressed() {
       // do nothing
    }
}
