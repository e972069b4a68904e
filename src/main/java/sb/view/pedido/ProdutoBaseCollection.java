/*
 * Product list screens share this fragment base. It holds the shopping cart and computes the
 * prices they show from the price table, the order's payment-condition percentage, the maximum
 * discount and the quantity tiers. It also keeps a running quantity per product group in
 * agrupamento and runs the favourite and notify-me toggles in the background. onAttach must run
 * before anything that opens dialogs or alerts, and setCarrinhoCompras must run before any price
 * method, because every price lookup reads the payment condition code from the cart's order.
 */
package sb.view.pedido;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.custom.JSLEntityPersister;
import sb.enums.EventDescription;
import sb.model.AppContext;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.TabelaPreco;
import sb.utils.Alert;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.view.dialogs.DialogDetalhesProduto;
import sb.view.dialogs.DialogVisualizadorProduto;
import sb.view.menu.MainActivityMenu;

/**
 * Base class for product collection view.
 */
public class ProdutoBaseCollection extends BaseCollectionFragment
{
    /**
     * Set in onAttach and used for every dialog, alert and Async task. The error and analytics
     * paths also cast it to MainActivityMenu, so those paths need that host type.
     */
    private Activity activity;
    /**
     * Unit price left by the last calcularTotalItemPedidoEscalonadoEAtualizarView call, stored
     * before it is multiplied by quantity. It is overwritten on each call, so it only reflects the
     * most recent item.
     */
    double valorItemUnitario = 0;
    String TOTAL = "Total: R$: ";
    String subgrupoCodigo = "";
    /**
     * Injected through setCarrinhoCompras. Every price method dereferences it and its order, so it
     * must be set before prices are computed.
     */
    public CarrinhoCompras carrinhoCompras;
    /**
     * Maps a group key to the summed quantity of cart items in that group. While a product's group
     * is present, tier selection uses this total instead of the item's own quantity. Only
     * adcionarQuantidadeAgrupamento and removerQuantidadeAgrupamento change it.
     */
    public Map<String, Integer> agrupamento;
    DecimalFormat df = new DecimalFormat("###0.00");



    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The attaching context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    protected void onInit(Bundle savedInstanceState)
    {
        SBApplication.injectDependencies(this);

        // A new map on each init clears all grouped quantities, so they must be rebuilt from the
        // cart afterwards.
        agrupamento = new HashMap<>();
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras)
    {
        this.carrinhoCompras = carrinhoCompras;
    }

    @Override
    protected String getSelect()
    {
        return null;
    }

    @Override
    protected String getItemTemplate()
    {
        return null;
    }

    @Override
    protected void onReady()
    {

    }

    /**
     * The medium gallery URLs are one comma-separated string, split here into one array entry per
     * URL for the viewer.
     */
    void chamarVisualizadorProduto(Produto produto) {
        DialogVisualizadorProduto visualizadorProduto = new DialogVisualizadorProduto(activity);
        visualizadorProduto.create(produto.getDescricao(),produto.getGaleria_url_medio().split(","));
    }

