/*
 * Binds a list of chat messages to RecyclerView rows, where each row holds two alternative
 * layouts: one for messages sent from this device and one for messages from the other party.
 * onBindViewHolder compares each message's sender with the device's secure Android ID to pick the
 * layout. It then shows either the text or, for an https link ending in .jpg, an image loaded
 * through Picasso. The view holder looks up its child views once when it is built, so binding only
 * sets visibility, text and images. The list is held by reference, so the caller's changes show
 * once the adapter is notified.
 */
package com.gartemex.chat.adapter;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.R;
import com.gartemex.chat.model.ChatModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
    /**
     * Backing list shared with the caller; the item count and every bind read it directly, so it
     * must not change without notifying the adapter.
     */
    private ArrayList<ChatModel> ChatModelArrayList;
    private LayoutInflater inflater;
    private Context mContext;

    public ChatAdapter(Context mContext, ArrayList<ChatModel> ChatModelArrayList) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.ChatModelArrayList = ChatModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.row_chat_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Reads the device's ANDROID_ID on every call; a message whose sender field equals this value
     * is drawn as the user's own.
     */
    public String android_id() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Both branches set the visibility of both row layouts and both content views, because
        // holders are recycled: a row that last showed an incoming image would otherwise keep
        // those views visible.
        if (ChatModelArrayList.get(position).getUsername_sender().equals(android_id())) {
            holder.row_target.setVisibility(View.GONE);
            holder.row_me.setVisibility(View.VISIBLE);
            holder.time_me.setText(ChatModelArrayList.get(position).getTime());

            String text = ChatModelArrayList.get(position).getText();
            if (text.startsWith("https://") && text.endsWith(".jpg")) {
                //Show image
                holder.image_me.setVisibility(View.VISIBLE);
                holder.text_me.setVisibility(View.GONE);
                // Picasso downloads asynchronously, scales to 300x300 pixels and crops from the
                // center to fill the square.
                Picasso.get().load(text).resize(300, 300).centerCrop().into(holder.image_me);
            } else {
                holder.text_me.setVisibility(View.VISIBLE);
                holder.image_me.setVisibility(View.GONE);
                holder.text_me.setText(text);
            }
            holder.text_me.setText(ChatModelArrayList.get(position).getText());

        } else {
            // Mirror of the branch above for messages from the other party, using the target
            // views.
            holder.row_me.setVisibility(View.GONE);
            holder.row_target.setVisibility(View.VISIBLE);
            holder.time_target.setText(ChatModelArrayList.get(position).getTime());

            String text = ChatModelArrayList.get(position).getText();
            if (text.startsWith("https://") && text.endsWith(".jpg")) {
                //Show image
                holder.image_target.setVisibility(View.VISIBLE);
                holder.text_target.setVisibility(View.GONE);
                // Same 300x300 center crop as the user's own images, so both sides render at equal
                // size.
                Picasso.get().load(text).resize(300, 300).centerCrop().into(holder.image_target);
            } else {
                holder.text_target.setVisibility(View.VISIBLE);
                holder.image_target.setVisibility(View.GONE);
                holder.text_target.setText(text);
            }
        }

    }

    @Override
    public int getItemCount() {
        return ChatModelArrayList.size();
    }

    //View holder
    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of the incoming side (target) and the outgoing side (me) live in the same row;
         * binding hides one whole side.
         */
        TextView
                text_target,
                time_me,
                text_me,
                time_target;
        ImageView
                image_target,
                image_me;
        LinearLayout
                row_target,
                row_me;

        /**
         * Looks up all eight views once per holder so binding does not search the view tree again
         * on every recycle.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            //Define and initialize fields
            text_me = itemView.findViewById(R.id.text_me);
            time_me = itemView.findViewById(R.id.time_me);
            text_target = itemView.findViewById(R.id.text_target);
            time_target = itemView.findViewById(R.id.time_target);
            image_me = itemView.findViewById(R.id.image_me);
            image_target = itemView.findViewById(R.id.image_target);
            row_target = itemView.findViewById(R.id.row_target);
            row_me = itemView.findViewById(R.id.row_me);

            //When a item is clicked
            itemView.setOnClickListener(v -> {

            });
        }
    }

}
