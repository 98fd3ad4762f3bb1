/*
 * Shows one row per friend with avatar, name, last message, its time and an online label, and
 * marks rows that have unread messages. Read state comes from a JSON file read through
 * MainActivity's instance; it maps a username to the last message time the user has seen. A row
 * counts as unread when that stored time differs from the friend's current last message time, or
 * when the username is absent. A tap acts on the hosting activity's class name: in the block list
 * it calls action_block, otherwise it opens the chat screen with the friend's username and a data
 * file name.
 */
package com.gartemex.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.R;
import com.gartemex.chat.model.FriendsModel;
import com.gartemex.chat.ui.chat.chat;
import com.gartemex.chat.ui.friends.BlockListActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.MyViewHolder> {
    /**
     * Shared with the caller by reference; size and binds read it live.
     */
    private ArrayList<FriendsModel> FriendsModelArrayList;
    private LayoutInflater inflater;
    private Context mContext;

    public FriendsAdapter(Context mContext, ArrayList<FriendsModel> FriendsModelArrayList) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.FriendsModelArrayList = FriendsModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_friends_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        String photo = FriendsModelArrayList.get(position).getProfile_url();
        // An empty profile URL is passed as null because Picasso rejects an empty path; the
        // 200x200 center crop fills the avatar slot.
        Picasso.get().load(photo.isEmpty() ? null : photo).resize(200, 200).centerCrop().into(holder.profile_url);
        holder.name.setText(FriendsModelArrayList.get(position).getName());
        holder.last_message_text.setText(FriendsModelArrayList.get(position).getLast_message_text());
        try {
            // The file is read and parsed again for every bound row; if reading or parsing throws,
            // the catch below hides the unread dot.
            JSONObject json = new JSONObject(MainActivity.getInstance().readFromFile("LastMessageRead.json"));
            if (json.has(FriendsModelArrayList.get(position).getUsername())) {
                // Example: a stored value "12:05" with last_message_time "12:05" hides the dot,
                // while a newer "12:40" shows it until the stored time is updated.
                if (json.getString(FriendsModelArrayList.get(position).getUsername()).equals(FriendsModelArrayList.get(position).getLast_message_time())) {
                    holder.unread_message.setVisibility(View.GONE);
                } else {
                    holder.unread_message.setVisibility(View.VISIBLE);
                }
            } else {
                holder.unread_message.setVisibility(View.VISIBLE);
            }

            // A friend whose last message text equals this fixed placeholder string never shows
            // the dot, overriding the comparison above.
            if(FriendsModelArrayList.get(position).getLast_message_text().equals("بدون پیام")){
                holder.unread_message.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
            // Unknown read state: the dot is hidden rather than left as the recycled row had it.
            holder.unread_message.setVisibility(View.GONE);
        }
        holder.last_message_time.setText(FriendsModelArrayList.get(position).getLast_message_time());
        holder.online.setText(FriendsModelArrayList.get(position).getOnline());
        // The username is kept on the holder so the click listener, created once per holder, acts
        // on whichever friend is currently bound.
        holder.username_target = FriendsModelArrayList.get(position).getUsername();
    }

    @Override
    public int getItemCount() {
        return FriendsModelArrayList.size();
    }

    //View holder
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,
                last_message_time,
                online,
                last_message_text;
        ImageView profile_url,
                unread_message;
        /**
         * Set on each bind and null until the holder is first bound.
         */
        String username_target;

        public MyViewHolder(View itemView) {
            super(itemView);
            //Defin and initilize fields
            last_message_time = itemView.findViewById(R.id.last_message_time);
            last_message_text = itemView.findViewById(R.id.last_message_text);
            name = itemView.findViewById(R.id.name);
            online = itemView.findViewById(R.id.online);
            profile_url = itemView.findViewById(R.id.profile_url);
            unread_message = itemView.findViewById(R.id.unread_message);
            //When a item is clicked
            itemView.setOnClickListener(v -> {
                // Dispatch compares simple class names rather than types, so a renamed
                // BlockListActivity or SearchedActivity sends taps to the default branch; the
                // casts assume mContext is that activity.
                if (mContext.getClass().getSimpleName().equals("BlockListActivity")){
                    ((BlockListActivity)mContext).action_block(username_target);
                }else if (mContext.getClass().getSimpleName().equals("SearchedActivity")) {
                    //Move to chat activity with the target username
                    Intent i = new Intent(mContext, chat.class);
                    i.putExtra("username_target", username_target);
                    //Set data json name to used in file control
                    i.putExtra("data_file", "data_searched.json");
                    mContext.startActivity(i);
                    ((Activity) mContext).finish();
                }
                else {
                    //Move to chat activity with the target username
                    Intent i = new Intent(mContext, chat.class);
                    i.putExtra("username_target", username_target);
                    //Set data json name to used in file control
                    i.putExtra("data_file", "data.json");
                    mContext.startActivity(i);
                }
            });
        }
    }
}