    void chamarDialogDetalhesProduto(Produto produto) {
        DialogDetalhesProduto detalhesProduto = new DialogDetalhesProduto(activity);
        detalhesProduto.create(produto.getCodigo(), produto.getDescricao());
    }
    /**
     * Builds a dialog that lists the quantity tiers of the given type. Each line shows the tier's
     * starting quantity and unit, its discount percent, and the table price after that discount.
     * The close button only dismisses the dialog; the detail button dismisses it and then opens
     * the product details dialog.
     */
    void exibirPrecoEscalonadoProduto(Produto produto, String tipo) {
        final Dialog dialogPrecoEscalonadoProduto = new Dialog(activity);
        LinearLayout linearLayoutPrincipal = (LinearLayout) View.inflate(activity, R.layout.dialog_preco_escalonado, null);
        // Tiers are selected by product code and tier type; a null result leaves the list area
        // empty but still shows the dialog.
        List<Preco_escalonado> listaPrecosEscalonados = Preco_escalonado.list("produto_id = ? and tipo = ?", new Object[]{produto.getCodigo(), tipo});

        LinearLayout lista = linearLayoutPrincipal.findViewById(R.id.linear_faixas_produtos);
        if (listaPrecosEscalonados != null) {

            for (int i =1; i< listaPrecosEscalonados.size();i++) {
                TextView faixaPrecosIndividual = new TextView(activity);
                faixaPrecosIndividual.setTextSize(14);
                faixaPrecosIndividual.setTextColor(getResources().getColor(R.color.black));
                Integer quantidadeFaixaInicialFormatada = Integer.valueOf(listaPrecosEscalonados.get(i).getQuantidade_faixa_inicial());
                String faixaInicial = String.valueOf(quantidadeFaixaInicialFormatada);
                String percentualDescontoFaixa = listaPrecosEscalonados.get(i).getPercentual_desconto();
                // The table price is recomputed for every tier; it is a plain number, or empty when
                // the product has no table price.
                String preco = atualizarPrecosDeTabelaSem(produto.getCodigo());
                // An empty price string is read as 0, so a product with no price table row shows
                // R$ 0.0 on every tier line.
                double valor2 = preco.isEmpty() ? 0 : Double.valueOf(preco);
                // Percent discount off the adjusted table price. Example: price 20.00 with a 5%
                // tier gives 20 - (5 * 20) / 100 = 19.0.
                double valor = valor2 - (Double.valueOf(percentualDescontoFaixa) * valor2) / 100;
                String descricaoFaixaCompleta = "A partir de  ".concat(faixaInicial).concat(" ".concat(produto.getUnidade())).concat(" ganhe ").concat(percentualDescontoFaixa).concat("% (R$ ").concat(String.valueOf(Financier.round2d(valor))).concat(").");
                faixaPrecosIndividual.setText(descricaoFaixaCompleta);
                lista.addView(faixaPrecosIndividual);
            }

        }

        linearLayoutPrincipal.findViewById(R.id.id_btn_fechar).setOnClickListener((view) -> {
            dialogPrecoEscalonadoProduto.dismiss();
        });

        // The dialog is dismissed before the details dialog opens, so the two are never shown
        // together.
        linearLayoutPrincipal.findViewById(R.id.id_btn_detalhar).setOnClickListener((view) -> {
            dialogPrecoEscalonadoProduto.dismiss();
            chamarDialogDetalhesProduto(produto);
        });

        dialogPrecoEscalonadoProduto.setContentView(linearLayoutPrincipal);
        dialogPrecoEscalonadoProduto.show();

    }

