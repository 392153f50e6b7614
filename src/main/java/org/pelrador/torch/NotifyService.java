package org.pelrador.torch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NotifyService extends FirebaseMessagingService {
    static String notActivity, notTitle, notLink, notChannelId;
    static int notId;
    static final int READ_BLOCK_SIZE = 2000;

    @Override
    public void onNewToken(String mToken) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("ContentValues", "getInstanceId failed", task.getException());
                            return;
                        }
                        Log.e("My Token", "Token received");

                    }
                });
    }



        @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        String notPayload=data.get("title");
        String notDescription=data.get("body");
        String notBigImage=data.get("image");

        // Title payload: activity~title~link~channel/notification id
        try {
            String [] parts = notPayload.split("~");
            notActivity = parts[0];
            notTitle = parts[1];
            notLink = parts[2];
            notChannelId = parts[3];
            notId = Integer.parseInt(notChannelId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Intent intent;
        if (notActivity.equals("Website")){

            try {
                String urlfile = "url.txt";
                FileOutputStream urlfileout = openFileOutput(urlfile, MODE_PRIVATE);
                OutputStreamWriter urloutputWriter = new OutputStreamWriter(urlfileout);
                urloutputWriter.write(notLink);
                urloutputWriter.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            intent = new Intent(getApplicationContext(), Website.class);

        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationManager mNotifyManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notChannelId, notChannelId, importance);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        Bitmap bitmap = getBitmapfromUrl(notBigImage);
        Uri notSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notChannelId)
                .setContentTitle(notTitle)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.round)
                .setSound(notSoundUri)
                .setContentText(notDescription)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(((BitmapDrawable)getDrawable(R.drawable.round2)).getBitmap())
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(notDescription)
                        .bigPicture(bitmap));
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotifyManager.notify(notId, notificationBuilder.build());
    }

    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
