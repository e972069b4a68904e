/*
 * Lists ListaCliente rows as cards and lets the user pick which one is copied into the stored
 * Cliente. With a logged-in user, a tap opens a DadosClienteDialog with the row's details, and
 * confirming copies cpf_cliente, codigo and nome_fantasia into the session's Cliente, saves it and
 * switches MainActivityMenu to menu 1. Without one, the tap copies the same fields into the first
 * stored Cliente and starts MainActivityMenu. The card matching the Cliente read in onInit is
 * highlighted. authHandler is read without a null check, so setAuthHandler must run before clicks
 * or menu creation.
 */
package sb.view.cliente;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.model.Cliente;
import sb.model.ListaCliente;
import sb.view.dialogs.DadosClienteDialog;
import sb.view.dialogs.DialogNovoCliente;
import sb.view.menu.MainActivityMenu;

public class ClientesCollection extends BaseCollectionFragment {

       private String     LOG                 = ClientesCollection.class.getSimpleName();
       /**
        * Loaded once in onInit and used only to choose the highlighted card; the click handlers
        * declare their own local cliente, so saving there does not update this field.
        */
       private Cliente    cliente;
       /**
        * Set in onAttach and used for inflation, dialogs and intents; it is cast to
        * MainActivityMenu when a logged-in user confirms, so the host must be that activity.
        */
       private Activity   activity;
       private JSLAuthHandler authHandler;
       /**
        * Item id of the "cadastro" action, matched again in onOptionsItemSelected.
        */
       private final int  menuItem_cliente_id = Menu.FIRST;

       @Override
       public void onAttach(Context context) {
              super.onAttach(context);
              // Throws ClassCastException if the fragment is attached to a Context that is not an
              // Activity.
              activity = (Activity) context;
       }


       @Override
       protected void onInit(Bundle savedInstanceState) {
              SBApplication.injectDependencies(this);
              setCollectionType(CollectionType.CARDS);
              setItemResLayout(R.layout.cliente_card_item);
              // If no Cliente is stored this is null, and onItemRendering dereferences it for
              // every card.
              cliente = Cliente.getFirst();
              disableSwipeRefresh();
              setHasOptionsMenu(true);
              // Clearing the AppBarLayout scroll flags keeps the toolbar fixed while the cards
              // scroll; the cast needs the toolbar to be a direct child of an AppBarLayout.
              Toolbar toolbar = activity.findViewById(R.id.toolbar);
              ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(0);
       }

       @Override
       public int setLayoutCollection() {
              return R.layout.jsl_fragment_base_collection;
       }

       @Override
       protected String getSelect() {
              // Column order matters: onItemRendering reads cpf_cliente at index 1, nome_fantasia
              // at 2 and descricao at 3.
              return "SELECT UID, cpf_cliente, nome_fantasia, descricao FROM ListaCliente";
       }

       @Override
       protected String getItemTemplate() {
              return "";
       }

