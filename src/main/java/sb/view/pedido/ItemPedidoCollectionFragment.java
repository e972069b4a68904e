/*
 * Shows the line items of one stored order as a list of cards and offers order actions from the
 * options menu. The order is loaded in onInit from the "pedidoID" argument or from saved state.
 * Its items are read twice: as entities into itensPedido and as cursor rows from getSelect, which
 * onItemRendering pairs by position. The first card also carries the order header. An order whose
 * situation is "Em Orcamento" can be edited or deleted. Any other order can be copied after a
 * background user check, which either logs the user out or goes on to duplicarPedido.
 */
package sb.view.pedido;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.model.Item_pedido_cadastrado;
import sb.model.Pedido_cadastrado;
import sb.utils.ReportError;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;

public class ItemPedidoCollectionFragment extends BaseCollectionFragment {

    /**
     * Menu item ids, kept distinct. Because they are final ints with constant initializers, they
     * are compile-time constants and can serve as switch case labels in onOptionsItemSelected.
     */
    private final int menuItem_copiar_id = 1;
    private final int menuItem_editar_id = 2;
    private final int menuItem_excluir_id = 3;

    /**
     * The host activity, kept from onAttach. It is used for the title, error reports, navigation
     * and starting the login screen.
     */
    private Activity activity;
    private Pedido_cadastrado pedidoCadastrado;
    private JSLAuthHandler authHandler;
    /**
     * Entities of the order's items, indexed by cursor position in onItemRendering. It is
     * refreshed in onInit and onVisible.
     */
    private List<Item_pedido_cadastrado> itensPedido = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {

        SBApplication.injectDependencies(this);

        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.item_pedido_cadastrado_card_item_2);

        // A fresh start reads the order id from the arguments and a restore reads it from saved
        // state, both under "pedidoID". With neither present, pedidoCadastrado stays null and the
        // next line dereferences it.
        if (savedInstanceState == null) {
            if(getArguments() != null) {
                this.pedidoCadastrado = Pedido_cadastrado.get(getArguments().getString("pedidoID"));
            }
        } else {
            this.pedidoCadastrado = Pedido_cadastrado.get(savedInstanceState.getString("pedidoID"));
        }

        this.itensPedido = Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", new Object[]{pedidoCadastrado.getCodigo_pedido()});

        setHasOptionsMenu(true);

