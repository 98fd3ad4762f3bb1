/*
 * Connects one shared socket.io client and routes server events to the screens that handle them.
 * startAsync stores the Context and calls sendReq, which registers a listener per event name and
 * then connects. sendReq returns early once the socket field is set, so the listeners are
 * registered only once per process. Each listener parses the first event argument as JSON, logs it
 * and passes it to a static getInstance() of MainActivity, ProfileEdit, SearchingActivity or chat,
 * so that screen must have published its instance before the event arrives. Listener errors are
 * caught and printed, so one bad event does not stop the others.
 */
package com.gartemex.chat.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.gartemex.chat.MainActivity;
import com.gartemex.chat.ui.chat.chat;
import com.gartemex.chat.ui.newchat.SearchingActivity;
import com.gartemex.chat.ui.profile.ProfileEdit;

import io.socket.client.Socket;

import org.json.JSONObject;

public class ConnectionManager {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    /**
     * Non-null once sendReq has fetched the socket; it guards against registering listeners twice.
     */
    private static Socket ioSocket;

    public static void startAsync(Context c) {
        try {
            context = c;
            //Send request
            sendReq();
        } catch (Exception ignore) {
           startAsync(c);
        }
    }


    public static void sendReq() {
        try {
           
            // Without this guard a second call would add another copy of every listener, and each
            // event would be handled twice.
            if (ioSocket != null) return;
            //Get socket instace
 
            ioSocket = IOSocket.getInstance().getIoSocket();

            //Set listener to socket
            ioSocket.on("signup_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    // socket.io listeners run off the Android main thread, so any view updates in
                    // these handlers have to be posted to it.
                    ProfileEdit.getInstance().ProfileSignupResponse(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            
            
            ioSocket.on("initialize_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    MainActivity.getInstance().Initializer_(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            
            ioSocket.on("search_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    SearchingActivity.getInstance().on_response(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ioSocket.on("RemoveFriend_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    // The remove, report, block and clear responses all go to whichever chat
                    // instance getInstance returns.
                    chat.getInstance().action_remove_friend(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ioSocket.on("report_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    chat.getInstance().action_report(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ioSocket.on("BlockUnblock_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    chat.getInstance().action_block(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ioSocket.on("ClearChats_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    chat.getInstance().action_clear(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // A new message goes to two handlers in separate try blocks, the chat screen and
            // MainActivity's initializer, so a failure in the first still lets the second run.
            ioSocket.on("SendMessage_", args -> {
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    chat.getInstance().ReceivedMessage(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Retrieve the JSON Object from the first argument
                    JSONObject jsonObject = new JSONObject(args[0].toString());
                    Log.e("---------->", "Data: " + jsonObject.toString());
                    MainActivity.getInstance().Initializer_(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            
            // connect is called only after all listeners are attached, so no event that arrives
            // right after connecting is missed.
            ioSocket.connect();
        } catch (Exception e) {
            // Setup errors are only logged here.
            Log.e("error", e.getMessage());
        }
    }

}