       @Override
       protected void onItemClick(final CollectionItemHolder collectionItemHolder, final String listaClienteUID) {
              super.onItemClick(collectionItemHolder, listaClienteUID);

              Log.d(LOG, "--- listaClienteUID " + listaClienteUID);

              // The logged-in path asks for confirmation through a dialog; the other path applies
              // the choice at once.
              if(authHandler.getLoggedUser() != null){

                     ListaCliente listaCliente = ListaCliente.get(listaClienteUID);

                     String cnpj = listaCliente.getCpf_cliente();
                     String cep = listaCliente.getCep();

                     Log.d(LOG, "--- cnpj " + cnpj);
                     // A 14-character value such as 12345678000199 becomes 12.345.678/0001-99; a
                     // shorter one throws StringIndexOutOfBoundsException and any characters past
                     // 14 are dropped.
                     cnpj = cnpj.substring(0,2) + "." + cnpj.substring(2, 5) + "." + cnpj.substring(5, 8) + "/" + cnpj.substring(8, 12) + "-" + cnpj.substring(12, 14);
                     // A non-empty value such as 01310100 becomes 01310-100; an empty one stays
                     // blank, and a non-empty value under 5 characters throws.
                     if (!cep.isEmpty()){
                            cep = cep.substring(0, 5) + "-" + cep.substring(5);
                     }
                     // Inflated with a null parent, as the dialog supplies the container; if
                     // activity is null no dialog is shown.
                     @SuppressLint("InflateParams") View view = null;
                     if (activity != null) {
                            view = View.inflate(activity, R.layout.dialog_dodos_do_cliente, null);
                     }

                     if (view != null) {
                            TextView mTitulo = view.findViewById(R.id.titulo);
                            TextView mSubtitulo = view.findViewById(R.id.subtitulo);
                            TextView codigo = view.findViewById(R.id.codigo);
                            TextView mcnpj = view.findViewById(R.id.cnpj);
                            TextView nome = view.findViewById(R.id.nome);
                            TextView razao = view.findViewById(R.id.razao);
                            TextView ie = view.findViewById(R.id.ie);
                            TextView endereco = view.findViewById(R.id.endereco);
                            TextView bairro = view.findViewById(R.id.bairro);
                            TextView mcep = view.findViewById(R.id.cep);
                            TextView municipio = view.findViewById(R.id.municipio);
                            TextView uf = view.findViewById(R.id.uf);
                            TextView vendadag = view.findViewById(R.id.vendadag);
                            TextView vendamerchant = view.findViewById(R.id.vendamerchant);
                            TextView superdag = view.findViewById(R.id.superdag);
                            TextView supermerchant = view.findViewById(R.id.supermerchant);

                            //textos
                            mTitulo.setText(R.string.deseja_alterar_o_cliente);
                            mSubtitulo.setText(R.string.dados_do_cliente);
                            codigo.setText(listaCliente.getCodigo());
                            nome.setText(listaCliente.getNome_fantasia());
                            mcnpj.setText(cnpj);
                            razao.setText(listaCliente.getRazao_social());
                            ie.setText(listaCliente.getInscricao_estadual());
                            endereco.setText(listaCliente.getEndereco());
                            bairro.setText(listaCliente.getBairro());
                            mcep.setText(cep);
                            municipio.setText(listaCliente.getMunicipio());
                            uf.setText(listaCliente.getUf());
                            vendadag.setText(listaCliente.getVendedor_dag());
                            vendamerchant.setText(listaCliente.getVendedor_mrct());
                            superdag.setText(listaCliente.getSupervisor_dag());
                            supermerchant.setText(listaCliente.getSupervisor_mrct());


                            DadosClienteDialog clienteDialog = new DadosClienteDialog(activity);
                            clienteDialog.setCustomContentView(view);
                            // Confirming reloads the row by UID, writes it into the Cliente stored
                            // in the logged user's session under "cliente", saves it, switches the
                            // menu to index 1 and hides the dialog.
                            clienteDialog.btnSIM(v -> {

                                   ListaCliente listaCliente1 = ListaCliente.get(listaClienteUID);

                                   Cliente cliente = (Cliente) authHandler.getLoggedUser().getSession().get("cliente");

                                   cliente.setCpf_cnpj(listaCliente1.getCpf_cliente());
                                   cliente.setCodigo(listaCliente1.getCodigo());
                                   cliente.setNome_fantasia(listaCliente1.getNome_fantasia());
                                   cliente.save();

                                   ((MainActivityMenu) activity).gotoMenu(1);

                                   clienteDialog.hide();
                            });
                            clienteDialog.show();
                     }

              }else {

                     ListaCliente listaCliente = ListaCliente.get(listaClienteUID);

                     // This branch only runs when getLoggedUser() returned null, so the stored
                     // client is read directly instead of from a session.
                     Cliente cliente = Cliente.getFirst();

                     cliente.setCpf_cnpj(listaCliente.getCpf_cliente());
                     cliente.setCodigo(listaCliente.getCodigo());
                     cliente.setNome_fantasia(listaCliente.getNome_fantasia());
                     cliente.save();

                     // A new MainActivityMenu is started here instead of switching menus inside
                     // the current activity.
                     startActivity(new Intent(activity, MainActivityMenu.class));
              }
       }

       @Override
       protected void onReady() { }

       @Override
       public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
              super.onCreateOptionsMenu(menu, inflater);

