package sb.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import me.leolin.shortcutbadger.ShortcutBadger;

import sb.R;
import sb.enums.ClickAction;
import sb.view.menu.MainActivityMenu;

/**
 * Builds local notifications from a Bundle with the same keys as a push message. It also offers
 * sample notifications by type.
 */
public class Teste {


    /**
     * Gera uma notificação baseada em um Bundle.
     *
     * @param context Contexto
     * @param param  Informações da notificação.
     * @param id ID
     */
    public static void gerarNotificacao(Context context, Bundle param, int id) {

    /*
     *      Busca as informações.
     */
        String title = param.getString("title"); //Titulo da notificação.
        String body = param.getString("body");//Corpo da notificação.
        String clickAction = param.getString("click_action");//Click action tipo de notifição da notifição.
        String storyboard = param.getString("storyboard");//Fragmento de destino.
        String produtoCodigo = param.getString("oferta"); //Código da oferta.
        String grupo = param.getString("grupo_oferta"); //Código do grupo.
        String content = param.getString("produtos"); //Lista de produtos que deve ser comprado.

        if (content != null)
            content = content.replace("{", "").replace("}", "");

        String[] produtos = new String[0];

        if (content != null) {
            produtos = content.split(",");
        }


        Log.d("msg", "onMessageReceived: " + param.getString("message"));

        // CLEAR_TOP reuses an existing MainActivityMenu and closes any activities opened above it.
        // The flag is added again further down, which has no further effect.
        Intent intent = new Intent(context, MainActivityMenu.class);

    /*
     *      Põe as informações nas intente.
     */
        intent.putExtra("clickAction", clickAction);

        if (produtoCodigo != null) {
            intent.putExtra("oferta", produtoCodigo);
        }

        intent.putExtra("storyboard", storyboard);

        if (grupo != null) {
            intent.putExtra("grupo_oferta", grupo);
        }

        intent.putExtra("produtos", produtos);

        // The launcher badge is always set to 2, whatever the real count is.
        ShortcutBadger.applyCount(context, 2);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The notification ID is used as request code so each notification keeps its own
        // PendingIntent with current extras, and each intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "Default";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from API 26 onward. They are created under the fixed ID "Default",
        // and settings changed after createNotificationChannel are not applied to the registered
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);

            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLightColor(Color.BLUE);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(body);

        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(getNotificationIcon())
                .setColor(context.getResources().getColor(R.color.notification_background))
                .setContentTitle(title)
                .setNumber(1)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Build.VERSION.SDK_INT <= 25 ? Notification.PRIORITY_HIGH : NotificationManager.IMPORTANCE_MAX)
                .setContentText(body)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
                .setChannelId(channelId);

        if (manager != null) {
            manager.notify(id, notificationBuilder.build());
        }
    }

    private static int getNotificationIcon() {
        // From Lollipop onward small icons are drawn as white silhouettes, which is why the
        // dedicated icon is used there.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_notificacao : R.mipmap.ic_launcher_round;
    }

    /**
     * Gera uma notificação de teste conforme o tipo informado.
     *
     * @param context     Contexto.
     * @param notificacao ID
     * @param clickAction  tipo de notificação.
     */
    public static void gerarNotificacao(Context context, int notificacao, ClickAction clickAction){
        // Click actions that are not handled here produce no notification.
        switch (clickAction){
            case OPORTUNIDADES:
                gerarNotificacaoOferta(context, notificacao);
                break;
            case CATALOGO:
                gerarNotificacaoCatalogo(context, notificacao);
                break;
        }
    }

    /**
     * Constroi uma notificação de Oportunidades.
     *
     * @param context      Contexto.
     * @param notificacao  ID
     */
    public static void gerarNotificacaoOferta(Context context, int notificacao){

        Bundle map = new Bundle();
        map.putString("title", "Titulo de teste");
        map.putString("body", "Uma notificação é uma mensagem que o Android exibe fora da IU do app para fornecer ao usuário lembretes, comunicados de outras pessoas ou outras informações oportunas do seu app. Os usuários podem tocar na notificação para abrir seu app ou executar uma ação diretamente da notificação.");
        map.putString("click_action", "OPORTUNIDADESGRUPO");
        map.putString("storyboard", "Pedidos");
        // Sets "codigo_oferta", while the reader expects "oferta", so no offer extra is added.
        map.putString("codigo_oferta", "");
        map.putString("grupo_oferta", "020429");

        gerarNotificacao(context, map, notificacao);
    }

    /**
     * Constroi uma notificação de catálogo.
     *
     * @param context      Contexto da aplicação.
     * @param notificacao  id da notificação.
     */
    public static void gerarNotificacaoCatalogo(Context context, int notificacao){

        Bundle map = new Bundle();
        map.putString("title", "Titulo de teste");
        map.putString("body", "Uma notificação é uma mensagem que o Android exibe fora da IU do app para fornecer ao usuário lembretes, comunicados de outras pessoas ou outras informações oportunas do seu app. Os usuários podem tocar na notificação para abrir seu app ou executar uma ação diretamente da notificação.");
        map.putString("click_action", "CATALOGOVC");
        map.putString("storyboard", "Pedidos");
        map.putString("produtos", "0084601,0069671,9443001");

        gerarNotificacao(context, map, notificacao);

    }
}
