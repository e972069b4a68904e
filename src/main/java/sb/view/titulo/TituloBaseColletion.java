/*
 * Lists Titulo records as cards, with filters by balance and delay, a colored status bar per card
 * and a dialog that copies or shares the boleto code. Data comes from loadEntity in a background
 * task, started each time the fragment becomes visible and on swipe refresh; success reloads the
 * list, failure is reported through ReportError and offers a retry. Rows come from getSelect, and
 * onItemRendering reads them by column index, so the two must change together. Both onAttach and
 * setAuthHandler must have run before onInit and onReady, which dereference the activity and the
 * auth handler.
 */
package sb.view.titulo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.support.Financier;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.model.Titulo;
import sb.utils.ReportError;
import sb.view.menu.MainActivityMenu;

public class TituloBaseColletion extends BaseCollectionFragment {

    private Activity activity;
    /**
     * The same id is given to the search item in onCreateOptionsMenu and matched in
     * onOptionsItemSelected.
     */
    private final int menuItem_filter_id = 1;
    private String LOG = TituloBaseColletion.class.getSimpleName();
    private JSLAuthHandler authHandler;

    public TituloBaseColletion() {
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {

        SBApplication.injectDependencies(this);

        setCollectionType(CollectionType.CARDS);
        setItemResLayout(R.layout.titulos_card_item_2);

        setSwipeRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, not when the load ends.
                stopSwipeAnimator();
                runAsync(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog dialog) {
                        // Success calls reloadCollection, while tryLoadEntity below calls
                        // reloadLocal instead.
                        loadEntity(Titulo.class);
                    }

                    @Override
                    public void onUiThread(Exception backgroundException) {
                        super.onUiThread(backgroundException);
                        if (backgroundException != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("class", "TituloBaseCollection");
                            bundle.putString("method", "onRefresh");
                            bundle.putString("messege", backgroundException.getMessage());
                            new ReportError().send(activity, bundle);
                            Log.d(LOG, "--- backgroundException " + backgroundException);
                            // Both branches make the same confirm call, so any failure gives the
                            // connection-failure prompt whose positive button runs onRefresh
                            // again.
                            if (backgroundException instanceof TimeoutException ||
                                    backgroundException instanceof SocketTimeoutException ||
                                    backgroundException instanceof UnknownHostException ||
                                    backgroundException instanceof UnknownServiceException) {
                                confirm(
                                        R.string.alert_connectionfail_title,
                                        R.string.alert_connectionfail,
                                        (dialog, which) -> onRefresh());
                            } else {
                                confirm(
                                        R.string.alert_connectionfail_title,
                                        R.string.alert_connectionfail,
                                        (dialog, which) -> onRefresh());
                            }
                        } else {
                            reloadCollection();
                        }
                    }
                });
            }
        });

        setAutoHideFab(true);

        setHasOptionsMenu(true);
        // This needs activity from onAttach and a host layout whose toolbar sits in an
        // AppBarLayout, or the cast fails.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams param = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        param.setScrollFlags(0);

    }


    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws if the host is not an Activity.
        this.activity = (Activity) activity;
    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    protected String getSelect() {
        // Column order is fixed by use: 0 UID, 2 code, 3 due date, 4 payment method, 5 number, 6
        // days late, 7 balance, 8 value, 9 installment.
        return "SELECT UID, Cliente_codigo, codigo_titulo, data_vencimento, descricao_forma_pagamento, numero_titulo, quantidade_dias_atraso, valor_saldo_titulo, valor_titulo, parcela FROM Titulo";
    }

    @Override
    protected String getItemTemplate() {
        return "";
    }

    @Override
    protected void onReady() {
        adicionarFiltro(R.drawable.ic_busca_filtro, "Todos", 0, "");
        adicionarFiltro("Abertos", 0, "valor_saldo_titulo > 0 and quantidade_dias_atraso = 0");
        adicionarFiltro("Baixados", 0, "valor_saldo_titulo = 0");
        adicionarFiltro("Atrasados", 0, "quantidade_dias_atraso > 0");

        setMensagem_lista_vazia(getString(R.string.titulo_lista_vazia));

        //CHAMANDO O AUTH PARA VER SE O CLIENTE ESTÁ LOGADO.
        if (authHandler.getLoggedUser() != null) {
            // The button is added only for a logged-in user; its handler casts the host to
            // MainActivityMenu and opens menu entry 1.
            addFloatingButton(
                    R.drawable.ic_carrinho_novo,
                    getResources().getColor(R.color.fab_background),
                    view -> ((MainActivityMenu) activity).gotoMenu(1));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.add(0, menuItem_filter_id, 0, R.string._search);
        menuItem.setIcon(R.drawable.ic_busca_filtro);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item is handled here and consumed; every other item goes to the parent.
        if (item.getItemId() == menuItem_filter_id) {
            getBarraFiltro().exibirFiltros();
            showFilterBar();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemRendering(CollectionItemHolder holder, Context context, Cursor cursor) {
        super.onItemRendering(holder, context, cursor);

        // The due date is read as an eight-character year, month, day string and rebuilt as
        // day/month/year from characters 6-7, 4-5 and 0-3; a shorter value throws.
        String data = cursor.getString(3).substring(6, 8).concat("/")
                .concat(cursor.getString(3).substring(4, 6)).concat("/")
                .concat(cursor.getString(3).substring(0, 4));

        ((TextView) holder.itemView.findViewById(R.id.exibir_parcela_titulo)).setText(String.format("Cod.: %s", cursor.getString(2)));
        ((TextView) holder.itemView.findViewById(R.id.titulo_card_parcela)).setText(String.format("Parcela: %s", cursor.getString(9)));
        ((TextView) holder.itemView.findViewById(R.id.collection_item_maintext)).setText(String.format("Número: %s", cursor.getString(5)));
        ((TextView) holder.itemView.findViewById(R.id.titulo_card_data_vencimento)).setText(data);
        ((TextView) holder.itemView.findViewById(R.id.titulo_card_forma_pagamento)).setText(cursor.getString(4));
        ((TextView) holder.itemView.findViewById(R.id.quantidade_dias_atraso)).setText(cursor.getString(6));
        TextView valorTitulo = (TextView) holder.itemView.findViewById(R.id.titulo_card_valor_titulo);
        TextView valorSaldoTitulo = (TextView) holder.itemView.findViewById(R.id.titulo_card_valor_saldo_titulo);

        // String.valueOf of a double drops trailing zeros, so a rounded value of 10.5 shows as
        // "R$10.5", not "R$10.50".
        valorTitulo.setText("R$".concat(String.valueOf(Financier.round2d(cursor.getDouble(8)))));
        valorSaldoTitulo.setText("R$".concat(String.valueOf(Financier.round2d(cursor.getDouble(7)))));

        double valorSaldo;
        int diasAtraso;

        View verticalBar = holder.itemView.findViewById(R.id.viewTitulosVerticalBar);

        // coluna 0 do select: UID
        Titulo titulo = Titulo.get(cursor.getString(0));

        // Status comes from the stored record, not from cursor columns 6 and 7; if no record
        // matches, the bar's color is left unchanged.
        if (titulo != null) {
            valorSaldo = Double.parseDouble(titulo.getValor_saldo_titulo());
            diasAtraso = Integer.parseInt(titulo.getQuantidade_dias_atraso());

            // Red means balance due and late, green (0, 168, 107) means balance due and not late,
            // and gray covers a balance of zero or below.
            if (valorSaldo > 0 && diasAtraso > 0) {
                verticalBar.setBackgroundColor(Color.RED);
            } else if (valorSaldo > 0 && diasAtraso <= 0) {
                verticalBar.setBackgroundColor(Color.rgb(0, 168, 107));
            } else {
                verticalBar.setBackgroundColor(Color.GRAY);
            }
        }
    }

    @Override
    public void onItemViewDattachFromWindow(CollectionItemHolder holder) {
    }

    @Override
    protected void onItemClick(CollectionItemHolder holder, String itemID) {
        super.onItemClick(holder, itemID);
        Titulo titulo = Titulo.get(itemID);
        double valorSaldo = Double.parseDouble(titulo.getValor_saldo_titulo());
        int diasAtraso = Integer.parseInt(titulo.getQuantidade_dias_atraso());

        // Both halves require valorSaldo > 0, so the dialog opens for any open balance whatever
        // the delay, and a paid title only gets the toast.
        if ((valorSaldo > 0 && diasAtraso > 0) || (valorSaldo > 0 && diasAtraso <= 0)) {
            final Dialog telaDialog = new Dialog(activity, R.style.MaterialDialog);
            telaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            telaDialog.setCancelable(true);

            // The dialog takes 90% of each screen dimension, for example 972 pixels of a
            // 1080-pixel width.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);

            if (telaDialog.getWindow() != null)
                telaDialog.getWindow().setLayout(width, height);

            @SuppressLint("InflateParams") View contentview = View.inflate(activity, R.layout.dialog_boleto, null);

            TextView txtCodigoBarras = contentview.findViewById(R.id.txtCodigoBarras);
            Button btnCopy = contentview.findViewById(R.id.btn_copy);
            Button btnSend = contentview.findViewById(R.id.btn_send);

            txtCodigoBarras.setText(titulo.getCodigo_boleto());

            // Copying places the boleto code on the clipboard, when the service is available, and
            // always closes the dialog.
            btnCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("PlainText", titulo.getCodigo_boleto());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                telaDialog.dismiss();
            });

            btnSend.setOnClickListener(v -> {

                // Before Android 13, sharing is refused without storage read permission, though only
                // the code text is sent. Later versions never grant it, so there it is not checked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    alert(R.string.err_msg_sem_permissao);
                } else {
                    // The code is shared as text through a chooser titled with the app name; the
                    // dialog closes only after the chooser starts, so on refused permission it
                    // stays open.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "BOLETO");
                    intent.putExtra(Intent.EXTRA_TEXT, titulo.getCodigo_boleto());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
                    telaDialog.dismiss();
                }

            });

            telaDialog.setContentView(contentview);

            telaDialog.show();
        } else {
            toast("Título já foi pago.");
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible the title is reset and the data is loaded again.
        activity.setTitle(getString(R.string.menu_properties_titulos));
        tryLoadEntity();
    }

    /**
     * Same flow as swipe refresh, but success calls reloadLocal and the retry button calls
     * tryLoadEntity again.
     */
    private void tryLoadEntity() {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) {
                loadEntity(Titulo.class);
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                Log.d(LOG, "--- backgroundException2 " + backgroundException);
                if (backgroundException != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("class", "TituloBaseCollection");
                    bundle.putString("method", "tryLoadEntity");
                    bundle.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, bundle);
                    if (backgroundException instanceof TimeoutException ||
                            backgroundException instanceof SocketTimeoutException ||
                            backgroundException instanceof UnknownHostException ||
                            backgroundException instanceof UnknownServiceException) {
                        confirm(
                                R.string.alert_connectionfail_title,
                                R.string.alert_connectionfail,
                                (dialog, which) -> tryLoadEntity());
                    } else {
                        confirm(
                                R.string.alert_connectionfail_title,
                                R.string.alert_connectionfail,
                                (dialog, which) -> tryLoadEntity());
                    }
                } else {
                    reloadLocal();
                }
            }
        });
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        // No extra handling: failures from the loads in this class are already reported in their
        // onUiThread callbacks.
        super.onEntityLoadError(entities, e);
    }

    /**
     * Must be called before onReady, which calls getLoggedUser on this handler.
     */
    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

}