              // The new-client action appears only for a logged-in user and is always shown in the
              // toolbar.
              if(authHandler.getLoggedUser() != null) {
                     MenuItem item = menu.add(0, menuItem_cliente_id, 0, R.string.cadastro);
                     item.setIcon(R.drawable.ic_novo_cliente);
                     item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
              }
       }

       @Override
       public boolean onOptionsItemSelected(MenuItem item) {
              int idItem = item.getItemId();
              if (idItem == menuItem_cliente_id) {

                     // create() is called on the dialog and the event is consumed by returning
                     // true.
                     DialogNovoCliente dialog = new DialogNovoCliente(activity);
                     dialog.create();

                     return true;
              } else {
                     return super.onOptionsItemSelected(item);
              }
       }

       @Override
       public void onItemRendering(CollectionItemHolder collectionItemHolder, Context context, Cursor cursor) {
              super.onItemRendering(collectionItemHolder, context, cursor);

              // Formatted only for display; the raw value from column 1 is compared below, since
              // both click paths store the unpunctuated cpf_cliente in Cliente.
              String cnpj = cursor.getString(1);
              cnpj = cnpj.substring(0,2) + "." + cnpj.substring(2, 5) + "." + cnpj.substring(5, 8) + "/" + cnpj.substring(8, 12) + "-" + cnpj.substring(12, 14);

              TextView txtFantasia = collectionItemHolder.itemView.findViewById(R.id.collectionCliente_nomeFantasia);
              TextView txtCnpj = collectionItemHolder.itemView.findViewById(R.id.collectionCliente_cnpj);
              TextView txtDescricao = collectionItemHolder.itemView.findViewById(R.id.collectionCliente_descricao);

              txtFantasia.setText(cursor.getString(2));
              txtCnpj.setText(cnpj);
              // A null descricao is shown as "???".
              txtDescricao.setText(cursor.getString(3) != null ? cursor.getString(3) : "???");

              CardView relativelayout = collectionItemHolder.itemView.findViewById(R.id.background);

              // Highlights the card of the client that was current when the fragment initialised;
              // a null cpf_cnpj on cliente throws here.
              if (cliente.getCpf_cnpj().equals(cursor.getString(1))) {
                     relativelayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.card_selected));
                     txtFantasia.setTextColor(getResources().getColor(R.color.textColorPrimary));
                     txtCnpj.setTextColor(getResources().getColor(R.color.textColorPrimary));
                     txtDescricao.setTextColor(getResources().getColor(R.color.textColorPrimary));
              } else {
                     // Both branches set the background and all three text colours, so each card's
                     // look depends only on this comparison.
                     relativelayout.setBackground(getResources().getDrawable(R.color.card_background_color));
                     txtFantasia.setTextColor(getResources().getColor(R.color.black));
                     txtCnpj.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
                     txtDescricao.setTextColor(getResources().getColor(android.R.color.tab_indicator_text));
              }
       }

       @Override
       public void onVisible() {
              super.onVisible();
              // The title is set again each time the fragment becomes visible.
              activity.setTitle(getString(R.string.menu_properties_cliente));
       }

       @Override
       public void onEntityLoadError(Class[] entityTypes, Exception ex) {
              super.onEntityLoadError(entityTypes, ex);
       }

       public void setAuthHandler(JSLAuthHandler authHandler) {
              this.authHandler = authHandler;
       }

       /**
        * Deletes everything under the activity's cache directory, including the directory itself;
        * any exception is printed and swallowed.
        */
       private void deleteCache(){
              try {
                     File dir = activity.getCacheDir();
                     deleteDir(dir);
              } catch (Exception e){ e.printStackTrace(); }
       }

       /**
        * Deletes depth-first, children before their directory, because File.delete fails on a
        * non-empty directory. It returns false at the first failure and leaves the rest in place,
        * and it also returns false for null or for a path that is neither a file nor a directory,
        * such as one that does not exist.
        */
       private boolean deleteDir(File dir) {
              if (dir != null && dir.isDirectory()){
                     String[] children = dir.list();
                     // File.list returns null when the directory cannot be listed; then only the
                     // directory itself is deleted.
                     if (children != null) {
                            for (String child : children) {
                                   boolean success = deleteDir(new File(dir, child));
                                   if (!success) {
                                          return false;
                                   }
                            }
                     }
                     return dir.delete();
              } else if(dir!= null && dir.isFile()) {
                     return dir.delete();
              } else {
                     return false;
              }
       }
}
