/*
 * Shows the result of a search as a list of friends. It reads JSON text from the private file
 * named by the "data_" extra and turns each "friends_list" entry into a FriendsModel. A
 * RecyclerView then displays those models. If the "action" extra is "random", it then picks one
 * entry at random, opens the chat screen with that username and closes itself. An empty JSON
 * object is replaced by data.json as read through MainActivity.
 */
package com.gartemex.chat.ui.newchat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.adapter.FriendsAdapter;
import com.gartemex.chat.model.FriendsModel;
import com.gartemex.chat.ui.chat.chat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchedActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FriendsAdapter friendsAdapter;
    private ArrayList<FriendsModel> friendsModel_list;
    /**
     * Raw text read from the results file.
     */
    String data_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searched);

        // "data_" holds a file name, not the JSON itself; SearchingActivity passes
        // "data_searched.json".
        data_ = readFromFile(getIntent().getExtras().getString("data_"));

        // Text that cannot be parsed, including the empty string returned when the file is
        // missing, throws here, and no list is built.
        try {
            FriendsThreader(new JSONObject(data_));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins the lines without separators; JSON treats newlines only as whitespace, so parsing is
     * unaffected. On a read error it prints the trace and returns whatever text was collected so
     * far.
     */
    public String readFromFile(String name_) {

        StringBuilder temp = new StringBuilder();

        try {
            File f = new File(getFilesDir(), name_);
            BufferedReader br = new BufferedReader(new InputStreamReader(new
                    FileInputStream(f)));
            String sCurrentLine = null;
            while ((sCurrentLine = br.readLine()) != null) {
                temp.append(sCurrentLine);
            }
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temp.toString();

    }
    /**
     * Runs synchronously from onCreate on the UI thread. It builds the model list, attaches it to
     * the RecyclerView and may then redirect straight to a chat.
     */
    public void FriendsThreader(JSONObject jsonObject) {

        recyclerView = findViewById(R.id.recyclerView);

        try {
            // An object with no keys is swapped for the contents of data.json, read through
            // MainActivity's own readFromFile.
            if(jsonObject.length() <= 0 ) jsonObject = new JSONObject(MainActivity.getInstance().readFromFile("data.json"));
            JSONArray data = jsonObject.getJSONArray("friends_list");
            friendsModel_list = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {

                FriendsModel model = new FriendsModel();

                JSONObject o = data.getJSONObject(i);

                // Each entry needs "name", "username", "online", "profile" and "chats"; if any is
                // missing, a getter throws and the whole loop stops in the catch below.
                model.setName(o.getString("name"));
                model.setUsername(o.getString("username"));
                model.setOnline(o.getString("online"));
                model.setProfile_url(o.getString("profile"));
                if (o.getJSONArray("chats").length() > 0) {
                    // Only element 0 of "chats" is used as the preview message and time.
                    String last_message = o.getJSONArray("chats").getJSONObject(0).getString("message");

                    if(last_message.startsWith("https://") && last_message.endsWith(".jpg")) {
                        model.setLast_message_text("( عکس )");
                    } else {
                        model.setLast_message_text(last_message);
                    }
                    model.setLast_message_time(o.getJSONArray("chats").getJSONObject(0).getString("time"));
                } else {
                    // An entry with no chats gets a fixed label and an all-zero placeholder time.
                    model.setLast_message_text("بدون پیام");
                    model.setLast_message_time("0000-00-00 00:00");
                }

                friendsModel_list.add(model);
            }

            // Called only after the loop finishes, so the adapter receives the complete list.
            setupRecycler();

            // "action" carries the search type from SearchingActivity; only "random" skips the
            // list view.
            if (getIntent().getExtras().getString("action", "").equals("random")) {
                int max = data.length();
                int min = 0;
                // With min at 0 this is nextInt(length). Five friends, for example, give an index
                // from 0 to 4. An empty array makes nextInt throw, which the catch below logs.
                int randomNum = new Random().nextInt(max - min) + min;
                String target_username = data.getJSONObject(randomNum).getString("username");

                Intent intent = new Intent(this, chat.class);
                intent.putExtra("username_target", target_username);
                // Points the chat screen at the same file that SearchingActivity wrote.
                intent.putExtra("data_file", "data_searched.json");
                startActivity(intent);
                // Finishing means that pressing back from the chat does not return to this list.
                this.finish();
            }

        } catch (Exception e) {
            // Any parse or lookup failure is only logged, and the activity stays open with
            // whatever state was already set.
            Log.e("(((((((-->>>)))))))", e.toString());
        }
    }

    private void setupRecycler() {
        friendsAdapter = new FriendsAdapter(SearchedActivity.this, friendsModel_list);
        recyclerView.setAdapter(friendsAdapter);
        // A vertical list that is not reversed.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SearchedActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns the first key the iterator yields, or "" for an object with no keys. The loop body
     * returns at once, so it runs at most one time.
     */
    private String get_first_key_json(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            return keys.next();
        }
        return "";
    }
}
