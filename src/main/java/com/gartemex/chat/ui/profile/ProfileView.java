/*
 * Shows a user's profile: photo, name, age, jensiat, ostan and about text. onCreate reads the
 * "username_target" extra. When it equals the stored "my_username", the fields come from the
 * "MyPref" SharedPreferences; otherwise they are parsed from the JSON string in the "data_target"
 * extra. Tapping the photo opens a dialog showing the same image large. A private method can also
 * fill the views from a "friends_list" array, finding the entry through
 * get_position_from_username.
 */
package com.gartemex.chat.ui.profile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileView extends AppCompatActivity {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private CircleImageView profile;
    private TextView txt_name,txt_age,txt_jensiat,txt_ostan,txt_about;
    /**
     * Set once in onCreate. get_position_from_username compares against it, so it must be assigned
     * before that method runs.
     */
    private String username_target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_view);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        txt_name=findViewById(R.id.txt_name);
        txt_age=findViewById(R.id.txt_age);
        txt_jensiat=findViewById(R.id.txt_jensiat);
        txt_ostan=findViewById(R.id.txt_ostan);
        txt_about=findViewById(R.id.txt_about);
        profile=findViewById(R.id.profile);

        // The launching intent must carry extras. When there are none, getExtras() returns null
        // and this line throws.
        username_target=getIntent().getExtras().getString("username_target");
        // Own profile comes from preferences, others from the passed JSON
        if (username_target.equals(pref.getString("my_username", ""))){
            // Picasso only allows centerCrop after resize, so the photo is cropped to a 500x500
            // square. Picasso refuses an empty path, so a missing photo is loaded as null: no photo.
            String my_profile = pref.getString("my_profile", "");
            Picasso.get().load(my_profile.isEmpty() ? null : my_profile).centerCrop().resize(500, 500).into(profile);
            txt_name.setText(pref.getString("my_name", ""));
            txt_age.setText(pref.getString("my_age", ""));
            txt_jensiat.setText(pref.getString("my_jensiat", ""));
            txt_ostan.setText(pref.getString("my_ostan", ""));
            txt_about.setText(pref.getString("my_about", ""));

        }else {
            try {
                // getString throws JSONException on a missing key, and the catch below stops
                // filling there. For example, if "age" is absent, the photo and name are set but
                // age, jensiat, ostan and about keep their layout defaults.
                JSONObject jsonObject=new JSONObject(getIntent().getExtras().getString("data_target"));
                String photo = jsonObject.getString("profile");
                Picasso.get().load(photo.isEmpty() ? null : photo).centerCrop().resize(500, 500).into(profile);
                txt_name.setText(jsonObject.getString("name"));
                txt_age.setText(jsonObject.getString("age"));
                txt_jensiat.setText(jsonObject.getString("jensiat"));
                txt_ostan.setText(jsonObject.getString("ostan"));
                txt_about.setText(jsonObject.getString("about"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        profile.setOnClickListener(view -> {
            DialogProfileBig();
        });

    }

    /**
     * Fills the same views from the "friends_list" entry whose username matches username_target.
     * It reads data.json through MainActivity when given an object with no keys.
     */
    private void ProfileView(JSONObject jsonObject) {
        try {
            // length() counts keys, so only an object with zero keys triggers the file fallback.
            if (jsonObject.length()<=0){
                jsonObject=new JSONObject(MainActivity.getInstance().readFromFile("data.json"));
            }

            JSONArray array_friend_list=jsonObject.getJSONArray("friends_list");
            Log.e("+++++++>",""+get_position_from_username(array_friend_list));
            // When no entry matches, the index is -1 and getJSONObject throws. The catch below
            // then logs it and no view changes.
            JSONObject inobj = jsonObject.getJSONArray("friends_list").getJSONObject(get_position_from_username(array_friend_list));
            Log.e("--+++++++>",""+inobj.toString());
            String photo = inobj.getString("profile");
            Picasso.get().load(photo.isEmpty() ? null : photo).centerCrop().resize(500, 500).into(profile);
            txt_name.setText(inobj.getString("name"));
            txt_age.setText(inobj.getString("age"));
            txt_jensiat.setText(inobj.getString("jensiat"));
            txt_ostan.setText(inobj.getString("ostan"));
            txt_about.setText(inobj.getString("about"));

        } catch (Exception e) {
            // Every failure, including reading or parsing the file, is only logged and never
            // rethrown.
            Log.e("(((((((-->>>)))))))",""+e.toString());
        }
    }

    // Index of username_target in the list, or -1 when not found
    private int get_position_from_username(JSONArray data) {
        // A bad entry, such as a non-object or one without "username", ends the search and returns
        // -1, as a miss does.
        int pos=-1;
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);

                String my_user = obj.getString("username");
                if (my_user.equals(username_target)) {
                    // The first match wins and later duplicates are ignored. For usernames
                    // ["a","b","a"] with target "a", the result is 0.
                    pos=i;
                    return pos;
                }

            }
        } catch (Exception e) {
            Log.e("=----->","e"+e);
        }
        return pos;
    }

    private void DialogProfileBig() {

        // Inflated with no parent, because the dialog's setView attaches the view.
        View view_alert = LayoutInflater.from(this).inflate(R.layout.dialog_profile_big, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view_alert);

        ImageView profile_big = view_alert.findViewById(R.id.profile_big);
        // Reuses the drawable already in the small view rather than loading the photo again. The
        // large view therefore shows the 500x500 crop, or nothing if Picasso has not finished.
        profile_big.setImageDrawable(profile.getDrawable());
        view_alert.findViewById(R.id.btnClose).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }


}
