/*
 * Prices products and drives quantity edits for a sales-order cart in an Android screen. Every
 * price starts from a product's table price adjusted by the order's payment-condition percentage.
 * It then gets either the product's maximum discount or a tiered band chosen by the item's
 * quantity, or by a running per-grouping total kept in agrupamento. A focus listener on each
 * quantity field feeds typed values into addItemPedido, which checks multiples, the item limit,
 * the payment condition, stock and credit, then saves the item and refreshes the price views.
 * setCarrinhoCompras must be called before any method that reads the cart, and the favourite and
 * notify toggles run in the background with retry dialogs on failure.
 */
package sb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.business.pedido.support.Financier;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.JSLEntityPersister;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.CondicaoPagamento;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.model.TabelaPreco;
import sb.view.dialogs.DialogDetalhesProduto;
import sb.view.dialogs.DialogEstoqueInsuficiente;
import sb.view.dialogs.DialogMultiploVenda;
import sb.view.dialogs.DialogVisualizadorProduto;
import sb.view.menu.MainActivityMenu;

/**
 * One instance holds per-screen state shared by its methods: the cart, the grouping totals and the
 * campaign remainder, which addItemPedido updates and the pricing methods read.
 */
public class ProdutoUtils {

    /**
     * Last unit price worked out by calcularTotalItemPedidoEscalonadoEAtualizarView or, on the
     * campaign path, by valorAtualizadoItemPedido; each call overwrites it.
     */
    private double valorItemUnitario = 0;
    /**
     * Prefix written before the rounded line total in the total TextView; it is public and not
     * final, so a caller can change the label for this instance.
     */
    public String TOTAL = "Total: R$: ";
    private CarrinhoCompras carrinhoCompras;
    private Activity activity;
    private Financeiro financeiro;
    private Permisao permisao;

    /**
     * The quantity field that most recently gained focus in a listener built by this instance.
     */
    private EditText currentEditTextFocus;
    /**
     * Order total copied from the cart's order at construction, when a cart is already present,
     * and again at the end of each focus change that is not skipped early.
     */
    public double totalPedido;
    /**
     * Remaining amount needed to reach the campaign offer: units when tipoCampanha is "Q", money
     * when "V". Edits add old minus new quantity (times the unit value for "V"), so it falls as
     * quantities rise, reaches 0 when the target is met and goes negative once exceeded.
     */
    private double quantidadeEssencialAtual = 0;
    /**
     * Product codes checked when a "V" campaign has overshot; entries may carry double quotes,
     * which the listener strips before the lookup.
     */
    private ArrayList<String> listaProdutos = null;
    private String tipoCampanha = "";
    /**
     * The campaign adjustments in addItemPedido run only when this is non-null and non-empty.
     */
    private String campanhaCodigo = "";

    /**
     * Running quantity per grouping key across cart items. A present key makes tiered pricing use
     * the group total instead of the single item's quantity; keys are removed once their total
     * drops to zero or below.
     */
    private Map<String, Integer> agrupamento;

    /**
     * Reads carrinhoCompras right after injectDependencies, the only earlier step that could
     * assign it; when it is still null, totalPedido stays 0 until the first focus change.
     * Permissions are loaded for the code of Cliente.getFirst().
     */
    public ProdutoUtils(Activity activity) {
        SBApplication.injectDependencies(this);
        this.agrupamento = new HashMap<>();
        this.activity = activity;
        this.listaProdutos = new ArrayList<String>();
        if (this.carrinhoCompras != null) {
            this.totalPedido = this.carrinhoCompras.getPedido().getPreco_total_pedido();
        }
        this.financeiro = new Financeiro(activity);
        this.permisao = Permisao.get("ClienteCodigo = ?", Cliente.getFirst().getCodigo());
    }

