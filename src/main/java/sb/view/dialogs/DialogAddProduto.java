/*
 * Shows a modal dialog where the user adds a product to the shopping cart or changes the quantity
 * of an item already there. create finds or adds the cart item and starts editing it through
 * ProdutoUtils. initComponents then fills in the prices, stock, image and quantity, and create
 * attaches the minus, plus, focus-loss, save and cancel handlers. Quantities move in steps of the
 * product's sale multiple and are checked against the product limit and the stock. The credit
 * check in Financeiro is steered by flags on the stored Permisao record. Saving ends the edit on a
 * background task in btnSalvarTask, while cancelling restores the original quantity and flags. The
 * context, helper and appContext fields are set at the start of create, so initComponents and the
 * handlers rely on create having run first.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.JSLEntityLoader;
import sb.model.AppContext;
import sb.model.Cliente;
import sb.model.ItemPedido;
import sb.model.Permisao;
import sb.model.Preco_escalonado;
import sb.model.Produto;
import sb.utils.Alert;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.Financeiro;
import sb.utils.ProdutoUtils;
import sb.utils.ReportError;
import sb.view.menu.MainActivityMenu;

/**
 * Holds the helpers for one dialog; each call to create replaces them, except permisao, which is
 * loaded only while it is null.
 */
public class DialogAddProduto {

	private Context context;
	private ProdutoUtils produtoUtils;
	private Financeiro financeiro;
	/**
	 * Package-visible and kept between calls to create; its two flags decide whether the
	 * credit-limit dialog is shown and whether an increase is stopped once credit is exceeded.
	 */
	Permisao permisao;
	private AppContext appContext;

