/*
 * Binds suggested profiles to RecyclerView items that show a circular avatar and a name. Each bind
 * stores the profile's username on the holder, and the click listener made with the holder uses it
 * as the friends list does. In BlockListActivity it calls the block action. In SearchedActivity it
 * opens the chat with the searched data file and then finishes that activity. Anywhere else it
 * opens the chat with the default data file. Unlike the other adapters, it gets an inflater for
 * each created holder instead of storing one.
 */
package com.gartemex.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartemex.chat.R;
import com.gartemex.chat.model.SuggestedModel;
import com.gartemex.chat.ui.chat.chat;
import com.gartemex.chat.ui.friends.BlockListActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SuggestedAdapter extends RecyclerView.Adapter<SuggestedAdapter.MyViewHolder>{

    Context mContext;
    /**
     * Held by reference; getItemCount and binds read it directly.
     */
    List<SuggestedModel> mdata;

    public SuggestedAdapter(Context mContext,List<SuggestedModel> mdata){
        this.mContext = mContext;
        this.mdata = mdata;
    }



    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // attachToRoot is false so the RecyclerView attaches the item itself while the parent
        // still supplies layout params.
        v = mInflater.inflate(R.layout.row_item_profile,parent,false);  //bayad view dakhele item profile baresh kar konim
        MyViewHolder vHolder = new MyViewHolder(v);
        return vHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        //ba url mikhaym associate konim khoob res 120 ba 120 bshe ba center crop
        String photo = mdata.get(position).getProfile_url();
        // Empty profile URLs are passed as null because Picasso rejects an empty path; images are
        // scaled to 120x120 and center-cropped.
        Picasso.get().load(photo.isEmpty() ? null : photo).resize(120,120).centerCrop().into(holder.profile_);
        holder.name_.setText(mdata.get(position).getName());

        // Rebinding replaces the username, so a recycled holder always acts on the profile it
        // currently shows.
        holder.username_target = mdata.get(position).getUsername();

    }

    @Override
    public int getItemCount() {
        return mdata.size();   //return tedade onsor haye modele
    }

    //view holder
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView name_;   //txt id tekst view
        CircleImageView profile_;
        /**
         * Null until the first bind; the click handler reads it at tap time.
         */
        String username_target;

        public MyViewHolder(View itemView){
            super(itemView);

            profile_ = itemView.findViewById(R.id.profile_);
            name_ = itemView.findViewById(R.id.name_);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matching on getSimpleName means a renamed activity falls through to the
                    // default branch, and the casts below assume mContext is that activity.
                    if (mContext.getClass().getSimpleName().equals("BlockListActivity")) {
                        ((BlockListActivity) mContext).action_block(username_target);
                    } else if (mContext.getClass().getSimpleName().equals("SearchedActivity")) {
                        //Move to chat activity with the target username
                        Intent i = new Intent(mContext, chat.class);
                        i.putExtra("username_target", username_target);
                        //Set data json name to used in file control
                        i.putExtra("data_file", "data_searched.json");
                        // From search results the chat uses the searched data file, and the search
                        // screen is finished right after.
                        mContext.startActivity(i);
                        ((Activity) mContext).finish();
                    } else {
                        //Move to chat activity with the target username
                        Intent i = new Intent(mContext, chat.class);
                        i.putExtra("username_target", username_target);
                        //Set data json name to used in file control
                        i.putExtra("data_file", "data.json");
                        mContext.startActivity(i);
                    }
                }
            });
        }
    }
}