        // Uses the order code, not a string resource, as the activity title.
        this.activity.setTitle(pedidoCadastrado.getCodigo_pedido());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the UID under the same key that onInit reads, so Pedido_cadastrado.get must
        // resolve a UID on restore.
        outState.putString("pedidoID", this.pedidoCadastrado.getUID());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads the entities before reloadLocal so that itensPedido matches the rows the
        // refreshed cursor will yield. A stale list would pair images with the wrong rows, or
        // index past the end if items were added.
        this.itensPedido = Item_pedido_cadastrado.list("Pedido_cadastrado_Codigo = ?", new Object[]{pedidoCadastrado.getCodigo_pedido()});
        reloadLocal();
    }

    @Override
    protected void onReady() {}

    @Override
    protected String getSelect() {
        // single quotes are doubled so the code cannot break out of the SQL literal
        return "select uid, codigo_produto, descricao_produto, quantidade_falta, quantidade_faturada, valor_preco_unitario, valor_preco_total,  quantidade_venda from Item_pedido_cadastrado where Pedido_cadastrado_Codigo = '".concat(pedidoCadastrado.getCodigo_pedido().replace("'", "''")).concat("'");
    }

    @Override
    protected String getItemTemplate() {
        return "";
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        /*get images and create menu, in the this cases, it's icons */
        if(!(this.pedidoCadastrado.getDescricao_situacao_pedido().equals("Em Orcamento"))) {
            MenuItem menuItem_copy = menu.add(Menu.NONE, menuItem_copiar_id, 0, R.string.copiar);
            menuItem_copy.setIcon(R.drawable.ic_copy_black_24dp);
            menuItem_copy.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if(this.pedidoCadastrado.getDescricao_situacao_pedido().equals("Em Orcamento")) {
            MenuItem menuItem_delete = menu.add(Menu.NONE, menuItem_excluir_id, 0, R.string.excluir);
            menuItem_delete.setIcon(R.drawable.ic_delete_black_24dp);
            menuItem_delete.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if(this.pedidoCadastrado.getDescricao_situacao_pedido().equals("Em Orcamento")) {
            MenuItem menuItem_delete = menu.add(Menu.NONE, menuItem_editar_id, 0, R.string.editar);
            menuItem_delete.setIcon(R.drawable.ic_edit_black_24dp);
            menuItem_delete.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case menuItem_copiar_id:
                // The copy is not started directly. The user is first checked on the server, and
                // that check decides between logout, confirmation and duplication.
                vertificarUsuarioBloqueadoEDuplicarPedido();
                return true;
            case menuItem_excluir_id:
                // Deletion runs only if the user accepts the cancel confirmation.
                confirm(R.string.confirm_cancelar_pedido, (dialogInterface, i) -> removerOcamento(pedidoCadastrado));
                return true;
            case menuItem_editar_id:
                ((MainActivityMenu) this.activity).gotoMenu(1);
                return true;

            default: return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {

        super.onItemRendering(holder, context, cursor);

        //get cabecalho do pedido
        if(cursor.getPosition() == 0) {
            holder.itemView.findViewById(R.id.cabecalho).setVisibility(View.VISIBLE);
            TextView frete = holder.itemView.findViewById(R.id.frete);
            // Freight and billed value are stored as text and only prefixed with the currency sign
            // here, so no number formatting is applied.
            frete.setText("R$ ".concat(this.pedidoCadastrado.getFrete()));
            TextView condicao_pagamento = holder.itemView.findViewById(R.id.condicao_pagamento);
            condicao_pagamento.setText(this.pedidoCadastrado.getDescricao_condicao_pagamento());
            TextView valor_faturado = holder.itemView.findViewById(R.id.valor_total);
            valor_faturado.setText("R$ ".concat(this.pedidoCadastrado.getValor_faturado()));
        } else {
            holder.itemView.findViewById(R.id.cabecalho).setVisibility(View.GONE);
        }

        TextView descricao_item_pedido = holder.itemView.findViewById(R.id.descricao_item_pedido);
        // Column indexes follow the select list in getSelect: 0 uid, 1 codigo_produto, 2
        // descricao_produto, 3 quantidade_falta, 4 quantidade_faturada, 5 valor_preco_unitario, 6
        // valor_preco_total, 7 quantidade_venda. Reordering that list requires changing these
        // indexes.
        descricao_item_pedido.setText(cursor.getString(2)); // descricao_produto
        // A description of 31 or more characters is shrunk to size 12. One of exactly 30
        // characters keeps the layout's size.
        if(descricao_item_pedido.getText().toString().length() > 30) {
            descricao_item_pedido.setTextSize(12);
        }

        TextView codigo_item_pedido = holder.itemView.findViewById(R.id.codigo_item_pedido);
        codigo_item_pedido.setText("Cód: ".concat(cursor.getString(1))); // codigo_produto

        TextView quantidade_faturada_item_pedido = holder.itemView.findViewById(R.id.quantidade_faturada_item_pedido);
        quantidade_faturada_item_pedido.setText(String.format("Qtde Faturada: %s", cursor.getString(4))); // quantidade_faturada

        TextView quantidade_venda = holder.itemView.findViewById(R.id.quantidade_venda);
        quantidade_venda.setText(String.format("Qtde: %s", cursor.getString(7))); // quantidade_venda

        TextView valor_preco_unitario_item_pedido = holder.itemView.findViewById(R.id.valor_preco_unitario_item_pedido);
        valor_preco_unitario_item_pedido.setText(String.format("Unid: R$ %s", cursor.getString(5))); // valor_preco_unitario

        TextView valor_preco_total_item_pedido = holder.itemView.findViewById(R.id.valor_preco_total_item_pedido);
        valor_preco_total_item_pedido.setText(String.format("Total: R$ %s", cursor.getString(6))); // valor_preco_total

        // The background colour shows while an image loads and ic_not_image shows on failure.
        // Memory and disk caching are both off, so every bind fetches the image again.
        RequestOptions myOptions = new RequestOptions().placeholder(new ColorDrawable(ContextCompat.getColor
                (SBApplication.getContext(), R.color.colorContrast))).error(R.drawable.ic_not_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        // Picks the entity by the cursor row, so itensPedido must be in the same order as the
        // rows of getSelect. An empty image URL is swapped for a placeholder host so that the load
        // fails and the error drawable shows.
        Glide.with(this).load(new GlideUrl(itensPedido.get(cursor.getPosition()).getImageUrl().equals("") ? "http://erro.erro" : itensPedido.get(cursor.getPosition()).getImageUrl(), ((JSLEntityLoader)SBApplication.getIocContainer().get("entityLoader")).autenticarFtp())).apply(myOptions).into(holder.mainImage);
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {

    }

    /**
     * Asks the server to duplicate the order in the background. On success, it stores the returned
     * order locally and opens the order screen in duplication mode.
     */
    private void duplicarPedido(Pedido_cadastrado pedido_cadastradoSelecionado) {
        runAsync(new JSLAsyncRunnable() {
            // Holds the background result for onUiThread. It is read only when no exception
            // occurred.
            DataNode dataNode;

            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                dataNode = authHandler.duplicarPedido(pedido_cadastradoSelecionado);
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);

                if (e != null) {

                    // Every failure is reported through ReportError with the class, the method and
                    // the exception message.
                    Bundle log = new Bundle();
                    log.putString("class", "ItemPedidoCollectionFragment");
                    log.putString("method", "duplicarPedido");
                    log.putString("messege", e.getMessage());

                    new ReportError().send(activity, log);

                    // Runtime, timeout and unknown-host failures count as connection failures.
                    // Besides the alert, the user may retry, which calls this method again with
                    // the same order, or decline, which calls unchain.
                    if ((e instanceof RuntimeException) || (e instanceof TimeoutException) || (e instanceof SocketTimeoutException) || (e instanceof UnknownHostException)) {
                        alert(R.string.alert_connectionfail);
                        confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> duplicarPedido(pedido_cadastradoSelecionado), (dialog, which) -> unchain());
                    } else {
                        alert("Erro" + e.getMessage());
                    }

                } else if (dataNode.getNestedNodes().get(0).getAttr("status").bool()) {

                    // If storing the duplicated order fails, the user sees an alert, but
                    // navigation below still runs.
                    try {
                        ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister")).abrirPedido(dataNode);
                    } catch (Exception exception) {
                        alert(String.format(getString(R.string.error_generic_explained), getString(R.string.alert_connectionfail)));
                    }

                    Bundle parameters = new Bundle();
                    // The "duplicacao" flag tells menu entry 1 that it is opening a duplicated
                    // order.
                    parameters.putBoolean("duplicacao", true);

                    ((MainActivityMenu) activity).gotoMenu(1, parameters);

                } else {
                    alert(dataNode.getNestedNodes().get(0).getAttr("info").str());
                }
            }
        });
    }

    /**
     * Deletes the order through its entity delete() off the UI thread. It calls unchain on success
     * and shows a connection-failure alert on any exception.
     */
    private void removerOcamento(Pedido_cadastrado pedido_cadastradoSelecionado) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progressDialog) {
                pedido_cadastradoSelecionado.delete();
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e == null) {
                    unchain();
                } else {
                    alert(R.string.alert_connectionfail);
                }
            }
        });
    }

    private void vertificarUsuarioBloqueadoEDuplicarPedido() {
        // A one-element array lets the anonymous class store the result, since a captured local
        // must be effectively final.
        final DataNode[] dataNode = new DataNode[1];
        runAsync(false, new AsyncRunnable() {
            @Override
            public void onBackground(ProgressDialog progressDialog) throws Exception {
                dataNode[0] =  authHandler.verificarUsuarioVenda();
            }

            @Override
            public void onUiThread(Exception exception) {
                if (exception != null) {
                    // Both branches alert, but only runtime, timeout and unknown-host failures
                    // also call unchain.
                    if ((exception instanceof RuntimeException) || (exception instanceof TimeoutException) || (exception instanceof SocketTimeoutException) || (exception instanceof UnknownHostException)) {
                        alert(R.string.alert_connectionfail);
                        unchain();
                    } else {
                        alert(R.string.alert_connectionfail);
                    }

                } else if(!dataNode[0].getAttr("status").bool()) {
                    toast(dataNode[0].getAttr("info").str());
                    runAsync(false, new AsyncRunnable() {
                        @Override
                        public void onBackground(ProgressDialog progressDialog) throws Exception {
                            authHandler.logout();
                        }

                        @Override
                        public void onUiThread(Exception e) {
                            super.onUiThread(e);
                            // The login screen opens and the activity finishes even if logout
                            // threw, because the exception is not checked here.
                            startActivity(new Intent(activity, LogInActivity.class));
                            activity.finish();
                        }
                    });
                } else {
                    // If any stored order has tipo_situacao_pedido = 1, duplication needs the
                    // user's confirmation. With none, it runs at once.
                    if(Pedido_cadastrado.count("tipo_situacao_pedido = 1") > 0) {
                        confirm(R.string.confirm_duplicar_pedido, (dialogInterface, i) -> duplicarPedido(pedidoCadastrado));
                    } else {
                        duplicarPedido(pedidoCadastrado);
                    }
                }
            }
        });
    }

    /**
     * authHandler is set only here. The copy check and duplicarPedido dereference it in the
     * background, so it must be set before those menu actions run.
     */
    public void setAuthHandler(JSLAuthHandler authHandler) { this.authHandler = authHandler; }
}