	public void create(Context context, final Produto produto) {

		// Looks for a cart item by product code; when none exists, a new one is added further down
		// before editing starts.
		final ItemPedido itemPedido = ItemPedido.get("Produto_codigo = ?", produto.getCodigo());
		appContext = AppContext.getFirst();
		this.context = context;
		financeiro = new Financeiro((Activity) context);
		produtoUtils = new ProdutoUtils((Activity) this.context);

		// Loads the permission record for the first stored client, or creates and saves an empty
		// one, so the handlers below can read and write its flags without null checks.
		if (permisao == null){
			permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
			if (permisao == null) {
				permisao = new Permisao();
				permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
				permisao.save(false);
			}
		}
		final Dialog acaoDialog = new Dialog(context, R.style.MaterialDialog);
		final View dialogContent = View.inflate(context, R.layout.dialog_add_produto, null);
		acaoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog cannot be closed with back or by touching outside it, so it only closes
		// through save or cancel, and the cancel restore always gets a chance to run.
		acaoDialog.setCancelable(false);

		ItemPedido itemPedido1;
		// Either way editing is started before any quantity change; save or cancel later ends it
		// with finalizaEdicaoItemPedido.
		if (itemPedido == null) {
			itemPedido1 = produtoUtils.adicionarItemCarrinho(produto);
			produtoUtils.iniciarEdicaoItemPedido(itemPedido1);
		} else {
			itemPedido1 = itemPedido;
			produtoUtils.iniciarEdicaoItemPedido(itemPedido1);
		}
		ItemPedido finalItemPedido = itemPedido1;
		((TextView) dialogContent.findViewById(R.id.txt_titulo)).setText(itemPedido1.getDescricao());
		((TextView) dialogContent.findViewById(R.id.txt_codigo)).setText(String.format("EAN: %s", itemPedido1.getCodigo_barras()));

		final ImageView removerQuantidade = (ImageView) dialogContent.findViewById(R.id.botao_remover_quantidade_item_pedido);
		final ImageView adicionarQuantidade = (ImageView) dialogContent.findViewById(R.id.botao_adicionar_quantidade_item_pedido);
		EditText txtQuantidade = (EditText) dialogContent.findViewById(R.id.txt_quantidade);

		TextView precoTotalItemView = (TextView) dialogContent.findViewById(R.id.preco_total_item);
		TextView valorDesconto = (TextView) dialogContent.findViewById(R.id.valor_Desconto);
		TextView precoBaseView = (TextView) dialogContent.findViewById(R.id.preco_base);
		TextView multiploView = (TextView) dialogContent.findViewById(R.id.multiplo);

		// Snapshot of the quantity and both permission flags, written back by the cancel button.
		final int valorBkp = itemPedido1.getQuantidade();
		boolean naoExibirDialogBkp = permisao.getNaoExibirDialogLimiteCredito();
		boolean naoPermitirAdicionarItemBkp = permisao.getNaoPermitirAdicionarItem();

		// A one-element array lets the lambdas below change the previous quantity, since captured
		// locals must be effectively final; the focus and save handlers use the same array through
		// the alias integers.
		final Integer[] quantidadeAntiga = new Integer[1];

		// initComponents writes the current quantity into the field, so the "0" test that follows
		// reads the value it set.
		initComponents(dialogContent,produto, itemPedido1, txtQuantidade);

		if (txtQuantidade.getText().toString().equals("0")) {
			produtoUtils.aplicarEstiloDesabilitado(removerQuantidade);
		} else {
			produtoUtils.aplicarEstiloHabilitado(removerQuantidade);
		}
		multiploView.setText(String.format("Multiplos de %s %s",produto.getMultiplo_venda(), produto.getUnidadeDesc()));

		// The base price text starts with "De: R$ " (7 characters) and the offer text with "Por:
		// R$ " (8 characters), so the substrings compare only the amounts; "De: R$ 10,00" and
		// "Por: R$ 10,00" both give "10,00", which hides the base price and relabels the offer.
		// Both texts must keep these prefixes, or substring throws.
		if (precoBaseView.getText().toString().substring(7).equals(valorDesconto.getText().toString().substring(8))) {
			precoBaseView.setVisibility(View.GONE);
			valorDesconto.setText(valorDesconto.getText().toString().replace("Por:","Preço: "));
		}
		// Tapping the title opens the product details dialog.
		dialogContent.findViewById(R.id.txt_titulo).setOnClickListener(view -> {
			DialogDetalhesProduto dialogDetalhesProduto = new DialogDetalhesProduto((Activity) context);
			dialogDetalhesProduto.create(produto.getCodigo(), produto.getDescricao());
		});

		final EditText finalTxtQuantidade = txtQuantidade;
		final Integer[] finalQuantidadeAntiga = quantidadeAntiga;
		final TextView finalPrecoBaseView = precoBaseView;
		final TextView finalValorDesconto = valorDesconto;
		// The minus button takes one sale multiple off the quantity.
		removerQuantidade.setOnClickListener(view -> {
			// The previous quantity comes from the field, or from the item when the field is
			// empty.
			finalQuantidadeAntiga[0] = 0;
			if (!finalTxtQuantidade.getText().toString().equals("0")) {
				if (!finalTxtQuantidade.getText().toString().isEmpty()) {
					finalQuantidadeAntiga[0] = Integer.valueOf(finalTxtQuantidade.getText().toString());
				} else {
					finalQuantidadeAntiga[0] = finalItemPedido.getQuantidade();
				}
				// The result is clamped at zero: with 5 in the field and a multiple of 6, max(0, 5
				// - 6) gives 0. A multiple that is not numeric makes parseInt throw here.
				Integer quantidadeNova = Math.max(0, finalQuantidadeAntiga[0] - Integer.parseInt(produto.getMultiplo_venda()));
				String quantidadeNovaString = String.valueOf(quantidadeNova);

				finalItemPedido.setQuantidade(quantidadeNova);
				finalTxtQuantidade.setText(quantidadeNovaString);
				// For campaign items, the stored app context is reloaded before the
				// opportunity-screen flag is set, and then saved.
				if(finalItemPedido.getIndicadorCampanha()){
					appContext.refresh();
					appContext.setControleTelaOportunidade(true);
					appContext.save();
				}

				// The decrement stops at zero. The minus button is only styled as disabled then;
				// clicks are still handled.
				if (finalItemPedido.getQuantidade() <= 0) {
					produtoUtils.aplicarEstiloDesabilitado(removerQuantidade);
				} else {
					produtoUtils.aplicarEstiloHabilitado(removerQuantidade);
				}
				// Gets the item, which now holds the new quantity, together with the quantity from
				// before the decrement.
				produtoUtils.removerQuantidadeAgrupamento(finalItemPedido, finalQuantidadeAntiga[0]);

				//Validação de quantidade para promoções
				String[] valorAnterior = {finalValorDesconto.getText().toString()};
				// Recomputes the item total and the offer text for the new quantity, since a
				// scaled price can change with it.
				produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(finalItemPedido, precoTotalItemView,
						finalValorDesconto);

				if (finalPrecoBaseView.getText().toString().substring(7).equals(finalValorDesconto.getText().toString().substring(8))) {
					finalPrecoBaseView.setVisibility(View.GONE);
					finalValorDesconto.setText(finalValorDesconto.getText().toString().replace("Por:", "Preço: "));
				}

				if (valorAnterior[0].contains("%") && finalValorDesconto.getText().toString().contains("%")) {
					valorAnterior[0].equals(finalValorDesconto.getText().toString());
				}

			} else {
				// Reached only when the field reads exactly "0".
				new Alert((Activity) context).show("Quantidade 0!");
			}

			// Runs after every minus click, even at zero. When the credit check returns false,
			// both flags are cleared and saved, so the credit dialog and the block can take effect
			// again the next time the cart goes over.
			if (!financeiro.clienteSemLimiteCreditoDisponivel(produtoUtils.getCarrinhoCompras(), permisao)) {
				if (permisao == null){
					permisao = Permisao.get("clienteCodigo = ?", Cliente.getFirst().getCodigo());
					if (permisao == null) {
						permisao = new Permisao();
						permisao.setClienteCodigo(Cliente.getFirst().getCodigo());
						permisao.save(false);
					}
				}
				permisao.setNaoExibirDialogLimiteCredito(false);
				permisao.setNaoPermitirAdicionarItem(false);
				permisao.save(false);
			}
		});

		// The plus button adds one sale multiple, but only when verificarLimiteItens accepts the
		// item.
		adicionarQuantidade.setOnClickListener(view -> {
			if (produtoUtils.verificarLimiteItens(finalItemPedido)) {
				finalQuantidadeAntiga[0] = 0;
				if (!finalTxtQuantidade.getText().toString().isEmpty()) {
					finalQuantidadeAntiga[0] = Integer.valueOf(finalTxtQuantidade.getText().toString());
				} else {
					finalQuantidadeAntiga[0] = finalItemPedido.getQuantidade();
				}
				// Increments only from a value that is already a multiple; otherwise the multiple
				// dialog below is shown instead.
				if (produtoUtils.isMultiple(finalQuantidadeAntiga[0],Integer.parseInt(produto.getMultiplo_venda()))){
					// With 12 in the field and a multiple of 6, the new quantity is 18.
					Integer quantidadeNova = finalQuantidadeAntiga[0] + Integer.valueOf(produto.getMultiplo_venda());
					String quantidadeNovaString = String.valueOf(quantidadeNova);

					// With a product limit of 15, the 18 above is refused: the field goes back to
					// 12, an alert is shown, and the return skips the price update.
					if (quantidadeNova > produto.getQuantidade_limite()) {
						finalTxtQuantidade.setText(String.valueOf(finalQuantidadeAntiga[0]));
						new Alert((Activity) context).show(R.string.alert_limite_excedido);

						return;
					} else if(quantidadeNova <= Integer.valueOf(produto.getEstoque())){

						finalTxtQuantidade.setText(quantidadeNovaString);
						finalItemPedido.setQuantidade(quantidadeNova);

						// When credit is exceeded, the credit dialog gets the old quantity unless
						// the client has opted out. If adding is blocked, the return leaves the
						// new quantity in the field and the item and skips the price update.
						if(financeiro.clienteSemLimiteCreditoDisponivel(produtoUtils.getCarrinhoCompras(), permisao)){
							if (this.permisao == null || !this.permisao.getNaoExibirDialogLimiteCredito()){
								financeiro.dialogLimiteCredito(produtoUtils.getCarrinhoCompras(), finalItemPedido,
										finalTxtQuantidade, finalQuantidadeAntiga[0]);
							}

							if (this.permisao != null && this.permisao.getNaoPermitirAdicionarItem()){
								return;
							}
						}

						// Campaign items raise the opportunity-screen flag on the app context.
						if(finalItemPedido.getIndicadorCampanha()){
							appContext.setControleTelaOportunidade(true);
							appContext.save(false);
						}

					} else {

						// Not enough stock: the field reverts, the product takes the item's code
						// for the stock dialog, and, unless the old quantity was 0, the item is
						// set back to it.
						finalTxtQuantidade.setText(String.valueOf(finalQuantidadeAntiga[0]));
						produto.setCodigo(finalItemPedido.getCodigo());
						DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente((Activity) context, produto);
						dialog.create();
						if (finalQuantidadeAntiga[0] == 0) {
							return;
						}
						finalItemPedido.setQuantidade(finalQuantidadeAntiga[0]);
					}
				} else {
					// The multiple dialog is given the field, the multiple and the stock.
					DialogMultiploVenda dialog = new DialogMultiploVenda();
					dialog.create(context, finalTxtQuantidade, Integer.parseInt(produto.getMultiplo_venda()), Integer.parseInt(produto.getEstoque()));
				}
				//Validação de quantidade para promoções

				String valorAnterior = finalValorDesconto.getText().toString();
				// The total and offer text are recomputed after each plus click that did not
				// return early.
				produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(finalItemPedido, precoTotalItemView,
						finalValorDesconto);

				if (finalPrecoBaseView.getText().toString().substring(7).equals(finalValorDesconto.getText().toString().substring(8))) {
					finalPrecoBaseView.setVisibility(View.GONE);
					finalValorDesconto.setText(finalValorDesconto.getText().toString().replace("Por:", "Preço: "));
				}

				if (valorAnterior.contains("%")) {
					valorAnterior.equals(finalValorDesconto.getText().toString());
				}

				// The minus button is restyled to match the quantity that results.
				if (finalItemPedido.getQuantidade() <= 0) {
					produtoUtils.aplicarEstiloDesabilitado(removerQuantidade);
				} else {
					produtoUtils.aplicarEstiloHabilitado(removerQuantidade);
				}
			}
		});

		final Integer[] integers = finalQuantidadeAntiga;
		final ItemPedido pedido = finalItemPedido;
		// Runs when the quantity field loses focus (b is false) and applies the typed value with
		// the same multiple, stock and credit rules as the plus button.
		View.OnFocusChangeListener focus = (view, b) -> {
			if (!b) {
				integers[0] = 0;
				Integer quantidade = 0;
				// An empty field shows an alert and goes on with a quantity of 0.
				if (finalTxtQuantidade.getText() != null && !finalTxtQuantidade.getText().toString().isEmpty()) {
					integers[0] = pedido.getQuantidade();
					quantidade = Integer.valueOf(finalTxtQuantidade.getText().toString());
				} else {
					new Alert((Activity) context).show("Campo Vazio!");
				}

				// Editing is started again before the typed value is applied.
				produtoUtils.iniciarEdicaoItemPedido(pedido);

				if (produtoUtils.isMultiple(quantidade, Integer.valueOf(produto.getMultiplo_venda()))) {
					// integers[0] keeps the stored quantity from before the change, for the credit
					// dialog and for a stock revert.
					integers[0] = pedido.getQuantidade();
					pedido.setQuantidade(quantidade);
					if(quantidade <= Integer.valueOf(produto.getEstoque())){
						finalTxtQuantidade.setText(String.valueOf(quantidade));
						pedido.setQuantidade(quantidade);
						if(financeiro.clienteSemLimiteCreditoDisponivel(produtoUtils.getCarrinhoCompras(), permisao)){
							if (this.permisao == null || !this.permisao.getNaoExibirDialogLimiteCredito()){
								financeiro.dialogLimiteCredito(produtoUtils.getCarrinhoCompras(), pedido,
										finalTxtQuantidade, integers[0]);
							}

							if (this.permisao != null && this.permisao.getNaoPermitirAdicionarItem()){
								return;
							}
						}
					} else {
						// Stock is too low: the field and the item go back to the stored quantity,
						// and a return follows when that was 0.
						finalTxtQuantidade.setText(String.valueOf(integers[0]));
						produto.setCodigo(pedido.getCodigo());
						DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente((Activity) context, produto);
						dialog.create();
						if (integers[0] == 0){
							return;
						}
						pedido.setQuantidade(integers[0]);
					}


					finalTxtQuantidade.setText(String.valueOf(quantidade));

				} else {
					DialogMultiploVenda dialog = new DialogMultiploVenda();
					dialog.create(context, finalTxtQuantidade, Integer.parseInt(produto.getMultiplo_venda()), Integer.parseInt(produto.getEstoque()));
				}

				// Raises the campaign flag on every focus loss that did not return, including when
				// the value was not a multiple.
				if(finalItemPedido.getIndicadorCampanha()){
					appContext.setControleTelaOportunidade(true);
					appContext.save(false);
				}

			}
		};
		txtQuantidade.setOnFocusChangeListener(focus);

		((EditText) dialogContent.findViewById(R.id.txt_quantidade)).setText(String.valueOf(itemPedido1.getQuantidade()));

		final EditText finalTxtQuantidade1 = txtQuantidade;
		Button salvar = (Button) dialogContent.findViewById(R.id.btn_salvar);
		// The save button checks the typed value against the multiple, the product limit, the
		// stock and credit, and only then ends the edit.
		salvar.setOnClickListener(view -> {
			integers[0] = 0;
			Integer quantidade = 0;
			if (finalTxtQuantidade1.getText() != null && !finalTxtQuantidade1.getText().toString().isEmpty()) {
				integers[0] = pedido.getQuantidade();
				quantidade = Integer.valueOf(finalTxtQuantidade1.getText().toString());
			} else {
				new Alert((Activity) context).show("Campo Vazio!");
			}

			if (produtoUtils.isMultiple(quantidade, Integer.valueOf(produto.getMultiplo_venda()))) {
				integers[0] = pedido.getQuantidade();
				// The limit is checked before the item is changed, so a refused value leaves the
				// item as it was and the dialog open.
				if (quantidade > produto.getQuantidade_limite()) {
					finalTxtQuantidade1.setText(String.valueOf(integers[0]));
					new Alert((Activity) context).show(R.string.alert_limite_excedido);
					return;
				}
				pedido.setQuantidade(quantidade);
				if(quantidade <= Integer.valueOf(produto.getEstoque())){
					finalTxtQuantidade1.setText(String.valueOf(quantidade));
					pedido.setQuantidade(quantidade);
					// When credit is exceeded and adding is blocked, the return keeps the dialog
					// open without saving.
					if(financeiro.clienteSemLimiteCreditoDisponivel(produtoUtils.getCarrinhoCompras(), permisao)){
						if (this.permisao == null || !this.permisao.getNaoExibirDialogLimiteCredito()){
							financeiro.dialogLimiteCredito(produtoUtils.getCarrinhoCompras(), pedido,
									finalTxtQuantidade1, integers[0]);
						}

						if (this.permisao != null && this.permisao.getNaoPermitirAdicionarItem()){
							return;
						}
					}
				} else {
					// Not enough stock: the item goes back to its stored quantity and the dialog
					// stays open; nothing is saved.
					finalTxtQuantidade1.setText(String.valueOf(integers[0]));
					produto.setCodigo(pedido.getCodigo());
					DialogEstoqueInsuficiente dialog = new DialogEstoqueInsuficiente((Activity) context, produto);
					dialog.create();
					if (integers[0] == 0){
						return;
					}
					pedido.setQuantidade(integers[0]);
					return;
				}

				finalTxtQuantidade1.setText(String.valueOf(quantidade));
				// Ends the edit in the background; the dialog closes only if that succeeds.
				btnSalvarTask(acaoDialog, pedido, (Activity) context);
			} else {
				DialogMultiploVenda dialog = new DialogMultiploVenda();
				// When the quantity is not a multiple, saving waits until the multiple dialog
				// closes. When the field then holds a multiple, the save checks run again.
				dialog.setOnDismiss(dialogInterface -> {
					String textoCorrigido = finalTxtQuantidade1.getText().toString();
					if (!textoCorrigido.isEmpty() && produtoUtils.isMultiple(Integer.valueOf(textoCorrigido), Integer.valueOf(produto.getMultiplo_venda()))) {
						view.performClick();
					}
				});
				dialog.create(context, finalTxtQuantidade1, Integer.parseInt(produto.getMultiplo_venda()), Integer.parseInt(produto.getEstoque()));
			}

			// Reached only on branches that did not return; it copies the order's total price into
			// produtoUtils.totalPedido.
			produtoUtils.totalPedido = produtoUtils.getCarrinhoCompras().getPedido().getPreco_total_pedido();
		});
		
		Button cancelar = (Button) dialogContent.findViewById(R.id.btn_cancel);
		// Restores the quantity and both permission flags from the snapshot, ends the edit and
		// runs the credit check again. Any exception is printed, and the dialog is closed anyway.
		cancelar.setOnClickListener(view -> {
			try {
				finalItemPedido.setQuantidade(valorBkp);
				produtoUtils.finalizaEdicaoItemPedido(finalItemPedido);
				permisao.setNaoExibirDialogLimiteCredito(naoExibirDialogBkp);
				permisao.setNaoPermitirAdicionarItem(naoPermitirAdicionarItemBkp);
				permisao.save(false);
				financeiro.clienteSemLimiteCreditoDisponivel(produtoUtils.getCarrinhoCompras(), permisao);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			acaoDialog.dismiss();
		});

		// The inflated layout is attached before showing, so every view wired above is the one
		// displayed.
		acaoDialog.setContentView(dialogContent);
		acaoDialog.show();
	}

	/**
	 * Marks the item as edited and ends its editing off the UI thread, then closes the dialog on
	 * success; on failure it reports the error and asks whether to retry.
	 */
	private void btnSalvarTask(final Dialog acaoDialog, final ItemPedido itemPedido, final Activity activity) {
		Async async = new Async(activity);
		async.run(new JSLAsyncRunnable() {

			@Override
			public void onBackground(JSLProgressDialog dialog) {
				itemPedido.setQuantidade_editada(true);
				produtoUtils.finalizaEdicaoItemPedido(itemPedido);

			}

			@Override
			public void onUiThread(Exception backgroundException) {
				super.onUiThread(backgroundException);
				if (backgroundException == null) {
					acaoDialog.dismiss();
				} else {

					// The error report carries the class name, the method name and the exception
					// message under fixed keys.
					Bundle extras = new Bundle();
					extras.putString("class", "DialogADDProduto");
					extras.putString("method", "btnSalvarTask");
					extras.putString("messege",backgroundException.getMessage());
					ReportError reportError = new ReportError();
					reportError.send(activity, extras);

					backgroundException.printStackTrace();
					// Both branches build the same confirmation. Retrying closes the dialog and
					// starts a new task with the same item; the other button closes it and calls
					// gotoMenu(3), which needs the activity to be a MainActivityMenu or the cast
					// throws.
					if (backgroundException instanceof TimeoutException
							|| backgroundException instanceof SocketTimeoutException
							|| backgroundException instanceof UnknownHostException
							|| backgroundException instanceof RuntimeException) {

						Confirm.create(activity, R.string.alert_connectionfail_title,
								R.string.alert_connectionfail,
								(dialog, which) -> {

									acaoDialog.dismiss();
									btnSalvarTask(acaoDialog, itemPedido, activity);
								}, (dialog, which) -> {
									acaoDialog.dismiss();
									((MainActivityMenu) activity).gotoMenu(3);
								});

					} else {
						Confirm.create(activity, R.string.alert_connectionfail_title,
								R.string.alert_connectionfail,
								(dialog, which) -> {
									acaoDialog.dismiss();
									btnSalvarTask(acaoDialog, itemPedido, activity);
								}, (dialog, which) -> {
									acaoDialog.dismiss();
									((MainActivityMenu) activity).gotoMenu(3);
								});
					}

				}
			}
		});
	}

	/**
	 * Resets the reusable views and then fills them from the product and the stored cart item:
	 * badges, bonus, prices, stock, image, quantity, title colors and favorite.
	 */
	private void initComponents(final View itemView, final Produto produto, final ItemPedido itemPedido, EditText quantidadeItemPedido) {

		final TextView txt_carrinho_boni = (TextView) itemView.findViewById(R.id.txt_carrinho_boni);
		txt_carrinho_boni.setText("");
		ImageView selo_escalonado = (ImageView) itemView.findViewById(R.id.badge_escalonado);
		ImageView selo_promo = (ImageView) itemView.findViewById(R.id.badge_promo);
		selo_escalonado.setVisibility(View.GONE);
		selo_promo.setVisibility(View.GONE);
		itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.VISIBLE);
		itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);

