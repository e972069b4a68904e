/*
 * Handles Firebase Cloud Messaging events. A new token is saved into the first AppContext and
 * marked as not yet registered. Each incoming data message becomes a system notification; tapping
 * it opens MainActivityMenu with the message's routing, offer and product fields as extras. A
 * badge value from the payload sets both the launcher icon count and the notification number. On
 * Android O and later a high-importance channel is created, and the notification is posted under
 * that channel's id.
 */
package sb.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

import sb.core.foundation.SBApplication;
import sb.core.notification.SBFirebaseMessagingService;
import sb.model.AppContext;
import sb.view.menu.MainActivityMenu;

public class AppFCMService extends SBFirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SBApplication.injectDependencies(this);
        AppContext ctx = AppContext.getFirst();
        ctx.setFirebaseTokenAtual(s);
        // The freshly saved token is flagged as not registered, and the change is persisted by
        // save.
        ctx.setFirebaseTokenFoiRegistrado(false);
        ctx.save();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String clickAction = remoteMessage.getData().get("click_action");
        String oferta = remoteMessage.getData().get("codigo_oferta");
        String grupoOferta = remoteMessage.getData().get("grupo_oferta");
        String storyboard = remoteMessage.getData().get("storyboard");
        String clienteId = remoteMessage.getData().get("clienteId");
        String badge = remoteMessage.getData().get("badge");
        // A missing id_notification falls back to 0, while a non-numeric one throws
        // NumberFormatException. The same id serves as the PendingIntent request code and as the
        // notification id, so a message with a repeated id replaces the earlier notification.
        int idNotification = Integer.parseInt(remoteMessage.getData().get("id_notification") == null ? "0" : remoteMessage.getData().get("id_notification"));
        String[] produtos = null;

        // The produtos key is optional; a message without it carries no products.
        if (remoteMessage.getData().get("produtos") != null && !remoteMessage.getData().get("produtos").equals("[]")){
            // Brackets are stripped and the text is split on commas, so "[12,34]" gives
            // {"12","34"}. Spaces are kept, so "[12, 34]" gives {"12"," 34"}.
            produtos = remoteMessage.getData().get("produtos").replace("[", "").replace("]", "").split(",");
        }
        Log.d("msg", "onMessageReceived: " + remoteMessage.getData().get("message"));


        Intent intent = new Intent(this, MainActivityMenu.class);
        Bundle b = new Bundle();

        b.putString("clienteId", clienteId);
        b.putString("clickAction", clickAction);
        b.putString("storyboard", storyboard);
        b.putInt("idNotification", idNotification);

        // An empty or absent codigo_oferta leaves the "oferta" extra out entirely, whereas
        // grupo_oferta is always put, even as null.
        if (oferta != null && !oferta.equals("")) {
            b.putString("oferta", oferta);
        }
        b.putString("grupo_oferta", grupoOferta);
        if (produtos != null){
            if (produtos.length > 0 && !Arrays.toString(produtos).trim().equals("")) {
                b.putStringArray("produtos", produtos);
            }
        }
        intent.putExtras(b);

        if(badge != null) {
            // The badge must be an integer string, or parsing throws here and again in setNumber.
            ShortcutBadger.applyCount(this, Integer.parseInt(badge));
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This id names the channel and is also passed to the builder, which ties the notification
        // to this channel.
        String id = "channelDag";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, "Default channel", NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(body);
        }

        // If MainActivityMenu is already in the task, the activities above it are closed and the
        // intent is delivered to that existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the PendingIntent fire only once, and FLAG_IMMUTABLE stops other apps
        // from changing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNotification, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, id)
                        .setSmallIcon(getNotificationIcon())
                        .setColor(getResources().getColor(sb.R.color.notification_background))
                        .setContentTitle(title)
                        .setNumber(badge != null ? Integer.parseInt(badge) : 0)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? Notification.PRIORITY_HIGH : NotificationManager.IMPORTANCE_MAX)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setChannelId(id);
        if (notificationManager != null) {
            notificationManager.notify(idNotification, notificationBuilder.build());
        }
    }

    /**
     * Android 5.0 and later get the ic_notificacao drawable from the unqualified R. Older versions
     * fall back to the round launcher icon.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notificacao : sb.R.mipmap.ic_launcher_round;
    }
}
