/*
 * Fragment that lists friends vertically and suggested users horizontally in two RecyclerViews,
 * filled from the JSON object passed to FriendsThreader. onCreateView must run before
 * FriendsThreader, which reads the inflated view and its loading and not-found layouts. Each
 * friends_list entry goes to the suggested list when is_suggested is true and to the friends list
 * otherwise. Two setup flags make the first call create the adapters; later calls clear and refill
 * the same lists, then notify.
 */
package com.gartemex.chat.ui.friends;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.adapter.FriendsAdapter;
import com.gartemex.chat.adapter.SuggestedAdapter;
import com.gartemex.chat.model.FriendsModel;
import com.gartemex.chat.model.SuggestedModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends Fragment {

    /**
     * Inflated layout; FriendsThreader looks up both RecyclerViews from it, so it must be set
     * first.
     */
    View view;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private RecyclerView recyclerView, recyclerView_suggested;
    /**
     * Set once the matching adapter exists; after that the list is cleared and reused instead of
     * being replaced.
     */
    private boolean recyclerView_setup = false;
    private boolean recyclerView_setup_suggested = false;
    private ArrayList<FriendsModel> friendsModel_list;
    private ArrayList<SuggestedModel> suggestedModel_list;
    private FriendsAdapter friendsAdapter;
    private SuggestedAdapter suggestedAdapter;
    private LinearLayout layout_loading, layout_not_found;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Preferences are reopened each time the fragment becomes visible again.
        if (!hidden) {
            pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            editor = pref.edit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        view = inflater.inflate(R.layout.fragment_friends, container, false);

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        layout_loading = view.findViewById(R.id.layout_loading);
        layout_not_found = view.findViewById(R.id.layout_not_found);

        return view;
    }

    public void FriendsThreader(JSONObject response) {

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView_suggested = view.findViewById(R.id.recyclerView_suggested);
        try {

            // An empty response falls back to the locally stored data.json
            JSONObject json_data;
            if (response.length() <= 0) {
                // readFromFile must return valid JSON containing friends_list; otherwise the
                // exception is logged and the lists stay unchanged.
                json_data = new JSONObject(MainActivity.getInstance().readFromFile("data.json"));
            } else {
                json_data = response;
            }

            JSONArray friends = json_data.getJSONArray("friends_list");

            // The adapter keeps a reference to this list, so after setup it is cleared in place
            // rather than replaced; a new list would leave the adapter showing the old rows.
            if (!recyclerView_setup) {
                friendsModel_list = new ArrayList<>();
            } else {
                friendsModel_list.clear();
            }

            layout_loading.setVisibility(View.GONE);
            // The count includes suggested entries. A friends_list holding only suggestions
            // therefore hides the not-found layout even though the friends list stays empty.
            if (friends.length() <= 0) {
                layout_not_found.setVisibility(View.VISIBLE);
            } else {
                layout_not_found.setVisibility(View.GONE);
            }

            if (!recyclerView_setup_suggested) {
                suggestedModel_list = new ArrayList<>();
            } else {
                suggestedModel_list.clear();
            }

            for (int i = 0; i < friends.length(); i++) {

                JSONObject obj = friends.getJSONObject(i);

                Log.e("---->", obj.toString());

                if (obj.getBoolean("is_suggested")) {

                    SuggestedModel model = new SuggestedModel();
                    model.setName(obj.getString("name"));
                    model.setUsername(obj.getString("username"));
                    model.setProfile_url(obj.getString("profile"));
                    Log.e("----->", obj.getString("profile"));
                    suggestedModel_list.add(model);

                } else {

                    FriendsModel model = new FriendsModel();
                    model.setName(obj.getString("name"));
                    model.setUsername(obj.getString("username"));
                    model.setOnline(obj.getString("online"));
                    model.setProfile_url(obj.getString("profile"));
                    // The first element of chats is the one shown as the last message.
                    if (obj.getJSONArray("chats").length() > 0) {
                        String text = obj.getJSONArray("chats").getJSONObject(0).getString("message");
                        if(text.startsWith("https://") && text.endsWith(".jpg")) {
                            model.setLast_message_text("( عکس )");
                        } else {
                            model.setLast_message_text(text);
                        }
                        model.setLast_message_time(obj.getJSONArray("chats").getJSONObject(0).getString("time"));
                    } else {
                        // Friends with no chats get a fixed label and an all-zero time string.
                        model.setLast_message_text("بدون پیام");
                        model.setLast_message_time("0000-00-00 00:00");
                    }
                    friendsModel_list.add(model);

                }

            }

            // Both adapters are set up or notified only after the loop, so each sees its complete
            // list.
            setupRecycler();
            setupRecyclerSuggested();

        } catch (Exception e) {
            Log.e("(((((((-->>>)))))))", e.toString());
        }

    }

    /**
     * On first use this creates the adapter and a vertical layout; after that it only calls
     * notifyDataSetChanged on the list that was refilled in place.
     */
    private void setupRecycler() {
        if (!recyclerView_setup) { //قبلا ست شده یا نه
            recyclerView_setup = true;
            friendsAdapter = new FriendsAdapter(view.getContext(), friendsModel_list);
            recyclerView.setAdapter(friendsAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            friendsAdapter.notifyDataSetChanged();
        }
    }

    private void setupRecyclerSuggested() {
        if (!recyclerView_setup_suggested) { //قبلا ست شده یا نه
            recyclerView_setup_suggested = true;
            suggestedAdapter = new SuggestedAdapter(view.getContext(), suggestedModel_list);
            recyclerView_suggested.setAdapter(suggestedAdapter);
            // reverseLayout is true, so suggestions are laid out starting from the end edge of the
            // horizontal strip.
            recyclerView_suggested.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, true));
        } else {
            suggestedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first key from keys(), or "" for an object with no keys.
     */
    private String get_first_key_json(JSONObject json_obj) {
        Iterator<String> iter = json_obj.keys();
        if (iter.hasNext()) {
            return iter.next();
        } else {
            return "";
        }
    }

}
