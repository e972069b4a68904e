package sb.view.home.publicacoes;

import android.content.Intent;
import android.os.Bundle;

import sb.core.view.util.CollectionItemHolder;
import sb.model.Notificacao;
import sb.model.Publicacao;
import sb.view.menu.MainActivityMenu;

/**
 * The notifications tab: the same cards as PublicacaoBaseCollection, over the publications of tipo
 * "notificacao". Each of them comes with a Notificacao of the same id; a card whose notification
 * has a click action opens the screen it points to, the way a tapped push notification does
 * (AppFCMService builds the same extras). Any other card opens the publication itself.
 */
public class NotificacaoBaseCollection extends PublicacaoBaseCollection {

    @Override
    protected void onItemClick(CollectionItemHolder holder, String itemID) {
        Publicacao publicacao = Publicacao.get(itemID);
        // The notification is found by idNotification equal to the publication's id. A missing
        // publication skips the lookup.
        Notificacao notificacao = publicacao == null ? null : Notificacao.get("idNotification = ?", publicacao.getId());

        // With no click action, the card behaves like a plain publication card.
        if (notificacao == null || notificacao.getClickAction() == null || notificacao.getClickAction().isEmpty()) {
            super.onItemClick(holder, itemID);
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("clienteId", notificacao.getIdCliente());
        extras.putString("clickAction", notificacao.getClickAction());
        extras.putString("storyboard", notificacao.getStoryboard());
        Integer idNotification = notificacao.getIdNotification();
        // putInt needs a primitive, so a missing id is sent as 0.
        extras.putInt("idNotification", idNotification == null ? 0 : idNotification);
        // "oferta" is left out entirely rather than sent empty, so the receiver can test for the
        // key.
        if (notificacao.getOferta_codigo() != null && !notificacao.getOferta_codigo().isEmpty()) {
            extras.putString("oferta", notificacao.getOferta_codigo());
        }
        extras.putString("grupo_oferta", notificacao.getGrupoOferta());
        // Stored comma-joined by the entity loader, sent as an array by the push service.
        if (notificacao.getProdutos() != null && !notificacao.getProdutos().isEmpty()) {
            extras.putStringArray("produtos", notificacao.getProdutos().split(","));
        }

        // The opened screen gets the extras a tapped push would carry.
        Intent intent = new Intent(getActivity(), MainActivityMenu.class);
        intent.putExtras(extras);
        startActivity(intent);
        // The current activity is closed, so Back from the opened screen does not return to this
        // list.
        getActivity().finish();
    }
}