		final ImageView imgBonificacao = (ImageView) itemView.findViewById(R.id.imageViewBonificacao);
		imgBonificacao.setVisibility(View.GONE);
		// The bonus line and icon appear only for a bonus quantity greater than zero.
		if(itemPedido.getQuantidadeBonificado() != null && itemPedido.getQuantidadeBonificado() > 0){
			txt_carrinho_boni.setText(String
					.format("Bonificado: %s", String.valueOf(itemPedido.getQuantidadeBonificado())));
			imgBonificacao.setVisibility(View.VISIBLE);
		}
		// Exceptions while setting the description and multiple are ignored; create later
		// overwrites the multiple text with one that includes the unit.
		try {

			String descricao = produto.getDescricao_uni();

			((TextView) itemView.findViewById(R.id.descricao)).setText(descricao);
			((TextView) itemView.findViewById(R.id.multiplo)).setText(String
					.format("Multiplos de %s", produto.getMultiplo_venda()));

		} catch (Exception ignored) {}


		TextView precoBaseView = (TextView) itemView.findViewById(R.id.preco_base);
		TextView valorDesconto = (TextView) itemView.findViewById(R.id.valor_Desconto);
		precoBaseView.setVisibility(View.VISIBLE);

		// Sets the "De: R$ " text whose 7-character prefix create's comparison skips.
		precoBaseView.setText(String.format("De: R$ %s", produtoUtils.atualizarPrecosDeTabelaSem(produto.getCodigo())));
		TextView precoTotalItemView = (TextView) itemView.findViewById(R.id.preco_total_item);
		// Products with no grouping show the table price; grouped ones get a scaled price computed
		// from a temporary item with quantity 0 that carries the grouping and code.
		if ( produto.getAgrupamento().equals("") ){
			valorDesconto.setText(String.format("Por: R$ %s", produtoUtils.atualizarPrecosDeTabela(produto)));
		} else {
			ItemPedido itemPedidoTEMP = new ItemPedido();
			itemPedidoTEMP.setAgrupamento(produto.getAgrupamento());
			itemPedidoTEMP.setQuantidade(0);
			itemPedidoTEMP.setCodigo(produto.getCodigo());
			produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTEMP, precoTotalItemView,
					valorDesconto);
		}
		// Resets the total to zero after the scaled computation, which may also write to this
		// view.
		precoTotalItemView.setText(produtoUtils.TOTAL.concat("0.00"));

		Button btnAviseme = (Button) itemView.findViewById(R.id.btnAviseme);
		// Together with the next block, a stock of "0" leaves the quantity controls and the
		// forecast text hidden, shows the notify button and hides both the base price and the
		// total.
		if ( produto.getEstoque().equals("0") ) {
			itemView.findViewById(R.id.layout_controlador_quantidade_item_pedido).setVisibility(View.GONE);
			itemView.findViewById(R.id.texto_estoque).setVisibility(View.VISIBLE);
			((TextView) itemView.findViewById(R.id.texto_estoque)).setText(produto.getPrevisaoEstoque());
		}

		if (produto.getEstoque().equals("0")) {
			itemView.findViewById(R.id.texto_estoque).setVisibility(View.GONE);
			btnAviseme.setVisibility(View.VISIBLE);
			precoBaseView.setVisibility(View.GONE);
			if (produto.getAvisame()) {
				btnAviseme.setText(R.string.aviseme_ao_chegar);
			} else {
				btnAviseme.setText(R.string.nao_avisar);
			}

			precoTotalItemView.setVisibility(View.GONE);

		} else {
			precoBaseView.setVisibility(View.VISIBLE);
			btnAviseme.setVisibility(View.GONE);
			precoTotalItemView.setVisibility(View.VISIBLE);
		}

		final ImageView imageView = (ImageView) itemView.findViewById(R.id.collection_item_mainimage);
		String imageURL = produto.getUrlImagem();
		// An empty image URL is replaced with a fixed placeholder URL before loading.
		imageURL = imageURL.equals("") ? "http://erro.erro" : imageURL;
		// The image is requested with the headers from the entity loader's authentication. It
		// skips the disk cache, while the memory cache stays enabled.
		Glide.with(this.context)
				.load(new GlideUrl(imageURL,(((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader"))).autenticarFtp()))
				.apply(new RequestOptions()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
				)
				.into(imageView);

		imageView.setOnClickListener(view -> {
			DialogVisualizadorProduto visualizadorProduto = new DialogVisualizadorProduto((Activity) context);
			// The gallery URLs are stored as one comma-separated string.
			visualizadorProduto.create(produto.getDescricao(), produto.getGaleria_url_medio().split(","));
		});

		// Looks up the item for this product in the current order and reloads it, so the field and
		// the total show its stored quantity; without one, both show zero.
		ItemPedido itemPedidoSelecionado = ItemPedido.get("Pedido_codigo=? and codigo=?",
				produtoUtils.getCarrinhoCompras().getPedido().getCodigo(), produto.getCodigo());
		if (itemPedidoSelecionado != null) {
			itemPedidoSelecionado.refresh();
			quantidadeItemPedido.setText(String.valueOf(itemPedidoSelecionado.getQuantidade()));

			produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoSelecionado, precoTotalItemView,
					valorDesconto);
		} else {
			precoTotalItemView.setText(produtoUtils.TOTAL.concat("0.00"));
			quantidadeItemPedido.setText("0");
		}

		// A scaled-price record for the product shows its badge and gives the title dark colors.
		if (Preco_escalonado.get("produto_id = ?", produto.getCodigo()) != null) {
			produto.setIndicadorEscalonado(true);
			selo_escalonado.setVisibility(View.VISIBLE);
			itemView.findViewById(R.id.txt_titulo).setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
			((TextView) itemView.findViewById(R.id.txt_titulo)).setTextColor(context.getResources().getColor(R.color.colorContrast));
		} else {
			itemView.findViewById(R.id.txt_titulo).setBackgroundColor(context.getResources().getColor(R.color.colorContrast));
			((TextView) itemView.findViewById(R.id.txt_titulo)).setTextColor(context.getResources().getColor(R.color.black));
		}

		// Only the exact value "S" marks a campaign product.
		if (produto.getAtivador_campanha().equals("S")) {
			selo_promo.setVisibility(View.VISIBLE);
		}

		// Esconde o preço base quando o preço da caixa é igual ao preço de venda.
		if(itemPedido.getPreco_unitario_caixa().equals(itemPedido.getPreco_unitario_venda())) {
			// Applies the same hide-and-relabel as create, here driven by the item's unit prices.
			precoBaseView.setVisibility(View.GONE);
			valorDesconto.setText(valorDesconto.getText().toString().replace("Por:","Preço: "));
		}

		//Ícone conforme o produto estar favoritado ou não
		if(produto.getFavorito()){
			((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_favoritado);
		} else {
			((ImageView) itemView.findViewById(R.id.id_img_favoritar)).setImageResource(R.drawable.ic_action_favoritar);
		}

		// Favorite and notify taps are passed to ProdutoUtils with the views they update.
		itemView.findViewById(R.id.id_img_favoritar).setOnClickListener(v -> produtoUtils.favoritar(produto, itemView));

		btnAviseme.setOnClickListener(v -> produtoUtils.avisime(produto, btnAviseme));

		// The stock and notify container is hidden only when both of its children are hidden.
		if ((btnAviseme.getVisibility() == View.GONE) && (itemView.findViewById(R.id.texto_estoque).getVisibility() == View.GONE)) {
			itemView.findViewById(R.id.estoque_aviseme_container).setVisibility(View.GONE);
		} else {
			itemView.findViewById(R.id.estoque_aviseme_container).setVisibility(View.VISIBLE);
		}
	}
}
