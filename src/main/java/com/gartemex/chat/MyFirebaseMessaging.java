/*
 * Receives Firebase Cloud Messaging data messages, shows each message's title and body as a system
 * notification that opens MainActivity, and then broadcasts an "update" action to the
 * chat_activity and main_activity receivers. Refreshed registration tokens are written to the same
 * "MyPref" preferences that MainActivity reads. onCreate sets up pref and editor, which onNewToken
 * relies on.
 */
package com.gartemex.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessaging extends FirebaseMessagingService {



    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    /**
     * Set in onCreate; getInstance returns null until the service has been created.
     */
    private static MyFirebaseMessaging ourInstance;



    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;
        // Uses MainActivity's preferences file, so a new token is the one that initialize_ sends.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
    }
    private NotificationManager notifManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("+++++++++++++>","ssssss: "+remoteMessage.getData());
        // The data map becomes a JSON object. A missing title or body throws here; the exception
        // is logged, and neither the notification nor the broadcasts are sent.
        JSONObject jsonObject = new JSONObject(remoteMessage.getData());
        try{

            Log.e("===========>", "Comming MSG");
            sendNotification(jsonObject.getString("title"), jsonObject.getString("body"), this);
            Intent intent = new Intent("chat_activity");
            intent.putExtra("action", "update");
            sendBroadcast(intent);

            Intent intent_main = new Intent("main_activity");
            intent_main.putExtra("action", "update");
            sendBroadcast(intent_main);


        }catch (Exception e){
            Log.e("=====>",e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Overwrites the stored token, so the next initialize_ sent from MainActivity.onResume carries
     * the new one.
     */
    @Override public void onNewToken(String token) {
        super.onNewToken(token);
        editor.putString("token_fcm", token).apply();
    }

    private void
    sendNotification(String title, String message, Context context) {
        Intent intent = new Intent(this, MainActivity.class);

        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        android.app.PendingIntent pendingIntent =
                android.app.PendingIntent.getActivity(this, 0, intent, android.app.PendingIntent.FLAG_ONE_SHOT);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notif;
        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Android 8 and later require a channel. "mychannel" is created on first use and named
        // after that message's title; later messages reuse it unchanged. In the vibration pattern
        // the first value is a 100 ms delay, and the values after it alternate between vibrating
        // and pausing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "mychannel";
            NotificationChannel mChannel = notifManager.getNotificationChannel(id);
            if (mChannel == null) {
                mChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            notif = new NotificationCompat.Builder(context, id)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon)
                    .setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            // Versions before 8 ignore the channel id, so sound, vibration and priority are set on
            // each notification instead.
            notif = new NotificationCompat.Builder(context, "mychannel");
            notif.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);



        }

        Notification note = notif.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManagerCompat.notify(0, note);


    }


    public static MyFirebaseMessaging getInstance(){
        return ourInstance;
    }
}