    /**
     * Returns the table price with the payment condition's surcharge or discount applied, then the
     * maximum discount. The discount is read from the cart item when the product is in the cart and
     * the item stores one, otherwise from the product. When a discount applies, a " (N%)" suffix is appended. Returns
     * "" when the product has no price table row.
     */
    String atualizarPrecosDeTabela(Produto produto) {
        String desconto = "";
        CondicaoPagamento condicaoPagamentoDoPedido = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        TabelaPreco tabelaPrecoDoItem = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());
        double percentualAcrescimoDesconto = 0;
        // With no matching payment condition the adjustment stays 0, so the table price is used
        // unchanged.
        if (condicaoPagamentoDoPedido != null)
            percentualAcrescimoDesconto = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());

        if (tabelaPrecoDoItem != null) {
            double precoUnitario = tabelaPrecoDoItem.getValor_tabela_preco();
            // A negative percentage is a discount and a positive one is a surcharge. Example: 100
            // with -5 gives 100 + (-0.05 * 100) = 95.
            double precoComAcrescimoDesconto = precoUnitario + ((percentualAcrescimoDesconto / 100) * precoUnitario);
            // A product maximum discount of "0" skips discounting entirely, even if the cart item
            // stores its own percentage.
            if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
                ItemPedido itemPedido = getItemPedidoCarrinho(produto);
                if (itemPedido == null || itemPedido.getDesconto_maximo() == null) {
                    precoComAcrescimoDesconto = precoComAcrescimoDesconto - ((Double.valueOf(produto.getDesconto_maximo()) * precoComAcrescimoDesconto) / 100);
                    desconto = (" (".concat(produto.getDesconto_maximo())).concat("%)");

                } else {
                    precoComAcrescimoDesconto = precoComAcrescimoDesconto - ((Double.valueOf(itemPedido.getDesconto_maximo()) * precoComAcrescimoDesconto) / 100);
                    desconto = (" (".concat(itemPedido.getDesconto_maximo())).concat("%)");
                }
            }
            // Worked case: table 100, condition +10 gives 110; product maximum 10 with no item
            // override gives 110 - 11 = 99, returned as the rounded 99 followed by " (10%)".
            return Financier.round2Places(precoComAcrescimoDesconto).toString().concat(desconto);
        }
        return "";
    }

    /**
     * Linear scan of the cart that returns the first item whose product code equals this product's
     * code, or null when the product is not in the cart.
     */
    ItemPedido getItemPedidoCarrinho(Produto produto) {
        for (ItemPedido i : carrinhoCompras.getItensPedido()) {
            if (i.getProduto_codigo().equals(produto.getCodigo())) {
                return i;
            }
        }
        return null;
    }

    void aplicarEstiloHabilitado(ImageView imageView)
    {
        imageView.setClickable(true);
        imageView.setEnabled(true);
        imageView.setColorFilter(getResources().getColor(R.color.black));
    }

    void aplicarEstiloDesabilitado(ImageView imageView)
    {
        imageView.setClickable(false);
        imageView.setEnabled(false);
        imageView.setColorFilter(Color.GRAY);
    }

    /**
     * True when i divides evenly. For example, (12, 6) is true and (10, 4) is false. A multiplo of
     * 0 throws ArithmeticException from the modulo.
     */
    boolean isMultiple(int i, int multiplo) {
        return (i % multiplo) == 0;
    }

    /**
     * Returns null when the cart rejects the product, after showing the exception message in an
     * alert, so callers must check for null.
     */
    ItemPedido adicionarItemCarrinho(Produto produto) {
        ItemPedido itemPedido = null;
        try {

            itemPedido = carrinhoCompras.adicionarItemPedido(produto);
        } catch (Exception e) {
            new Alert(activity).show("Erro ao adicionar item no pedido: " + e.getMessage());
            e.printStackTrace();
        }
        return itemPedido;
    }

    /**
     * Returns the current unit price of a cart item using the same rules as
     * calcularTotalItemPedidoEscalonadoEAtualizarView, but without touching any view. The base is
     * the condition-adjusted table price. The count is the group total when the product's group is
     * tracked, otherwise the item quantity. If the count is at most the first tier's final
     * quantity, the maximum discount applies; otherwise each tier whose range contains the count
     * applies. Example: base 20, tiers 1-9 and 10-49 at 5%, quantity 12 gives 20 - 1 = 19.
     */
    Double valorAtualizadoItemPedido(ItemPedido itemPedido) {
        long startTime = System.nanoTime();
        // Both the tier list and the product are looked up by the item's getCodigo value.
        List<Preco_escalonado> lista = Preco_escalonado.list("produto_id = ?", new Object[]{itemPedido.getCodigo()});
        Produto produto = Produto.get("codigo = ? ", itemPedido.getCodigo());
        // atualizarPreco already rounds to two places, so this second rounding does not change the
        // value.
        double precoTotal = Financier.round2d(atualizarPreco(produto));
        if (lista.size() != 0) {
            // The group total is shared by every cart item with the same group key, so raising one
            // item's quantity can move another item into a different tier.
            if (agrupamento.containsKey(produto.getAgrupamento())) {
                if (agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    String descontoMaximo = produto.getDesconto_maximo();
                    if (Double.valueOf(descontoMaximo) != 0) {
                        if (itemPedido.getDesconto_maximo() != null) {
                            descontoMaximo = itemPedido.getDesconto_maximo();
                        }
                        precoTotal -= (Double.valueOf(descontoMaximo) * precoTotal) / 100;
                    }
                } else {
                    // Every tier whose inclusive range contains the count is applied in turn, so
                    // overlapping ranges compound their discounts. A count that falls in no range
                    // gets no discount.
                    for (Preco_escalonado f : lista) {
                        if (agrupamento.get(produto.getAgrupamento()) >= Integer.valueOf(f.getQuantidade_faixa_inicial()) && agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(f.getQuantidade_faixa_final())) {
                            precoTotal = precoTotal - (Double.valueOf(f.getPercentual_desconto()) * precoTotal) / 100;
                        }
                    }
                }
            } else {
                if (itemPedido.getQuantidade() <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    String descontoMaximo = produto.getDesconto_maximo();
                    if (Double.valueOf(descontoMaximo) != 0) {
                        if (itemPedido.getDesconto_maximo() != null) {
                            descontoMaximo = itemPedido.getDesconto_maximo();
                        }
                        precoTotal -= (Double.valueOf(descontoMaximo) * precoTotal) / 100;
                    }
                } else {
                    for (Preco_escalonado f : lista) {
                        if (itemPedido.getQuantidade() >= Integer.valueOf(f.getQuantidade_faixa_inicial()) && itemPedido.getQuantidade() <= Integer.valueOf(f.getQuantidade_faixa_final())) {
                            precoTotal = precoTotal - (Double.valueOf(f.getPercentual_desconto()) * precoTotal) / 100;
                        }
                    }
                }
            }
        } else {
            String descontoMaximo = produto.getDesconto_maximo();
            if (Double.valueOf(descontoMaximo) != 0) {
                if (itemPedido.getDesconto_maximo() != null) {
                    descontoMaximo = itemPedido.getDesconto_maximo();
                }
                // Only this no-tier branch rounds after discounting; the tier branches return the
                // unrounded result.
                precoTotal = Financier.round2d(precoTotal - ((Double.valueOf(descontoMaximo) * precoTotal) / 100));
            }
        }
        long endTime = System.nanoTime();
        long MethodeDuration = endTime - startTime;
        // Elapsed time is logged in nanoseconds at debug level.
        Log.d("## ProdutoCollection", "valorAtualizadoItemPedido() = " + MethodeDuration);
        return precoTotal;
    }

    void iniciarEdicaoItemPedido(ItemPedido itemPedido) {
        try {
            // A failure is reported to the user through an alert with the exception message rather
            // than being passed on to the caller.
            carrinhoCompras.iniciarEdicaoItemPedido(itemPedido);
        } catch (Exception e) {
            new Alert(activity).show("Ocorreu um erro ao editar o item: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Removal does not delete the item. It saves the item with quantity 0 and marked as changed,
     * then raises the controleTela flag on the AppContext row and saves that too.
     */
    void removerItemCarrinho(ItemPedido itemPedido) {
        AppContext appContext = AppContext.getFirst();

        itemPedido.setQuantidade(0);
        itemPedido.setAlterado(true);
        itemPedido.save(false);
        appContext.setControleTela(true);
        appContext.save(false);

    }

    void finalizaEdicaoItemPedido(ItemPedido itemPedido) {
        try {
            // Unlike starting an edit, a failure here is only printed and the user sees nothing.
            carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items with an empty group key are ignored. The first item of a group stores its full current
     * quantity and ignores quantidadeAntiga. Later calls add the change only: a group total of 10
     * with an item going from 3 to 5 becomes 10 + (5 - 3) = 12.
     */
    void adcionarQuantidadeAgrupamento(ItemPedido itemPedido, Integer quantidadeAntiga) {
        if (agrupamento == null) {
            agrupamento = new HashMap<>();
        }
        if (!itemPedido.getAgrupamento().equals("")) {
            if (!agrupamento.containsKey(itemPedido.getAgrupamento())) {
                agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade());
            } else {
                agrupamento.put(itemPedido.getAgrupamento(), (agrupamento.get(itemPedido.getAgrupamento())) + (itemPedido.getQuantidade() - quantidadeAntiga));
            }
        }
    }

    /**
     * Subtracts the drop in quantity. Example: a total of 12 with an item going from 5 to 2
     * becomes 12 - (5 - 2) = 9. The entry is removed at 0 or below, so pricing for that group
     * falls back to each item's own quantity.
     */
    void removerQuantidadeAgrupamento(ItemPedido itemPedido, Integer quantidadeAntiga) {
        if (!itemPedido.getAgrupamento().equals("")) {
            if (agrupamento.containsKey(itemPedido.getAgrupamento()) && agrupamento.get(itemPedido.getAgrupamento()) >= 0) {
                agrupamento.put(itemPedido.getAgrupamento(), (agrupamento.get(itemPedido.getAgrupamento())) - (quantidadeAntiga - itemPedido.getQuantidade()));
                if (agrupamento.get(itemPedido.getAgrupamento()) <= 0) {
                    agrupamento.remove(itemPedido.getAgrupamento());
                }
            }
        }
    }

    /**
     * Condition-adjusted table price as a number, with no maximum discount applied. It assumes the
     * product has a price table row, because a missing row makes the field access throw
     * NullPointerException.
     */
    private double atualizarPreco(Produto produto) {
        CondicaoPagamento condicaoPagamentoDoPedido = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        TabelaPreco tabelaPrecoDoItem = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());
        double percentualAcrescimoDesconto = 0;
        if (condicaoPagamentoDoPedido != null)
            percentualAcrescimoDesconto = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());

        double precoUnitario = tabelaPrecoDoItem.getValor_tabela_preco();
        double precoComAcrescimoDesconto = precoUnitario + ((percentualAcrescimoDesconto / 100) * precoUnitario);
        return Financier.round2d(precoComAcrescimoDesconto);
    }

    /**
     * Computes the item's discounted unit price with the same tier rules as
     * valorAtualizadoItemPedido. It also builds a "(N%)" label for the discount applied, stores
     * the unit price in valorItemUnitario, and writes both the line total and the "Por:" unit text
     * into the given views.
     */
    void calcularTotalItemPedidoEscalonadoEAtualizarView(ItemPedido itemPedido, TextView precoTotalItem, TextView valorDesconto) {
        long startTime = System.nanoTime();
        List<Preco_escalonado> lista = Preco_escalonado.list("produto_id = ?", new Object[]{itemPedido.getCodigo()});
        Produto produto = Produto.get("codigo = ? ", itemPedido.getCodigo());
        double precoTotal = Financier.round2d(atualizarPreco(produto));
        String desconto = "";
        if (lista.size() != 0) {
            if (agrupamento.containsKey(produto.getAgrupamento())) { // HashMap Agrupamento

                if (agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    String descontoMaximo = produto.getDesconto_maximo();
                    if (Double.valueOf(descontoMaximo) != 0) {
                        if (itemPedido.getDesconto_maximo() != null) {
                            descontoMaximo = itemPedido.getDesconto_maximo();
                        }
                        precoTotal -= (Double.valueOf(descontoMaximo) * precoTotal) / 100;
                        // The label carries no leading space here; one is added when it is
                        // appended to the unit text.
                        desconto = "(".concat(descontoMaximo).concat("%)");
                    }
                } else {
                    for (Preco_escalonado f : lista) {
                        if (agrupamento.get(produto.getAgrupamento()) >= Integer.valueOf(f.getQuantidade_faixa_inicial()) && agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(f.getQuantidade_faixa_final())) {
                            precoTotal = precoTotal - (Double.valueOf(f.getPercentual_desconto()) * precoTotal) / 100;
                            // All matching tiers are applied, but the label keeps only the percent
                            // of the last matching tier in list order.
                            desconto = "(".concat(f.getPercentual_desconto()).concat("%)");
                        }
                    }
                }
            } else { // Quantidade do item
                if (itemPedido.getQuantidade() <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    String descontoMaximo = produto.getDesconto_maximo();
                    if (Double.valueOf(descontoMaximo) != 0) {
                        if (itemPedido.getDesconto_maximo() != null) {
                            descontoMaximo = itemPedido.getDesconto_maximo();
                        }
                        precoTotal -= (Double.valueOf(descontoMaximo) * precoTotal) / 100;
                        desconto = "(".concat(descontoMaximo).concat("%)");
                    }
                } else {
                    for (Preco_escalonado f : lista) {
                        if (itemPedido.getQuantidade() >= Integer.valueOf(f.getQuantidade_faixa_inicial()) && itemPedido.getQuantidade() <= Integer.valueOf(f.getQuantidade_faixa_final())) {
                            precoTotal = precoTotal - (Double.valueOf(f.getPercentual_desconto()) * precoTotal) / 100;
                            desconto = "(".concat(f.getPercentual_desconto()).concat("%)");
                        }
                    }
                }
            }
        } else {
            String descontoMaximo = produto.getDesconto_maximo();
            if (Double.valueOf(descontoMaximo) != 0) {
                if (itemPedido.getDesconto_maximo() != null) {
                    descontoMaximo = itemPedido.getDesconto_maximo();
                }
                precoTotal = Financier.round2d(precoTotal - ((Double.valueOf(descontoMaximo) * precoTotal) / 100));
                desconto = "(".concat(descontoMaximo).concat("%)");
            }
        }

        valorItemUnitario = precoTotal;
        // Example: a unit price of 19 with quantity 3 gives a line total of 57.
        precoTotal *= itemPedido.getQuantidade();

        // The total view is optional; passing null updates only the unit text.
        if (precoTotalItem != null)
            precoTotalItem.setText(TOTAL.concat(Financier.round2Places(precoTotal).toString()));

        try {
            // The stored unit price is shown by default. When quantity is positive it is
            // recomputed as total / quantity (57 / 3 = 19), which is rounded to two places. With
            // quantity 0 the total is 0, so the stored unit price is kept.
            BigDecimal valor = Financier.round2Places(valorItemUnitario);
            if (itemPedido.getQuantidade() > 0)
                valor = Financier.round2Places(precoTotal / itemPedido.getQuantidade());
            String temp = "Por: R$ ".concat(valor.toString());
            if (!desconto.equals("")) {
                temp = temp.concat(" ".concat(desconto));
            }
            valorDesconto.setText(temp);
        } catch (Exception e) {
            String temp = String.format("Por: R$ %s", atualizarPrecosDeTabela(produto));
            if (!desconto.equals("")) {
                temp = temp.concat(" ".concat(desconto));
            }
            valorDesconto.setText(temp);
        }
        long endTime = System.nanoTime();
        long MethodeDuration = endTime - startTime;
        Log.d("## ProdutoCollection", "calcularTotalItemPedidoEscalonadoEAtualizarView() = " + MethodeDuration);
    }

    /**
     * Toggles the product's notify-me state through the entity persister on a background task. It
     * clears the controleTela flag and then sets the button text from produto.getAvisame() on the
     * UI thread. On failure it reports the error, resets the button text and offers a dialog whose
     * positive action calls this method again and whose negative action opens menu 3.
     */
    void btnAvisimeTask(Produto produto, Button btnAviseme) {
        final AppContext appContext = AppContext.getFirst();
        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister")).aviseme(produto);
                appContext.setControleTela(false);
                appContext.save(false);
                activity.runOnUiThread(() -> {
                    if (produto.getAvisame()) {
                        btnAviseme.setText(R.string.aviseme_ao_chegar);
                    } else {
                        btnAviseme.setText(R.string.nao_avisar);
                    }
                });
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);
                if (e != null) {
                    final Bundle parameters = new Bundle();
                    parameters.putString("class", "ProdutoBaseCollection");
                    parameters.putString("method", "btnAvisimeTask");
                    parameters.putString("messege", e.getMessage());
                    new ReportError().send(activity, parameters);
                    // Because RuntimeException is in this list, timeouts, unknown hosts and every
                    // unchecked failure get the connection-failure message; only other checked
                    // exceptions get the generic one.
                    if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof RuntimeException) {
                        if (produto.getAvisame()) {
                            btnAviseme.setText(R.string.aviseme_ao_chegar);
                        } else {
                            btnAviseme.setText(R.string.nao_avisar);
                        }
                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> btnAvisimeTask(produto, btnAviseme),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    } else {
                        Confirm.create(activity, R.string.error_generic_title, R.string.tentar_novamente, (dialog, which) -> btnAvisimeTask(produto, btnAviseme),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }
                }
            }
        });
    }

    /**
     * Same background, retry and error-report pattern as btnAvisimeTask, but for the favourite
     * flag and its icon. Only on success does it also log the wishlist analytics event, dispatch
     * FAVORITO_STATUS and set the controleTelaPraVoce flag.
     */
    void favoritar(Produto produto, View itemView) {
        final AppContext appContext = AppContext.getFirst();
        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {
                ((JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister")).favoriteme(produto);
                appContext.setControleTela(false);
                appContext.save(false);
                activity.runOnUiThread(() -> {
                    if (produto.getFavorito()) {
                        ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
                    } else {
                        ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
                    }
                });
            }

            @Override
            public void onUiThread(Exception e) {
                super.onUiThread(e);

                if (e != null) {
                    final Bundle parameters = new Bundle();
                    parameters.putString("class", "ProdutoBaseCollection");
                    parameters.putString("method", "favoritar");
                    parameters.putString("messege", e.getMessage());
                    new ReportError().send(activity, parameters);
                    if (e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof RuntimeException) {
                        if (produto.getFavorito()) {
                            ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
                        } else {
                            ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
                        }
                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> favoritar(produto, itemView),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    } else {
                        Confirm.create(activity, R.string.error_generic_title, R.string.tentar_novamente, (dialog, which) -> favoritar(produto, itemView),
                                (dialog, which) -> ((MainActivityMenu) activity).gotoMenu(3));
                    }
                } else {
                    sendWishlistLog(produto);

                    // The event is dispatched with a single null argument after the persister call
                    // has finished.
                    SBApplication.dispatchEvent(() -> EventDescription.FAVORITO_STATUS, null, new Object[]{null});
                    // AppContext is read again here, so this save starts from the row stored by
                    // the background step, which cleared controleTela.
                    AppContext appContext = AppContext.getFirst();
                    appContext.setControleTelaPraVoce(true);
                    appContext.save(false);
                }
            }
        });
    }

    /**
     * Sends an add_to_wishlist analytics event through the host activity, which must be a
     * MainActivityMenu. The event carries the product's subgroup, code and description, with
     * price, quantity and value fixed at 0 and location set to the text "null".
     */
    private void sendWishlistLog(Produto produto) {
        Bundle params = new Bundle();
        params.putString("currency", "BRL");
        params.putString("item_category", produto.getSubGrupo_codigo());
        params.putString("item_id", produto.getCodigo());
        params.putString("item_location_id", "null");
        params.putString("item_name", produto.getDescricao());
        params.putDouble("price", 0.0);
        params.putLong("quantity", 0);
        params.putDouble("value", 0.0);

        ((MainActivityMenu) activity).analyticsLogEvent("add_to_wishlist", params);
    }

    /**
     * Same payment-condition adjustment as atualizarPrecosDeTabela, looked up by product code, but
     * without the maximum discount or any percent suffix. It returns "" when the product has no
     * price table row; exibirPrecoEscalonadoProduto uses it for each tier line.
     */
    String atualizarPrecosDeTabelaSem(String produtoCodigo) {
        CondicaoPagamento condicaoPagamentoDoPedido = CondicaoPagamento.get("codigo=?", carrinhoCompras.getPedido().getCondicaoPagamento_codigo());
        TabelaPreco tabelaPrecoDoItem = TabelaPreco.get("Produto_codigo=?", produtoCodigo);
        double percentualAcrescimoDesconto = 0;
        if (condicaoPagamentoDoPedido != null)
            percentualAcrescimoDesconto = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());

        if (tabelaPrecoDoItem != null) {
            double precoUnitario = tabelaPrecoDoItem.getValor_tabela_preco();
            double precoComAcrescimoDesconto = precoUnitario + ((percentualAcrescimoDesconto / 100) * precoUnitario);

            return Financier.round2Places(precoComAcrescimoDesconto).toString();
        }
        return "";
    }
}
