/*
 * Lets the user pick a representative from a server response and sends the chosen code through the
 * entity persister registered in the application's IoC container. create turns each nested
 * DataNode into a Representante and lists them full screen. On confirm it calls
 * enviarRepresentante with the adapter's selected position, and back returns to
 * DialogBuscarRepresentate. The other question dialogs also call enviarRepresentante directly with
 * fixed codes. On failure it reports the error and offers a retry or, in the sign-up flow, a skip.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sb.R;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.custom.JSLEntityPersister;
import sb.model.Cliente;
import sb.modelo.Representante;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.adapters.SelecionarRepresentanteAdapter;
import sb.view.login.novocadastro.CadastroNovoUsuario;
import sb.view.menu.MainActivityMenu;

public class DialogSelecionarRepresentate implements SelecionarRepresentanteAdapter.SingleClickListener {

    private Activity activity;
    private SelecionarRepresentanteAdapter adapter;
    public DialogSelecionarRepresentate(Activity _activity) {
        this.activity = _activity;
    }

    public void create(DataNode response, final Cliente cliente, final Bundle msg) {
        List<Representante> representantes = new ArrayList<>();
        // Each nested node must carry codigo and nome attributes; the list keeps the response
        // order and is the same list the adapter is built from.
        for(DataNode node: response.getNestedNodes()){
            Representante representante = new Representante();
            representante.setCodigo(node.getAttr("codigo").str());
            representante.setNome(node.getAttr("nome").str());
            representantes.add(representante);
        }

        final Dialog dialog = new Dialog( activity, R.style.MaterialDialogSheet);
        dialog.setCancelable( false );

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        }

        View dialogContent = View.inflate( this.activity, R.layout.dialog_selecionar_representante, null );
        TextView notfound = (TextView) dialogContent.findViewById(R.id.vendedor_nao_encontrado);
        Button btnConfirmar =(Button) dialogContent.findViewById(R.id.btn_ok);
        Button btnVoltar = (Button) dialogContent.findViewById(R.id.btn_cancel);
        RecyclerView recyclerView = dialogContent.findViewById(R.id.lista_representantes);
        adapter = new SelecionarRepresentanteAdapter(this.activity, representantes);
        adapter.setOnItemClickListener(this);

        // With an empty list the RecyclerView gets no adapter or layout manager and only the
        // not-found text is shown.
        if(representantes.size() == 0){ //verificar se existe representante para vincular e mostrar na tela
            notfound.setVisibility(View.VISIBLE);
        }else {
            notfound.setVisibility(View.GONE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        dialog.setTitle(R.string.confirmar_representante);
        btnConfirmar.setOnClickListener(V -> {
            if(representantes.size() > 0) {
                // The index comes from adapter.getSelected(), so it must be a valid position in
                // representantes.
                enviarRepresentante(cliente, representantes.get(adapter.getSelected()).getCodigo(), msg);
            }else if(activity.getClass() != MainActivityMenu.class) {
                ((CadastroNovoUsuario) this.activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
            }
            dialog.dismiss();
        });

        // Back reopens the search dialog with the same customer and Bundle before closing this
        // one.
        btnVoltar.setOnClickListener(v -> {
            DialogBuscarRepresentate buscarRepresentate = new DialogBuscarRepresentate(activity);
            buscarRepresentate.create(cliente, msg);
            dialog.dismiss();
        });

        dialog.setContentView( dialogContent );
        dialog.show();

    }

    /**
     * Runs the persister call on the caller's thread; any exception, whatever its cause, is
     * handled as a connection failure.
     */
    public void enviarRepresentante(final Cliente cliente, String codigoRepresentante, Bundle msg) {
        try {
            ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister"))
                    .enviarRepresentante(this.activity, cliente, codigoRepresentante, msg);

        } catch ( Exception e ) {
            // Error details go into a Bundle under the keys class, method and messege, which
            // ReportError.send receives together with the activity.
            Bundle dadoNotificacao = new Bundle();
            dadoNotificacao.putString("class", "DialogSelecionarRepresentante");
            dadoNotificacao.putString("method", "enviarRepresentante");
            dadoNotificacao.putString("messege", e.getMessage());

            new ReportError().send(activity, dadoNotificacao);

            // Confirming retries by calling this method again with the same arguments, so each
            // failed attempt reports and asks again. Declining navigates only outside
            // MainActivityMenu.
            Confirm.create(this.activity, R.string.alert_connectionfail_title,
                    this.activity.getString( R.string.alert_connectionfail ),
                    (dialog, which) -> enviarRepresentante(cliente, codigoRepresentante, msg),
                    (dialog, which) -> {
                        if(this.activity.getClass() != MainActivityMenu.class){
                            ((CadastroNovoUsuario) this.activity).getNavController().navigate(R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment, msg);
                        }
                    });
        }
    }

    @Override
    public void onItemClickListener(int pos, View v) {
        // A tap on a row only delegates to the adapter; the chosen row is read back later through
        // getSelected.
        this.adapter.selectedItem();
    }
}