    /**
     * Returns the payment-condition price without any product discount, or an empty string when
     * the product has no TabelaPreco row. Example: a table price of 50.00 and a condition
     * percentage of "10" give 50 + 5 = 55.00, while "-10" gives 45.00. With no condition the
     * percentage stays 0 and the table price itself is returned.
     */
    public String atualizarPrecosDeTabelaSem(String produtoCodigo) {

        CondicaoPagamento condicaoPagamentoDoPedido   = CondicaoPagamento.get("codigo=?", this.carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

        TabelaPreco tabelaPrecoDoItem         = TabelaPreco.get("Produto_codigo=?", produtoCodigo);

        double percentualCondicaoPagamento    = 0;

        if (condicaoPagamentoDoPedido != null) {
            // The percentage is stored as text and parsed here, so a non-numeric value throws
            // NumberFormatException.
            percentualCondicaoPagamento   = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());
        }

        if (tabelaPrecoDoItem != null) {
            double valor_tabela_preco = tabelaPrecoDoItem.getValor_tabela_preco();
            double valorProduto = valor_tabela_preco + ((valor_tabela_preco * (percentualCondicaoPagamento / 100)));
            return Financier.round2Places(valorProduto).toString();

        } else {
            return "";
        }
    }

    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }


    /**
     * Same condition price as atualizarPrecosDeTabelaSem, then the product's maximum discount,
     * with the percentage appended in parentheses. Example: 55.00 with a maximum discount of "5"
     * becomes 55 - 2.75 = 52.25 followed by " (5%)". With "0" only 55.00 is returned, and a
     * missing table price returns an empty string before the discount is read.
     */
    public String atualizarPrecosDeTabela(Produto produto) {

        // condição de pagamento do pedido atual
        CondicaoPagamento condicaoPagamentoDoPedido = CondicaoPagamento.get("codigo=?", this.carrinhoCompras.getPedido().getCondicaoPagamento_codigo());


        // recupera o valor tabela_preco do produto
        TabelaPreco tabelaPrecoDoItem         = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());

        double percentualCondicaoPagamento    = 0;

            if (condicaoPagamentoDoPedido != null) {
                percentualCondicaoPagamento = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());
            }


        if (tabelaPrecoDoItem == null) {
            return "";
        }

        double valor_tabela_preco = tabelaPrecoDoItem.getValor_tabela_preco();
        double valorProduto = valor_tabela_preco + ((valor_tabela_preco * (percentualCondicaoPagamento / 100)));


        // caso não haja desconto máximo, ele retorna o valor em tabela preço
        String desconto = "";
        // Double.valueOf accepts "0", "0.0" and similar forms, so any zero skips both the discount
        // and its suffix.
        if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
            valorProduto = valorProduto - ((valorProduto * Double.valueOf(produto.getDesconto_maximo())) / 100);
            desconto = " (".concat(produto.getDesconto_maximo()).concat("%)");
        }

        return Financier.round2Places(valorProduto).toString().concat(desconto);
    }

    /**
     * Numeric form of the condition price, rounded through Financier.round2d, used by both
     * tiered-pricing methods.
     */
    private double atualizarPreco(Produto produto) {
        // condição de pagamento do pedido atual
        CondicaoPagamento condicaoPagamentoDoPedido = CondicaoPagamento.get("codigo=?", this.carrinhoCompras.getPedido().getCondicaoPagamento_codigo());

        // recupera o valor tabela_preco do produto
        TabelaPreco tabelaPrecoDoItem = TabelaPreco.get("Produto_codigo=?", produto.getCodigo());

        double percentualCondicaoPagamento = 0;
        if (condicaoPagamentoDoPedido != null) {
            percentualCondicaoPagamento = Double.parseDouble(condicaoPagamentoDoPedido.getPercentual_acrescimo_desconto());
        }
        double valor_tabela_preco = tabelaPrecoDoItem.getValor_tabela_preco();
        double valorProdutoUnitario = valor_tabela_preco + ((valor_tabela_preco * (percentualCondicaoPagamento / 100)));

        return Financier.round2d(valorProdutoUnitario);
    }

    /**
     * Works out an item's unit price, stores it in valorItemUnitario and writes the line total and
     * the unit-price text into the two views. With no price bands, only the maximum discount
     * applies. With bands and the product's grouping key present in agrupamento, the group total
     * picks the band; otherwise the item's own quantity does. A count at or below the first band's
     * final quantity gets the maximum discount instead of a band.
     */
    public void calcularTotalItemPedidoEscalonadoEAtualizarView(ItemPedido itemPedido, TextView precoTotalItem, TextView valorDesconto) {
        long startTime = System.nanoTime();

        // Bands are looked up with the item's codigo, which the next line also uses as the product
        // code.
        List<Preco_escalonado> lista = Preco_escalonado.list("produto_id = ?", new Object[]{itemPedido.getCodigo()});
        Produto produto = Produto.get("codigo = ? ", itemPedido.getCodigo());
        double preco_item_unitario = Financier.round2d(this.atualizarPreco(produto));
        double precoTotalUnitario = preco_item_unitario;
        String porcent = "";
        if (lista.size() != 0) {
            // o mesmo agrupamento
            if (this.agrupamento.containsKey(produto.getAgrupamento())) {
                // A group total above the first band's upper limit selects bands; at or below it,
                // the product falls back to its maximum discount.
                if (this.agrupamento.get(produto.getAgrupamento()) > Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    // Each band whose range holds the total applies its discount to the running
                    // price, so overlapping bands compound and porcent keeps the last one applied.
                    for (Preco_escalonado preco_escalonado : lista) {
                        if (this.agrupamento.get(produto.getAgrupamento()) >= Integer.valueOf(preco_escalonado.getQuantidade_faixa_inicial()) && this.agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(preco_escalonado.getQuantidade_faixa_final())) {
                            precoTotalUnitario = precoTotalUnitario - (Double.valueOf(preco_escalonado.getPercentual_desconto()) * precoTotalUnitario) / 100;
                            porcent = "(".concat(preco_escalonado.getPercentual_desconto()).concat("%)");
                        }
                    }
                } else if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
                    precoTotalUnitario = preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario / 100);
                    porcent = "(".concat(produto.getDesconto_maximo()).concat("%)");
                } else {
                    precoTotalUnitario = preco_item_unitario;
                }
            } else if (itemPedido.getQuantidade() <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
                    precoTotalUnitario = preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario / 100);
                    porcent = "(".concat(produto.getDesconto_maximo()).concat("%)");
                } else {
                    precoTotalUnitario = preco_item_unitario;
                }
            } else {
                // Example: bands 1–9, 10–49 at 5% and 50–999 at 8%, a unit price of 55.00 and
                // quantity 20. Since 20 exceeds 9, only 10–49 matches, giving 55 - 2.75 = 52.25. A
                // quantity that falls in no band keeps the undiscounted price with no percentage
                // text.
                for (Preco_escalonado preco_escalonado : lista) {
                    if (itemPedido.getQuantidade() >= Integer.valueOf(preco_escalonado.getQuantidade_faixa_inicial()) && itemPedido.getQuantidade() <= Integer.valueOf(preco_escalonado.getQuantidade_faixa_final())) {
                        precoTotalUnitario = precoTotalUnitario - (Double.valueOf(preco_escalonado.getPercentual_desconto()) * precoTotalUnitario) / 100;
                        porcent = "(".concat(preco_escalonado.getPercentual_desconto()).concat("%)");

                    }
                }
            }
        } else if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
            // Only this no-band path rounds the discounted unit price before it is stored.
            precoTotalUnitario = Financier.round2d(preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario / 100));
            porcent = "(".concat(produto.getDesconto_maximo()).concat("%)");
        } else {
            precoTotalUnitario = preco_item_unitario;
        }
        this.valorItemUnitario = precoTotalUnitario;

        // From here precoTotalUnitario holds the line total; with a unit price of 52.25 and
        // quantity 20 it is 1045.
        precoTotalUnitario = precoTotalUnitario * itemPedido.getQuantidade();
        // The total view may be null; that skips only the total text, and the unit text below is
        // still written.
        if (precoTotalItem != null) {
            precoTotalItem.setText(TOTAL.concat(Financier.round2Places(precoTotalUnitario).toString()));
        }
        try {

            double truncaPrecoTotalUnitario = Financier.round2d(this.valorItemUnitario);
            String totalValor;
            // A positive quantity recomputes the shown unit price as total / quantity, which
            // matches the stored unit price up to rounding; quantity 0 keeps the stored one and
            // avoids dividing 0 by 0.
            if(itemPedido.getQuantidade() > 0){
                truncaPrecoTotalUnitario = Financier.round2d(precoTotalUnitario / itemPedido.getQuantidade());
            }
                totalValor = "Por: R$ " + String.valueOf(truncaPrecoTotalUnitario);
            if (!porcent.equals("")) {
                totalValor += " " + porcent;
            }
            valorDesconto.setText(totalValor);



        } catch (Exception e) {
            // Any exception while building the unit text falls back to the text from
            // atualizarPrecosDeTabela, plus the band or discount percentage if one was chosen.
            String texto = String.format("Por: R$ %s", atualizarPrecosDeTabela(produto));
            if (!porcent.equals("")) {
                texto += " " + porcent;
            }
            valorDesconto.setText(texto);
        }



        // Elapsed nanoseconds are logged at debug level on each call.
        long endTime = System.nanoTime();
        long MethodeDuration = endTime - startTime;
        Log.d("## ProdutoCollection", "calcularTotalItemPedidoEscalonadoEAtualizarView() = " + MethodeDuration);
    }

    /**
     * Reads the stored item from the database by order code and product code, unlike
     * getItemPedidoCarrinho, which searches the in-memory cart list.
     */
    public ItemPedido getItemPedido(String produtoCodigo) {
        return ItemPedido.get("Pedido_codigo=? and codigo=?", this.carrinhoCompras.getPedido().getCodigo(), produtoCodigo);
    }

    /**
     * Linear search of the cart's items by product code; returns the first match, or null when the
     * product is not in the cart.
     */
    public ItemPedido getItemPedidoCarrinho(Produto produto) {
        for (ItemPedido itemPedido : this.carrinhoCompras.getItensPedido()) {
            if (itemPedido.getProduto_codigo().equals(produto.getCodigo())) {
                return itemPedido;
            }
        }
        return null;
    }

    /**
     * A black tint with clicks enabled marks the remove icon as usable.
     */
    public void aplicarEstiloHabilitado(ImageView imageView) {
        imageView.setClickable(true);
        imageView.setEnabled(true);
        imageView.setColorFilter(this.activity.getResources().getColor(R.color.black));
    }

    /**
     * A grey tint with clicks and enabled state turned off; applied whenever a product ends up
     * with no quantity in the cart.
     */
    public void aplicarEstiloDesabilitado(ImageView imageView) {
        imageView.setClickable(false);
        imageView.setEnabled(false);
        imageView.setColorFilter(Color.GRAY);
    }

    /**
     * Builds the focus listener for one product's quantity field. Gaining focus fills the field
     * with the cart quantity. Losing focus sends the typed value through addItemPedido and, when
     * that reports a campaign change, shows the offer progress as a brief toast. The cart item is
     * looked up again on every focus change, so it reflects edits made through other fields.
     */
    public View.OnFocusChangeListener verificaSeValorDigitadoEhValidoESalvaItem(final int multiplo, final EditText quantidadeItem, final Produto produto, final TextView precoTotalTextView, final TextView valorDesconto, final ImageView removerItemCarrinhoView) {
        return new View.OnFocusChangeListener() {

            ItemPedido itemPedido;

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                this.itemPedido = getItemPedidoCarrinho(produto);

                if (hasFocus) { // o campo recebeu foco

                    currentEditTextFocus = (EditText) v;

                    // inicializa com a quantidade existente no carrinho
                    if (this.itemPedido != null) {
                        String quantidade = this.itemPedido.getQuantidade().toString();
                        quantidadeItem.setText(quantidade);
                    } else {
                        // An empty field on focus shows that the product is not yet in the cart.
                        quantidadeItem.setText("");
                    }
                }
                if (!hasFocus) { // o campo perdeu o foco
                    Integer quantidadeAntiga = 0;

                    // Leaving an empty field for a product not in the cart changes nothing; this
                    // return also skips the total refresh at the end.
                    if ( (quantidadeItem.getText().toString().isEmpty()) && (this.itemPedido == null) ) {
                        return;
                    }
                    int quantidadeInserida = 0;
                    if (quantidadeItem.getText().toString().isEmpty() == false) {
                        quantidadeInserida = Integer.parseInt(quantidadeItem.getText().toString());
                    } else {
                        // An empty field for an item already in the cart resubmits its current
                        // quantity rather than treating it as zero.
                        quantidadeInserida = this.itemPedido.getQuantidade();
                    }
                    boolean isMultiplo = false;
                    String msgEssencial = "";

                    // The result is true only when a campaign is active and the quantity actually
                    // changed, so the messages below appear only then.
                    isMultiplo = addItemPedido(quantidadeInserida, multiplo, this.itemPedido, quantidadeItem, quantidadeAntiga, produto, precoTotalTextView, valorDesconto, removerItemCarrinhoView, isMultiplo);
                    if (isMultiplo) {

                        // For a "V" campaign with a negative remainder, the overshoot is compared
                        // with the current unit value of each listed product found in the cart.
                        // The first one whose value exceeds the overshoot yields the offer
                        // message.
                        if (tipoCampanha.equals("V") && quantidadeEssencialAtual < 0) {
                            double valorAtual = quantidadeEssencialAtual * (-1);
                            double valor = 0;

                            for(String codigo : listaProdutos){
                                codigo = codigo.replace("\"", "");
                                Produto produto = Produto.get("codigo = ?", codigo);
                                ItemPedido item = getItemPedidoCarrinho(produto);

                                if( item != null){
                                    valor = valorAtualizadoItemPedido(item);
                                }

                                if(valorAtual < valor){
                                    msgEssencial = "Oferta atingida!";
                                    break;
                                }
                            }

                        } else if (quantidadeEssencialAtual == 0) {
                            // A remainder of exactly 0 means the target was reached.
                            msgEssencial = "Oferta atingida!";
                        } else if (quantidadeEssencialAtual > 0) {
                            // Unit remainders print with no decimals, so 3.0 gives "Faltam 3 UN
                            // ..." and exactly 1 uses the singular "Falta". Money remainders below
                            // are concatenated as a raw double, so 12.5 gives "Faltam R$ 12.5
                            // ...".
                            if (tipoCampanha.equals("Q")) {
                                if (quantidadeEssencialAtual == 1) {
                                    msgEssencial = "Falta " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                                } else {
                                    msgEssencial = "Faltam " + String.format(new Locale("pt", "PT"), "%.0f", quantidadeEssencialAtual) + " UN para atingir a oferta.";
                                }
                            } else {
                                if (quantidadeEssencialAtual == 1) {
                                    msgEssencial = "Falta R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                                } else {
                                    msgEssencial = "Faltam R$ " + quantidadeEssencialAtual + " para atingir a oferta.";
                                }
                            }
                        }

                        // A "X" campaign never shows a message, whatever was built above.
                        if (tipoCampanha.equals("X")) {
                            msgEssencial = "";
                        }
                        if (!msgEssencial.equals("")) {
                            Toast t = Toast.makeText(activity, msgEssencial, Toast.LENGTH_SHORT);
                            t.show();
                            // The toast is cancelled one second after it is shown, through a
                            // handler on the main looper.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(t::cancel, 1000);
                        }
                    }
                }
                // Refreshed after every focus change that gets this far, so totalPedido follows
                // the order as saved.
                totalPedido = carrinhoCompras.getPedido().getPreco_total_pedido();
            }
        };
    }

    /**
     * Applies a quantity to a product's cart item and returns whether the campaign remainder
     * changed. The outer cases are a non-zero quantity, zero with an existing item (removal), and
     * zero with no item (field reset). quantidadeAntiga is only passed through, and isMultiplo
     * arrives false from the listener.
     */
    private boolean addItemPedido(int quantidadeInserida, int multiplo, ItemPedido itemPedido, EditText quantidadeItem, Integer quantidadeAntiga, Produto produto, TextView precoTotalTextView, TextView valorDesconto, ImageView removerItemCarrinhoView, boolean isMultiplo) {

        if (quantidadeInserida != 0) {
            // Quantities that are not a multiple go to the dialog branches further down.
            if (isMultiple(quantidadeInserida, multiplo)) {
                // The item limit blocks only a new or currently-zero item that is being raised.
                // The stored count of items with quantity above 0 is compared as text with
                // getQuantItemMaximo: 10 items against "10" blocks, against "12" passes.
                if ( ((itemPedido == null) || (quantidadeInserida > itemPedido.getQuantidade())) &&
                    (carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(
                        ItemPedido.count("Pedido_codigo = ? and quantidade > 0", carrinhoCompras.getPedido().getCodigo())))) &&
                    ((itemPedido == null) || (itemPedido.getQuantidade() == 0)) ) {

                    new Alert(activity).show(R.string.messege_limite_itens_pedido);
                    quantidadeItem.setText("0");

                } else if (this.carrinhoCompras.getPedido().getCondicaoPagamento_codigo().equals("PADRAO") == true) {
                    new Alert(activity).show(R.string.selecione_condicao_valida);
                    quantidadeItem.setText("0");

                } else {

                    // inicializa a edição do item selecionado
                    if (itemPedido == null) {
                        // A failed add has already shown an alert inside adicionarItemCarrinho, so
                        // this only resets the field.
                        itemPedido = adicionarItemCarrinho(produto);
                        if (itemPedido == null) {
                            quantidadeItem.setText("0");
                            return isMultiplo;
                        }
                    }

                    // Editing is opened before the quantity is touched and closed by
                    // finalizaEdicaoItemPedido below. The early returns for a zeroed stock
                    // rollback and a blocked credit skip the close.
                    iniciarEdicaoItemPedido(itemPedido);

                    // tempQtde keeps the previous quantity for the stock rollback, the credit
                    // dialog and the campaign difference.
                    Integer tempQtde = itemPedido.getQuantidade();
                    itemPedido.setQuantidade(quantidadeInserida);

                    // fazer as validações
                    if (quantidadeInserida <= Integer.valueOf(produto.getEstoque())) {

                        quantidadeItem.setText(String.valueOf(quantidadeInserida));
                        itemPedido.setQuantidade(quantidadeInserida);

                        // With no credit left, the dialog is shown unless the permission hides it.
                        // A permission that forbids adding then returns before the item is
                        // finalized or saved.
                        if (financeiro.clienteSemLimiteCreditoDisponivel(this.carrinhoCompras, this.permisao)) {
                            if (this.permisao == null || !this.permisao.getNaoExibirDialogLimiteCredito()) {
                                financeiro.dialogLimiteCredito(this.carrinhoCompras, itemPedido, quantidadeItem, tempQtde);
                            }

                            if (this.permisao != null && this.permisao.getNaoPermitirAdicionarItem()) {
                                return isMultiplo;
                            }
                        }

                    } else {
                        // Over stock, the field and the item return to the previous quantity. A
                        // product that had 0 is instead zeroed and saved through
                        // removerItemCarrinho.
                        quantidadeItem.setText(String.valueOf(tempQtde));

                        DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente(activity, produto);

                        dialog.create();

                        if (tempQtde == 0) {
                            removerItemCarrinho(itemPedido);
                            return isMultiplo;
                        } else {
                            itemPedido.setQuantidade(tempQtde);
                            quantidadeInserida = tempQtde;
                        }
                    }

                    finalizaEdicaoItemPedido(itemPedido);

                    //quantidadeEssencialAtual
                    if (this.campanhaCodigo != null && this.campanhaCodigo.equals("") == false ) {
                        // tempQtde is the old quantity, so an equal or larger new quantity adds
                        // the difference to the group and a smaller one subtracts it.
                        if (itemPedido.getQuantidade() >= tempQtde) {
                            adcionarQuantidadeAgrupamento(itemPedido, tempQtde);

                        } else {
                            removerQuantidadeAgrupamento(itemPedido, tempQtde);
                        }

                        // diff is old minus new: raising 2 to 5 gives -3, so a "Q" remainder of 4
                        // falls to 1. For "V" the difference is weighted by the current unit
                        // value, so 52.25 × -3 lowers the remainder by 156.75.
                        double diff = java.lang.Double.parseDouble(tempQtde.toString()) - java.lang.Double.parseDouble(String.valueOf(quantidadeInserida));

                        this.valorItemUnitario = valorAtualizadoItemPedido(itemPedido);
                        if ( quantidadeInserida != tempQtde) {
                            if (this.tipoCampanha.equals("Q")) {
                                this.quantidadeEssencialAtual += diff;

                            } else if (this.tipoCampanha.equals("V")) {
                                this.quantidadeEssencialAtual += (this.valorItemUnitario * diff);
                                this.quantidadeEssencialAtual = Financier.round2d(this.quantidadeEssencialAtual);
                            }
                            isMultiplo = true;
                        }
                    }
                    // fim da validações quantidadeEssencialAtual

                    calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedido, precoTotalTextView, valorDesconto);
                    // The remove icon is enabled because the item now has a positive quantity.
                    aplicarEstiloHabilitado(removerItemCarrinhoView);
                    itemPedido.setAlterado(true);
                    // The item is marked altered and saved after the view update, so the saved row
                    // carries the final quantity.
                    itemPedido.save(false);

                    // A freshly loaded and refreshed AppContext gets ControleTela set true.
                    // ControleTelaOportunidade is also set when the product activates a campaign,
                    // has a maximum discount other than "0" or is tiered.
                    AppContext appContext = AppContext.getFirst();
                    appContext.refresh();
                    appContext.setControleTela(true);

                    if ((produto.getAtivador_campanha().equals("S") == true) || (produto.getDesconto_maximo().equals("0") == false)
                        || (produto.getIndicadorEscalonado())) {
                        appContext.setControleTelaOportunidade(true);

                    }
                    appContext.save(false);
                }
            } else if (itemPedido != null) {
                // DialogMultiploVenda is shown with the field, the multiple and the stock, and its
                // dismissal runs addItemPedido again with whatever the field then holds. The
                // second run's result is not passed back to the focus listener.
                DialogMultiploVenda dialog = new DialogMultiploVenda();
                ItemPedido finalItemPedido = itemPedido;
                Integer finalQuantidadeAntiga = quantidadeAntiga;
                boolean finalIsMultiplo = isMultiplo;
                dialog.setOnDismiss(dialog1 -> addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido, quantidadeItem, finalQuantidadeAntiga, produto, precoTotalTextView, valorDesconto, removerItemCarrinhoView, finalIsMultiplo));
                dialog.create(activity, quantidadeItem, multiplo, Integer.valueOf(produto.getEstoque()));
            } else {
                // Same dialog flow for a product not yet in the cart, which also leaves the remove
                // icon disabled.
                DialogMultiploVenda dialog = new DialogMultiploVenda();
                ItemPedido finalItemPedido = null;
                Integer finalQuantidadeAntiga = quantidadeAntiga;
                boolean finalIsMultiplo = isMultiplo;
                dialog.setOnDismiss(dialog1 -> addItemPedido(Integer.parseInt(quantidadeItem.getText().toString()), multiplo, finalItemPedido, quantidadeItem, finalQuantidadeAntiga, produto, precoTotalTextView, valorDesconto, removerItemCarrinhoView, finalIsMultiplo));
                dialog.create(activity, quantidadeItem, multiplo, Integer.valueOf(produto.getEstoque()));
                aplicarEstiloDesabilitado(removerItemCarrinhoView);
            }
        } else  if (itemPedido != null) {

            // When a whole item is removed with a campaign active, diff is its full old quantity;
            // removing 5 units raises a "Q" remainder by 5.
            if (this.campanhaCodigo != null && this.campanhaCodigo.equals("") == false ) {
                double diff = java.lang.Double.parseDouble(itemPedido.getQuantidade().toString()) - java.lang.Double.parseDouble(String.valueOf(quantidadeInserida));
                this.valorItemUnitario = valorAtualizadoItemPedido(itemPedido);

                if (quantidadeInserida != itemPedido.getQuantidade()) {
                    if (this.tipoCampanha.equals("Q")) {
                        this.quantidadeEssencialAtual += diff;

                    } else if (this.tipoCampanha.equals("V")) {
                        this.quantidadeEssencialAtual += ( this.valorItemUnitario * diff);
                        this.quantidadeEssencialAtual = Financier.round2d(this.quantidadeEssencialAtual);
                    }
                    isMultiplo = true;
                }
            }
            quantidadeItem.setText("0");
            precoTotalTextView.setText(R.string.valor_zero);


            // The previous quantity is captured before removerItemCarrinho zeroes the item, so the
            // group total drops by that whole amount.
            Integer quantidadeAnterior = itemPedido.getQuantidade();
            removerItemCarrinho(itemPedido);
            removerQuantidadeAgrupamento(itemPedido, quantidadeAnterior);
            aplicarEstiloDesabilitado(removerItemCarrinhoView);

            finalizaEdicaoItemPedido(itemPedido);

            AppContext appContext = AppContext.getFirst();
            appContext.refresh();
            // Unlike the add path, ControleTela ends false here, and this later save overrides the
            // true that removerItemCarrinho stored.
            appContext.setControleTela(false);

            if ( produto.getAtivador_campanha().equals("S") || !produto.getDesconto_maximo().equals("0") || produto.getIndicadorEscalonado()) {
                appContext.setControleTelaOportunidade(true);

            }
            appContext.save(false);


        } else {
            // Zero for a product not in the cart only resets the field and disables the remove
            // icon.
            quantidadeItem.setText("0");
            aplicarEstiloDesabilitado(removerItemCarrinhoView);
        }
        return isMultiplo;
    }

    /**
     * Example: 12 with multiple 6 is true and 10 with 4 is false; a multiple of 0 throws
     * ArithmeticException.
     */
    public boolean isMultiple(int valor, int multiplo) {
        return valor % multiplo == 0;
    }

    /**
     * Wraps the cart's add so that any exception becomes an alert with its message and a null
     * result, which callers must check.
     */
    public ItemPedido adicionarItemCarrinho(Produto produto) {

        ItemPedido itemPedido = null;
        try {
            itemPedido = this.carrinhoCompras.adicionarItemPedido(produto);

        } catch (Exception e) {
            new Alert(this.activity).show("Erro ao adicionar item no pedido: " + e.getMessage());
            e.printStackTrace();
        }

        return itemPedido;
    }

    /**
     * Returns false and shows the limit alert when the order already has as many positive-quantity
     * items as getQuantItemMaximo and this item is new or at zero. Items already counted can
     * always change.
     */
    public boolean verificarLimiteItens(ItemPedido itemPedido) {
        if ( (this.carrinhoCompras.getPedido().getQuantItemMaximo().equals(String.valueOf(ItemPedido.count("Pedido_codigo = ? and quantidade > 0", this.carrinhoCompras.getPedido().getCodigo())))) &&
            ((itemPedido == null) || (itemPedido.getQuantidade() == 0)) ) {
            new Alert(this.activity).show(R.string.messege_limite_itens_pedido);
            return false;
        }
        return true;
    }

    /**
     * Computes the same unit price as calcularTotalItemPedidoEscalonadoEAtualizarView, with the
     * same band and discount rules, but touches no view and returns the value. The campaign paths
     * use it to price a quantity difference.
     */
    public Double valorAtualizadoItemPedido(ItemPedido itemPedido) {

        long startTime = System.nanoTime();

        List<Preco_escalonado> lista = Preco_escalonado.list("produto_id = ?", new Object[]{itemPedido.getCodigo()});
        Produto produto = Produto.get("codigo = ? ", itemPedido.getCodigo());
        double preco_item_unitario = Financier.round2d(this.atualizarPreco(produto));
        double precoTotalUnitario = preco_item_unitario;
        if (lista.size() != 0) {
            // o mesmo agrupamento
            if (this.agrupamento.containsKey(produto.getAgrupamento())) {


                if (this.agrupamento.get(produto.getAgrupamento()) > Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                    for (Preco_escalonado preco_escalonado : lista) {
                        if (this.agrupamento.get(produto.getAgrupamento()) >= Integer.valueOf(preco_escalonado.getQuantidade_faixa_inicial()) && this.agrupamento.get(produto.getAgrupamento()) <= Integer.valueOf(preco_escalonado.getQuantidade_faixa_final())) {
                            precoTotalUnitario = precoTotalUnitario - (Double.valueOf(preco_escalonado.getPercentual_desconto()) * precoTotalUnitario) / 100;
                        }
                    }
                } else if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
                    precoTotalUnitario = preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario) / 100;
                }

            } else if (itemPedido.getQuantidade() <= Integer.valueOf(lista.get(0).getQuantidade_faixa_final())) {
                if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
                    precoTotalUnitario = preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario) / 100;
                } else {
                    precoTotalUnitario = preco_item_unitario;
                }
            } else {
                for (Preco_escalonado preco_escalonado : lista) {
                    if (itemPedido.getQuantidade() >= Integer.valueOf(preco_escalonado.getQuantidade_faixa_inicial()) && itemPedido.getQuantidade() <= Integer.valueOf(preco_escalonado.getQuantidade_faixa_final())) {
                        precoTotalUnitario = precoTotalUnitario - (Double.valueOf(preco_escalonado.getPercentual_desconto()) * precoTotalUnitario) / 100;
                    }
                }
            }
        } else if (Double.valueOf(produto.getDesconto_maximo()) != 0) {
            precoTotalUnitario = Financier.round2d(preco_item_unitario - (Double.valueOf(produto.getDesconto_maximo()) * preco_item_unitario) / 100);
        } else {
            precoTotalUnitario = preco_item_unitario;
        }

        long endTime = System.nanoTime();
        long MethodeDuration = endTime - startTime;
        Log.d("## ProdutoCollection", "valorAtualizadoItemPedido() = " + MethodeDuration);


        return precoTotalUnitario;
    }

    /**
     * Failures are shown as an alert and swallowed, so addItemPedido carries on with the quantity
     * change.
     */
    public void iniciarEdicaoItemPedido(ItemPedido itemPedido) {
        try {
            this.carrinhoCompras.iniciarEdicaoItemPedido(itemPedido);

        } catch (Exception e) {
            new Alert(this.activity).show("Ocorreu um erro ao editar o item: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Keeps the item and saves it with quantity 0 and the altered flag rather than deleting it
     * from the cart, then saves ControleTela as true.
     */
    public void removerItemCarrinho(ItemPedido itemPedido) {

        AppContext appContext = AppContext.getFirst();

        itemPedido.setQuantidade(0);
        itemPedido.setAlterado(true);
        itemPedido.save(false);

        appContext.setControleTela(true);
        appContext.save(false);
    }

    /**
     * Exceptions from the cart are printed and otherwise ignored, with no alert.
     */
    public void finalizaEdicaoItemPedido(ItemPedido itemPedido) {

        try {
            carrinhoCompras.finalizarEdicaoItemPedido(itemPedido);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an item's quantity change to its grouping total, ignoring an empty grouping key. A new
     * key stores the whole current quantity; an existing one adds new minus old, so a total of 30
     * with the item going from 10 to 15 becomes 35.
     */
    public void adcionarQuantidadeAgrupamento(ItemPedido itemPedido, Integer quantidadeAntiga) {

        if (this.agrupamento == null) {
            this.agrupamento = new HashMap<>();
        }

        if ( !itemPedido.getAgrupamento().equals("") ) {
            if (this.agrupamento.containsKey(itemPedido.getAgrupamento()) != true) {
                this.agrupamento.put(itemPedido.getAgrupamento(), itemPedido.getQuantidade());
            } else {
                this.agrupamento.put(itemPedido.getAgrupamento(), this.agrupamento.get(itemPedido.getAgrupamento()) + (itemPedido.getQuantidade() - quantidadeAntiga));
            }
        }
    }

    /**
     * Subtracts old minus new from the grouping total and drops the key at zero or below. A total
     * of 35 with the item going from 15 to 5 becomes 25. Removing an item of 25 from a total of 25
     * removes the key, so pricing falls back to each item's own quantity.
     */
    public void removerQuantidadeAgrupamento(ItemPedido itemPedido, Integer quantidadeAntiga) {
        if ( !itemPedido.getAgrupamento().equals("") ) {
            if (this.agrupamento.containsKey(itemPedido.getAgrupamento()) && this.agrupamento.get(itemPedido.getAgrupamento()) >= 0) {
                this.agrupamento.put(itemPedido.getAgrupamento(), this.agrupamento.get(itemPedido.getAgrupamento()) - (quantidadeAntiga - itemPedido.getQuantidade()));
                if (this.agrupamento.get(itemPedido.getAgrupamento()) <= 0) {
                    this.agrupamento.remove(itemPedido.getAgrupamento());
                }
            }
        }
    }

    public CarrinhoCompras getCarrinhoCompras() {
        return carrinhoCompras;
    }


    /**
     * Toggles the product's favourite state through the entity persister in the background, then
     * swaps the icon on the UI thread to match produto.getFavorito(). The AppContext is read on
     * the calling thread and saved from the background one with ControleTela false.
     */
    public void favoritar(Produto produto, View itemView) {

        AppContext appContext = AppContext.getFirst();

        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {

                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                entityPersister.favoriteme(produto);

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
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);

                // Failures are reported with class, method and message. Timeouts, unknown hosts
                // and any RuntimeException reset the icon and offer the connection-failure dialog;
                // other exceptions offer a generic retry. In both dialogs the first action repeats
                // the call and the second sends the activity to menu 3, which requires the
                // activity to be a MainActivityMenu.
                if (backgroundException != null) {

                    Bundle args = new Bundle();
                    args.putString("class", "ProdutoUtils");
                    args.putString("method", "favoritar");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    if ( backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException ) {

                        if (produto.getFavorito()) {
                            ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);

                        } else {
                            ((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
                        }

                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                            (dialog, button_id) -> favoritar(produto, itemView),
                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );

                    } else {

                        Confirm.create(activity, R.string.error_generic_title, R.string.tentar_novamente,
                            (dialog, button_id) -> favoritar(produto, itemView),
                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );
                    }

                } else {
                    // Only a successful toggle sets ControleTelaPraVoce, on a freshly loaded
                    // AppContext.
                    AppContext appContext = AppContext.getFirst();
                    appContext.setControleTelaPraVoce(true);
                    appContext.save(false);
                }
            }
        });
    }

    /**
     * Same background flow as favoritar for the notify flag: the persister updates it and the
     * button text follows produto.getAvisame(). Unlike favoritar, success sets no extra AppContext
     * flag.
     */
    public void avisime(Produto produto, Button btnAviseme) {

        AppContext appContext = AppContext.getFirst();

        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {

                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                entityPersister.aviseme(produto);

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
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);

                if (backgroundException != null) {

                    Bundle args = new Bundle();
                    args.putString("class", "ProdutoUtils");
                    args.putString("method", "aviseme");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    if ( backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException ) {

                        if (produto.getAvisame()) {
                            btnAviseme.setText(R.string.aviseme_ao_chegar);

                        } else {
                            btnAviseme.setText(R.string.nao_avisar);
                        }

                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                            (dialog, button_id) -> avisime(produto, btnAviseme),
                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );

                    } else {

                        Confirm.create(activity, R.string.error_generic_title, R.string.tentar_novamente,
                            (dialog, button_id) -> avisime(produto, btnAviseme),
                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );
                    }
                }
            }
        });

    }

    /**
     * Runs the same flow as avisime; it differs only in the method name sent in the error report,
     * and its retries call this method again.
     */
    public void btnAvisimeTask(Produto produto, Button btnAviseme) {


        AppContext appContext = AppContext.getFirst();

        Async async = new Async(activity);
        async.run(new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog progressDialog) throws Exception {

                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                    entityPersister.aviseme(produto);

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
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);

                if (backgroundException != null) {

                    Bundle args = new Bundle();
                    args.putString("class", "ProdutoUtils");
                    args.putString("method", "btnAvisimeTask");
                    args.putString("messege", backgroundException.getMessage());
                    new ReportError().send(activity, args);

                    if ( backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException ) {

                        if (produto.getAvisame()) {
                            btnAviseme.setText(R.string.aviseme_ao_chegar);

                        } else {
                            btnAviseme.setText(R.string.nao_avisar);
                        }

                        Confirm.create(activity, R.string.alert_connectionfail_title, R.string.alert_connectionfail,
                            (dialog, button_id) -> btnAvisimeTask(produto, btnAviseme),
                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );

                    } else {

                        Confirm.create(activity, R.string.error_generic_title, R.string.tentar_novamente,
                            (dialog, button_id) -> btnAvisimeTask(produto, btnAviseme),

                            (dialog, button_id) -> ((MainActivityMenu) activity).gotoMenu(3)
                        );
                    }
                }
            }
        });

    }


    /**
     * Shows a dialog listing each price band from the second one on. The first band is the range
     * where the maximum discount applies instead, as in
     * calcularTotalItemPedidoEscalonadoEAtualizarView. The detail button closes this dialog before
     * opening the product details.
     */
    public void exibirPrecoEscalonadoProduto(Produto produto) {
        final Dialog dialogPrecoEscalonadoProduto = new Dialog(this.activity);
        LinearLayout linearLayoutPrincipal = (LinearLayout) View.inflate(this.activity, R.layout.dialog_preco_escalonado, null);

        List<Preco_escalonado> list = Preco_escalonado.list("produto_id = ?", new Object[]{produto.getCodigo()});

        LinearLayout lista = (LinearLayout) linearLayoutPrincipal.findViewById(R.id.linear_faixas_produtos);
        if (list != null) {
            for (int i = 1; i < list.size(); i++) {

                TextView faixaPrecosIndividual = new TextView(activity);
                faixaPrecosIndividual.setTextSize(14);
                faixaPrecosIndividual.setTextColor(this.activity.getResources().getColor(R.color.black));

                Integer quantidadeFaixaInicialFormatada = Integer.valueOf(list.get(i).getQuantidade_faixa_inicial());
                String faixaInicial = String.valueOf(quantidadeFaixaInicialFormatada);
                String percentualDescontoFaixa = list.get(i).getPercentual_desconto();
                // The band prices are built from the condition price without the maximum discount,
                // which a band replaces; with no table price the base is 0. Example: a base of
                // 100.00 with a 10% band shows R$ 90.0.
                String precoTabela = atualizarPrecosDeTabelaSem(produto.getCodigo());
                double valor = precoTabela.isEmpty() ? 0 : Double.valueOf(precoTabela);
                double precoTotalUnitario = valor - (Double.valueOf(percentualDescontoFaixa) * valor) / 100;
                // Each line combines the band's starting quantity, the product's unit, the band
                // percentage and the rounded band price; a start of 10 at 5% on 55.00 shows R$
                // 52.25.
                String descricaoFaixaCompleta = "A partir de  ".concat(faixaInicial).concat(" ".concat(produto.getUnidade())).concat(" ganhe ").concat(percentualDescontoFaixa).concat("%").concat(" (R$ ").concat(String.valueOf(Financier.round2d(precoTotalUnitario))).concat(").");

                faixaPrecosIndividual.setText(descricaoFaixaCompleta);
                lista.addView(faixaPrecosIndividual);
            }
        }

        linearLayoutPrincipal.findViewById(R.id.id_btn_fechar).setOnClickListener(view -> {
            dialogPrecoEscalonadoProduto.dismiss();
        });
        linearLayoutPrincipal.findViewById(R.id.id_btn_detalhar).setOnClickListener(view -> {
            dialogPrecoEscalonadoProduto.dismiss();
            chamarDialogDetalhesProduto(produto);
        });

        dialogPrecoEscalonadoProduto.setContentView(linearLayoutPrincipal);
        dialogPrecoEscalonadoProduto.show();
    }


    /**
     * The gallery field is split on commas into the image list, so a value with no comma gives a
     * single image.
     */
    public void chamarVisualizadorProduto(Produto produto) {
        DialogVisualizadorProduto visualizadorProduto = new DialogVisualizadorProduto(activity);
        visualizadorProduto.create(produto.getDescricao(), produto.getGaleria_url_medio().split(","));
    }

    /**
     * Opens the details dialog keyed by the product's code, with its description as the title
     * text.
     */
    public void chamarDialogDetalhesProduto(Produto produto) {
        DialogDetalhesProduto detalhesProduto = new DialogDetalhesProduto(activity);
        detalhesProduto.create(produto.getCodigo(), produto.getDescricao());
    }
}
