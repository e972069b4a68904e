/*
 * Decides whether the current client's order fits within a credit limit, and switches the cart's
 * payment methods to match. The limit is the client's credit balance raised by a tolerance
 * percentage. Over the limit, the cart is narrowed to the "CC" methods. Back within it, a cart
 * holding exactly one method gets the full list again. Each switch sends the payment condition to
 * the server in the background, with a retry prompt on failure. The two dialogLimiteCredito
 * overloads show limit versus order total: cancel undoes the last quantity change, OK records
 * permission and reruns the limit check. Per-client Permisao flags gate whether
 * alterarFormaPagamento acts.
 */
package sb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.AlterarCondicaoPagamentoWeb;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.Cliente_financeiro;
import sb.model.FormaPagamento;
import sb.model.ItemPedido;
import sb.model.Permisao;

public class Financeiro {

    private Activity context;

    public Financeiro(Activity context) {
        this.context = context;
    }

    /**
     * Same check with no offer credit added to the order total.
     */
    public boolean clienteSemLimiteCreditoDisponivel(CarrinhoCompras carrinhoCompras, Permisao permisao) {
        return clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao, 0d);
    }

    /**
     * Returns true (over the limit) in three cases: the client has no financial record, there is
     * no stored order total and the base limit is zero or negative, or total plus creditoOferta
     * exceeds the base limit. creditoOferta must be non-null because it is unboxed in the sum.
     */
    public boolean clienteSemLimiteCreditoDisponivel(CarrinhoCompras carrinhoCompras, Permisao permisao, Double creditoOferta) {

        double valorTotalItensBaseParaControle;

        //Buscar Cliente_financeiro.
        final Cliente_financeiro financeiro = Cliente_financeiro.get("codigo = ?", Cliente.getFirst().getCodigo());
        //Se o cliente não possui dados financeiros altera a forma de pagamento.
        if (financeiro == null) {
            // A client with no financial data is treated as over the limit, and the cart is
            // switched before returning.
            alterarFormaPagamento(carrinhoCompras, permisao);
            return true;
        }

        //Saldo de limite de credito base calculado com a tolerancia.
        final double limiteCreditoSaldoBase = financeiro.getSaldo_limite_credito() + ((financeiro.getSaldo_limite_credito() * (financeiro.getPercentual_tolerancia_saldo_credito() * 100)) / 100);

        if (carrinhoCompras.getPedido().getPreco_total_pedido() != null) {
            valorTotalItensBaseParaControle = carrinhoCompras.getPedido().getPreco_total_pedido();
        } else {
            // With no stored total, a non-positive limit counts as over the limit right away.
            if (limiteCreditoSaldoBase <= 0) {
                alterarFormaPagamento(carrinhoCompras, permisao);
                return true;
            } else {
                // Otherwise the total counts as zero, so only creditoOferta is compared with the
                // limit. Example: limit 1100, total 1050, offer 100 gives 1150 > 1100, which is
                // true.
                valorTotalItensBaseParaControle = 0;
            }
        }
        //Caso o cliente nao tenha limite de crédito.
        boolean semLimiteCredito = (valorTotalItensBaseParaControle + creditoOferta) > limiteCreditoSaldoBase;

        // The payment methods are switched before the result is stored, so the cart already
        // matches the returned value.
        definirFormapagamento(semLimiteCredito, permisao, carrinhoCompras);

        // Stores the over-limit result on the loaded record; no save call follows in this method.
        financeiro.setPosuiLimite(semLimiteCredito);

        return semLimiteCredito;
    }

    private void definirFormapagamento(boolean clienteSemLimiteCredito, Permisao permisao, CarrinhoCompras carrinhoCompras) {
        //Caso o cliente nao possua limite de crédito.
        if (clienteSemLimiteCredito) {
            alterarFormaPagamento(carrinhoCompras, permisao);
        } else {
            definirFormaPagamentoPadrao(carrinhoCompras);
        }
    }

    /**
     * Altera a forma de pagamento para cartao de crédito;
     *
     * @param carrinhoCompras
     */
    private void alterarFormaPagamento(CarrinhoCompras carrinhoCompras, Permisao permisao) {

        // Without an activity nothing changes, since the later server send and dialogs need one.
        if(context != null) {

            // When a permission is passed, the switch happens only if its
            // NaoExibirDialogLimiteCredito flag is true. The dialog's cancel button clears that
            // flag, and the OK path sets it. A null permission skips this gate.
            if(permisao != null)
                if(!permisao.getNaoExibirDialogLimiteCredito())
                    return;

            // A cart that already holds exactly one method is left alone, so repeated checks do
            // not resend the same condition to the server.
            if (carrinhoCompras.getFormasPagamento().size() != 1) {
                carrinhoCompras.getFormasPagamento().clear();
                // Replaces every method with those whose code is "CC", and sets the order to that
                // code.
                carrinhoCompras.getFormasPagamento().addAll(FormaPagamento.list("codigo = ?", "CC"));
                carrinhoCompras.getPedido().setFormaPagamento_codigo("CC");
                enviarFormaPagamentoWeb();
            }
        }
    }

    private void definirFormaPagamentoPadrao(CarrinhoCompras carrinhoCompras) {
        // Acts only on a single-method cart, the state alterarFormaPagamento produces, and
        // restores every stored method before resending.
        if (carrinhoCompras.getFormasPagamento().size() == 1) {
            carrinhoCompras.getFormasPagamento().clear();
            carrinhoCompras.getFormasPagamento().addAll(FormaPagamento.list());
            carrinhoCompras.getPedido().setFormaPagamento_codigo(carrinhoCompras.getPedido().getFormaPagamento_codigo());
            enviarFormaPagamentoWeb();
        }
    }

    /**
     * Sends the payment condition off the UI thread. A failure ends in a retry prompt that calls
     * this method again.
     */
    private void enviarFormaPagamentoWeb(){

        Async task = new Async(context);

        task.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog pd) throws Exception {

                AlterarCondicaoPagamentoWeb alterarCondicaoPagamentoWeb = new AlterarCondicaoPagamentoWeb();
                // Runs in onBackground, so any exception it throws reaches onUiThread as error.
                alterarCondicaoPagamentoWeb.enviarCodicaoPagamentoWebAssinc(false);
            }

            @Override
            public void onUiThread(Exception error) {

                // A null error means the send succeeded, so nothing is shown.
                if(error != null){

                    Bundle param = new Bundle();

                    // These keys are the ones ReportError reads and logs.
                    param.putString("class", "Financeiro");
                    param.putString("method", "enviarFormaPagamentoWeb");
                    param.putString("messege", error.getMessage());

                    new ReportError().send(context, param);

                    // RuntimeException is included, so every unchecked error gets the
                    // connection-failure message. Only checked exceptions other than these three
                    // get the generic message.
                    if (error instanceof TimeoutException || error instanceof SocketTimeoutException
                            || error instanceof UnknownHostException || error instanceof RuntimeException) {

                        Confirm.create(context, R.string.alert_connectionfail_title, context.getString(R.string.alert_connectionfail),
                                (dialog, which) -> {
                                    enviarFormaPagamentoWeb();
                                });
                    } else {

                        Confirm.create(context, R.string.error_generic_title, context.getString(R.string.tentar_novamente),
                                (dialog, which) -> {
                                    enviarFormaPagamentoWeb();
                                });
                    }

                }
            }
        });
    }


    /**
     * DialogLimiteConfime
     * Apresenta um dialogo que pede permissao para adicionar item sem limite de credito disponivel.
     */
    public void dialogLimiteCredito(CarrinhoCompras carrinhoCompras, View linearCentro, double valorBonificacao , Double oferta) {

        // Looks up the client's permission by ClienteCodigo, then by the lower-case column name.
        // If both find nothing, it creates and saves a record, so the buttons below always have a
        // permission to update.
        Permisao permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());

        if (permisao == null) {
            permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());

            if (permisao == null) {
                permisao = new Permisao();
                permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                permisao.save(false);
            }
        }

        // Reloads the order so the payment code checked next is current; that code must not be
        // null.
        carrinhoCompras.getPedido().refresh();

        // An order already on "CC" skips the dialog and goes straight to the OK path.
        if(carrinhoCompras.getPedido().getFormaPagamento_codigo().equals("CC")){
            limiteCreditoBtnOK(carrinhoCompras, oferta);
            return;
        }

        DecimalFormat df = new DecimalFormat("R$ ###,###,###,##0.00");
        final Dialog dialog = new Dialog(context);
        View customView = View.inflate(context, R.layout.dialog_limite_credito, null);

        Cliente_financeiro financeiro = Cliente_financeiro.get("codigo = ?", Cliente.getFirst().getCodigo());

        // Same limit formula as clienteSemLimiteCreditoDisponivel; a client without financial data
        // shows a limit of 0.
        final double limiteCreditoSaldoBase = financeiro == null ? 0d : financeiro.getSaldo_limite_credito() + ((financeiro.getSaldo_limite_credito() *
                (financeiro.getPercentual_tolerancia_saldo_credito() * 100)) / 100);

        ((TextView) customView.findViewById(R.id.limite_credito)).setText(df.format(Financier.round2d(limiteCreditoSaldoBase)));
        ((TextView) customView.findViewById(sb.dag.R.id.total_pedido)).setText(df.format(carrinhoCompras.getPedido().getPreco_total_pedido_Web()));


        // Copied to an effectively final local so the lambda below can use it.
        Permisao finalPermisao = permisao;
        // Cancel blocks adding items and clears the dialog flag, which makes later
        // alterarFormaPagamento calls with this permission return early.
        customView.findViewById(sb.dag.R.id.btn_cancelar).setOnClickListener(v -> {
            // handle click
            finalPermisao.setNaoPermitirAdicionarItem(true);
            finalPermisao.setNaoExibirDialogLimiteCredito(false);
            finalPermisao.save(false);


            TextView qtd = (TextView) linearCentro.findViewById(R.id.txt_quant_camp);
            TextView txtVvenda = (TextView) linearCentro.findViewById(R.id.txtValorVenda);
            TextView txtVBonificacao = (TextView)linearCentro.findViewById(R.id.txtValorBonificacao);

            // Lowers the shown quantity by one; the field must hold an integer or parseInt throws.
            qtd.setText(String.valueOf((Integer.parseInt(qtd.getText().toString())-1)));

            if (qtd.getText().equals("0")){
                txtVvenda.setText("0.0");
                txtVBonificacao.setText("0.0");
            }else{
                // The sale value shown is divided by the new quantity. Example: 30.0 with a
                // quantity of 3 becomes 10.0.
                double vv = Double.parseDouble(txtVvenda.getText().toString());
                int qtd2 = Integer.valueOf(qtd.getText().toString());
                txtVvenda.setText(String.valueOf(Financier.round2d(vv/qtd2)));

                double vb = Integer.parseInt(qtd.getText().toString());
                // The bonus value is valorBonificacao divided by the new quantity. Example: 30.0 over 3
                // gives 10.0.
                txtVBonificacao.setText(String.valueOf(Financier.round2d(valorBonificacao/vb)));
            }

            // Marks the screen as changed, as enviarItempedido also does.
            AppContext ctx = AppContext.getFirst();
            ctx.setControleTela(true);
            ctx.save(false);
            dialog.dismiss();
        });

        // OK passes the offer credit into the limit check, then informs the user of the switch to
        // credit card.
        customView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            limiteCreditoBtnOK(carrinhoCompras, oferta);
            dialog.dismiss();
            showSnackBar();
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(customView);
        dialog.show();

    }

    private void showSnackBar(){
        // The activity's layout must contain R.id.flContent for the snackbar to attach.
        Snackbar.make(context.findViewById(R.id.flContent), "Condição de pagamento alterado para Cartão de Crédito", Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * DialogLimiteConfime
     * Apresenta um dialogo que pede permissão para adicionar item sem limite de crédito disponivel.
     *
     * @param itemPedido         itempedido a ser inserido.
     * @param carrinhoCompras    compras
     * @param quantidadeDialog   quantidade
     * @param quantidadeAnterior anterior
     */
    public void dialogLimiteCredito(CarrinhoCompras carrinhoCompras, ItemPedido itemPedido, TextView quantidadeDialog, Integer quantidadeAnterior) {

        //Buscar Permisão no banco de dados.
        Permisao permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());

        // Same two-step lookup and fallback creation as the other overload.
        if (permisao == null) {
            permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());

            if (permisao == null) {
                permisao = new Permisao();
                permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
                permisao.save(false);
            }
        }

        // An order already on "CC" saves the item and reruns the check without a dialog.
        if(carrinhoCompras.getPedido().getFormaPagamento_codigo().equals("CC")){
            limiteCreditoBtnOK(itemPedido, carrinhoCompras);
            return;
        }

        DecimalFormat df = new DecimalFormat("R$ ###,###,###,##0.00");
        final Dialog dialog = new Dialog(context);
        View customView = View.inflate(context, R.layout.dialog_limite_credito, null);

        Cliente_financeiro financeiro = Cliente_financeiro.get("codigo = ?", Cliente.getFirst().getCodigo());

        final double limiteCreditoSaldoBase = financeiro == null ? 0d : financeiro.getSaldo_limite_credito() + ((financeiro.getSaldo_limite_credito() *
                (financeiro.getPercentual_tolerancia_saldo_credito() * 100)) / 100);

        ((TextView) customView.findViewById(R.id.limite_credito)).setText(df.format(Financier.round2d(limiteCreditoSaldoBase)));
        ((TextView) customView.findViewById(sb.dag.R.id.total_pedido)).setText(df.format(carrinhoCompras.getPedido().getPreco_total_pedido_Web()));


        Permisao finalPermisao = permisao;
        // Cancel restores the previous quantity on both the item and the field, saves the item as
        // altered, and then sets the same flags as the other cancel.
        customView.findViewById(sb.dag.R.id.btn_cancelar).setOnClickListener(v -> {
            // handle click
            itemPedido.setQuantidade(quantidadeAnterior);
            quantidadeDialog.setText(String.valueOf(quantidadeAnterior));
            enviarItempedido(itemPedido);
            finalPermisao.setNaoPermitirAdicionarItem(true);
            finalPermisao.setNaoExibirDialogLimiteCredito(false);
            finalPermisao.save(false);
            dialog.dismiss();

        });

        // OK saves the item through limiteCreditoBtnOK before the limit check runs.
        customView.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // handle click
            limiteCreditoBtnOK(itemPedido, carrinhoCompras);
            dialog.dismiss();
            showSnackBar();
        });
        dialog.setCancelable(false);
        dialog.setContentView(customView);
        dialog.show();

    }

    private void limiteCreditoBtnOK(CarrinhoCompras carrinhoCompras, Double creditoOferta) {
        // No item to save; only the offer credit is passed on.
        limiteCreditoBtnOK(null, carrinhoCompras, creditoOferta);
    }

    private void limiteCreditoBtnOK(ItemPedido itemPedido, CarrinhoCompras carrinhoCompras) {
        // Item changes carry no offer credit.
        limiteCreditoBtnOK(itemPedido, carrinhoCompras, 0d);
    }

    /**
     * Metodo que trata o click botao Ok da dailog de limite de credito.
     *
     * @param carrinhoCompras     Carrinho de compras.
     * @param itemPedido          Item pedido da classe itempedido.
     */
    private void limiteCreditoBtnOK(ItemPedido itemPedido, CarrinhoCompras carrinhoCompras, Double creditoOferta) {

        Permisao permisao;

        //Buscar Permisão no banco de dados.
        if (Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo()) == null) {
            permisao = new Permisao();
            permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
            permisao.setNaoPermitirAdicionarItem(false);
            permisao.setNaoExibirDialogLimiteCredito(true);
            permisao.save(false); // salvar permisão
        } else {
            permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
            permisao.setNaoPermitirAdicionarItem(false);
            permisao.setNaoExibirDialogLimiteCredito(true);
            permisao.save(false); // salvar permisão
        }

        // The item is saved only in the item-based path; the offer path passes null.
        if (itemPedido != null)
            enviarItempedido(itemPedido);

        //Controle de alteração de forma de pagamento.

        clienteSemLimiteCreditoDisponivel(carrinhoCompras, permisao, creditoOferta);

    }

    /**
     * Saves the item as altered and sets the screen control flag on the first AppContext.
     */
    private void enviarItempedido(ItemPedido itemPedido){
        //Setar que está aterado na tela.
        AppContext contex = AppContext.getFirst();
        itemPedido.setAlterado(true);
        itemPedido.save(false);
        contex.setControleTela(true);
        contex.save(false);
    }


}
