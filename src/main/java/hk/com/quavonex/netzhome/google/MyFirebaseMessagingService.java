/*
 * Receives Firebase Cloud Messaging tokens and data messages and turns each data message into a
 * system notification. New tokens are saved to shared preferences. For each incoming message, the
 * text is taken from "msg" or built from a localized string resource named by "loc_key" and filled
 * with the values parsed from "loc_args". The tap target depends on "device_id" and whether a user
 * id is stored. The "sound" value picks the notification sound and, on Android O and later, also
 * serves as the notification channel id. A large icon is decoded once and then shared by all later
 * notifications through a static field.
 */
package hk.com.quavonex.netzhome.google;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.utils.SPUtils;

import java.util.Locale;
import java.util.Map;


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    static public final String TAG = "FCM Push";
    /**
     * Decoded and scaled to 96x96 on the first message, then reused for every later notification
     * in the process.
     */
    private static Bitmap appIcon;

    /**
     * Reads key "fb" from the private preferences file "_" and returns "empty" when the key is
     * absent.
     */
    static public String getToken_2(Context context) {
        SharedPreferences sp = context.getSharedPreferences("_", Activity.MODE_PRIVATE);
        String callback = sp.getString("fb", "empty");
        return callback;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken", token);

        // Persists the refreshed token under "TOKEN" through SPUtils.
        SPUtils.putString(getApplicationContext(), "TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (appIcon == null) {
            appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_60);
            appIcon = Bitmap.createScaledBitmap(appIcon, 96, 96, false);
        }

        sendNotification(message.getData());
    }

    private void sendNotification(Map<String, String> push) {

        // A null or empty data map shows nothing.
        if (push == null || push.size() < 1)
            return;

        try {

            String msg = push.get("msg");
            String sound = push.get("sound");

            String appName = getString(R.string.app_name);
            String locKey = push.get("loc_key");
            String locArgs = push.get("loc_args"); // ["a","b","c"]
            // For the payload ["a","b","c"], stripping the [" and "] wrappers leaves a","b","c,
            // and splitting on "," then gives a, b, c.
            String[] args = locArgs == null ? new String[0]
                    : locArgs.replaceAll("\\[\"", "").replaceAll("\"]", "").split("\",\"");
            String deviceId = push.get("device_id");

            if (locKey != null && locArgs != null && locKey.length() != 0 && locArgs.length() != 0) {
                // Resource names cannot contain dots, so "notification.shared" becomes
                // "notification_shared" before the lookup.
                locKey = locKey.replace(".", "_");
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException, which the outer catch absorbs, so no notification
                // is posted.
                msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", getPackageName())), (Object[]) args);
            }

            if (locKey != null) {
                locKey = locKey.replace(".", "_");
                // This key replaces any earlier text and is formatted with a single space as its
                // argument, even when "loc_args" is missing.
                if (locKey.equals("notification_shared")) {

                    msg = String.format(Locale.getDefault(), getString(getResources().getIdentifier(locKey, "string", getPackageName())), " ");

                }
            }

            Intent[] intentArray = null;

            NotificationManagerCompat notificationManager;
            notificationManager = (NotificationManagerCompat.from(this));

            // The app deep-links only when a device id is present and a non-empty user id is
            // stored; otherwise the tap opens the menu.
            if (deviceId != null && !deviceId.isEmpty() && !SPUtils.getString(getApplicationContext(), "USERID").isEmpty()) {

                // Characters at index 5 and 6 of the id form the product code, e.g. "ABCDE12XY"
                // gives "12". An id shorter than 7 characters throws, and the catch below handles
                // it.
                if(DeviceManager.checkDeviceTypeByProductCode(deviceId.substring(5,7)).equals(NexusDevice.DeviceType.SolrinorCamera)) {
                    Intent intent = new Intent(this, MenuActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", "device");
                    intent.putExtra("deviceType", "Camera");
                    intentArray = new Intent[]{intent};
                }
                else{
                    // Push Message Deep linking to Device Detail Page
                    Intent intent = new Intent(this, DeviceDetailActivity.class);
                    Log.v("GCMdeviceId", deviceId);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A timestamped action keeps each intent distinct under Intent.filterEquals,
                    // so FLAG_UPDATE_CURRENT does not merge it with the intent of an earlier push.
                    intent.setAction("DeviceDetail" + System.currentTimeMillis());

                    intent.putExtra("DEVICEID", deviceId);
                    intent.putExtra("isNotification", true);

                    intentArray = new Intent[]{intent};
                }

            } else {

                Intent intent = new Intent(this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentArray = new Intent[]{intent};

            }

            Uri soundUri = null;

            if (sound != null && !sound.equalsIgnoreCase("none")) {
                switch (sound) {
                    case "alert":
                        soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alert);
                        break;
                    case "safe":
                        soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.safe);
                        break;
                    case "none":
                        break;
                    default:
                        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        break;
                }
            } else {
                // With no sound, the device vibrates for 500 ms instead, and a null value becomes
                // "" so it can still be used as a channel id.
                sound = sound == null ? "" : sound;
                Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }

            // The request code and the notification id both come from the clock truncated to int,
            // so each push usually gets its own PendingIntent and is added as a new notification
            // rather than replacing an older one.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, (int) System.currentTimeMillis(), intentArray, PendingIntent.FLAG_UPDATE_CURRENT);
            int pushNotificationId = (int) System.currentTimeMillis();

            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager1 = (NotificationManager) getSystemService(NotificationManager.class);
                // Each distinct "sound" value has its own channel. An existing channel is fetched,
                // given the chosen sound and registered again.
                NotificationChannel channel = notificationManager1.getNotificationChannel(sound);
                if (channel == null)
                    channel = new NotificationChannel(sound, "Device Alert Message", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(soundUri, null);
                notificationManager1.createNotificationChannel(channel);
                notificationBuilder = new NotificationCompat.Builder(this, sound)
                        .setAutoCancel(true)
                        .setContentTitle(appName)
                        .setContentText(msg)
                        .setLargeIcon(appIcon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle(appName)
                        .setContentText(msg)
                        .setLargeIcon(appIcon)
                        .setSmallIcon(R.drawable.status_icon)
                        .setContentIntent(pendingIntent);
                // Before Android O there are no channels, so the sound is attached to the
                // notification itself.
                if (soundUri != null)
                    notificationBuilder.setSound(soundUri);
            }

            notificationManager.notify(pushNotificationId /* ID of notification */, notificationBuilder.build());

        } catch (Exception e) {
            // Any failure while building the notification is only logged, and the message is
            // dropped.
            e.printStackTrace();
        }
    }
}
