/*
 * Collects the card and CVV for the cart's order, shows the freight, item and installment amounts,
 * and sends a card charge to the payment gateway. onCreate loads installment options in the
 * background and fills the saved-card spinner from stored Cartao rows, an optional unsaved card
 * and a closing "add card" entry. It then picks the card to charge. The finish button calls
 * finalizar, which sends the full card number, or finalizarTokenizado, which sends a stored token,
 * depending on whether a stored Cartao matches the masked number. salvarCartao registers a card
 * with the gateway, posts the returned token to a back-office service, then rebuilds the local
 * Cartao table from that service's reply.
 */
package sb.cartao

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.textfield.TextInputEditText

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sb.R
import sb.business.pedido.CarrinhoCompras
import sb.core.foundation.SBApplication
import sb.core.util.JSLProgressDialog
import sb.custom.JSLAuthHandler
import sb.enums.CardProcessors
import sb.enums.CurrencyCodes
import sb.enums.MaxiPagoTransactionStatusResponse
import sb.model.AppContext
import sb.model.Cartao
import sb.model.Cliente
import sb.model.ListaCliente
import sb.model.Parcelas
import sb.utils.CardValidator
import sb.utils.Converter
import sb.utils.CoroutineExceptionHandlers
import sb.utils.MaxiPagoNetworkRequester
import sb.utils.NetworkRequester
import sb.utils.Security
import sb.view.menu.MainActivityMenu

/**
 * Only the primary constructor runs the init block directly. Both secondary constructors delegate
 * to it with activity as the Dialog context, so cliente is always read from the session before
 * their bodies run.
 */
class DadosCartaoDialog(context: Context) : Dialog(context) {

    var processOrder = false
    val cliente: Cliente
    /**
     * Stays 0.0 until calcularJuros runs. Both charge methods send it after round2d.
     */
    var totalPedido = 0.0
    var codigoAutorizacao = ""
    val cardValidator = CardValidator()
    /**
     * Holds the freight-plus-interest total from calcularJuros before it is copied into
     * totalPedido and the total label.
     */
    private var novoValor = 0.0
    /**
     * Set by validCVV on every CVV text change: true for a length of 3 or 4, false otherwise.
     */
    private var formIsValid = false
    /**
     * Set only by the six-argument constructor. onCreate copies its number and expiry when the
     * number is not empty.
     */
    private lateinit var cartaoDataClass: SalvarCartaoClienteDataClass
    private lateinit var authHandler: JSLAuthHandler
    private lateinit var icontext: Context
    var parcelaPosition = 0
    /**
     * Full number of a card that is not stored. When it is not empty, onCreate adds it masked as
     * an extra spinner entry after the stored cards.
     */
    private var cartaoNaoSalvo = ""
    /**
     * Used both as the initial spinner selection and as the index into the stored card list when
     * no cartaoDataClass number is given.
     */
    private var cartaoPosition = 0

    lateinit var carrinhoCompras: CarrinhoCompras
    lateinit var activity: Activity
    /**
     * Built in onCreate from the client's store id and token, so reading it earlier throws. It
     * holds the number and expiry that finalizar charges and salvarCartao registers.
     */
    lateinit var salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass
    lateinit var parcelasAdapter: ArrayAdapter<String>
    lateinit var cartoesSalvosAdapter: ArrayAdapter<String>

    companion object {
        const val naoChecarFraude = "N"
        const val parceladoNaOperadora = "Y"
        // Inclusive range, so "123" and "1234" pass validCVV while "12" and "12345" fail.
        val cvvLength = 3..4
    }

    init {
        // The client comes from the container's auth handler, not the one passed to a secondary
        // constructor. If there is no logged user or no "cliente" session entry, the non-null cast
        // throws and the dialog cannot be built.
        val authHandler: JSLAuthHandler = SBApplication.getIocContainer().get("authHandler")
        val loggedUser = authHandler.getLoggedUser()
        this.cliente = loggedUser?.session?.get("cliente") as Cliente
    }

    /**
     * The dialog is built on activity. context is kept separately in icontext and is not used for
     * the views.
     */
    constructor(
            context: Context,
            activity: Activity,
            carrinhoCompras: CarrinhoCompras,
            authHandler: JSLAuthHandler
    ) : this(activity) {
        this.carrinhoCompras = carrinhoCompras
        this.activity = activity
        this.authHandler = authHandler
        this.icontext = context
    }

    /**
     * args must be non-null because of the !! below. The saved positions and the unsaved card are
     * restored only when all three keys are present; otherwise the defaults of 0 and "" remain.
     */
    constructor(
            context: Context,
            activity: Activity,
            carrinhoCompras: CarrinhoCompras,
            authHandler: JSLAuthHandler,
            args: Bundle?,
            cartaoDataClass: SalvarCartaoClienteDataClass
    ) : this(activity) {
        this.carrinhoCompras = carrinhoCompras
        this.activity = activity
        this.authHandler = authHandler
        this.icontext = context
        this.cartaoDataClass = cartaoDataClass
        if (
                args!!.containsKey("parcelaPosition") &&
                args.containsKey("cartaoPosition") &&
                args.containsKey("cartaoNaoSalvo")
        ) {
            this.parcelaPosition = args.getInt("parcelaPosition")
            // Negative positions are clamped, so a stored -1 becomes 0 and selects the first
            // spinner entry.
            this.cartaoPosition = if (args.getInt("cartaoPosition") < 0) 0 else args.getInt("cartaoPosition")
            this.cartaoNaoSalvo = args.getString("cartaoNaoSalvo") ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dados_cartao_dialog_layout)
        val idLojaMaxiPago = cliente.idLojaMaxiPago
        val token = cliente.idTokenMaxiPago
        // Seeds the shared card data class with the gateway store id and token of the session
        // client; the card number and expiry are filled further down.
        salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(idLojaMaxiPago, token)
        val context = context
        parcelasAdapter = ArrayAdapter(context, R.layout.spinner_item)
        cartoesSalvosAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1)

        // Installments load off the main thread. Duplicate and empty descriptions are skipped, so
        // each option appears once. parcelasCompletion runs after the adapter is filled.
        GlobalScope.launch {
            Parcelas.list().forEach {
                if (parcelasAdapter.getPosition(it.parcela) == -1 && it.parcela != "") {
                    parcelasAdapter.add(it.parcela)
                }
            }
        }.invokeOnCompletion(parcelasCompletion(this))

        // Freight and item totals are formatted through string resources from the cart's order.
        // The installment total is filled only when calcularJuros runs.
        findViewById<TextView>(R.id.valor_frete).text = context.getString(R.string.frete, carrinhoCompras.pedido.valor_frete)
        findViewById<TextView>(R.id.valor_itens).text = context.getString(
                R.string.dadoscartaodialog_valor_itens, carrinhoCompras.pedido.preco_total_pedido
        )
        findViewById<ImageButton>(R.id.show_cvv_tooltip).setOnClickListener(cvvTooltipClickListener(this))
        findViewById<TextInputEditText>(R.id.cartao_cvv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // not implemented
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // not implemented
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows an error while the length is outside 3..4. A null return clears the error
                // once the CVV becomes valid.
                findViewById<TextInputEditText>(R.id.cartao_cvv).error = validCVV(s.toString())
            }
        })

        // Stored cards are filtered by both client code and email, and only their masked numbers
        // are shown.
        val cartoes = Cartao.list("chaveCliente = ? and loginCliente = ?", *arrayOf(cliente.codigo, cliente.email))
        cartoes.forEach {
            cartoesSalvosAdapter.add(cardValidator.hideCardNum(it.numero))
        }

        if (cartaoNaoSalvo.isNotEmpty()) {
            cartoesSalvosAdapter.add(cardValidator.hideCardNum(cartaoNaoSalvo))
        }

        // The "add card" entry is always added last. With two stored cards and an unsaved one, it
        // sits at index 3.
        cartoesSalvosAdapter.add(context.getString(R.string.dadoscartaodialog_adicionar_cartao_item_spinner))

        findViewById<Spinner>(R.id.saved_cards).adapter = cartoesSalvosAdapter
        // The selection is applied before the item listener is attached further down.
        findViewById<Spinner>(R.id.saved_cards).setSelection(cartaoPosition, true)

        // A card handed in through cartaoDataClass wins over the stored list. Its full number is
        // kept for the charge.
        if (cartaoDataClass.numeroCartao.isNotEmpty()) {
            this.salvarCartaoClienteDataClass.numeroCartao = cartaoDataClass.numeroCartao
            this.salvarCartaoClienteDataClass.anoVencimento = cartaoDataClass.anoVencimento
            this.salvarCartaoClienteDataClass.mesVencimento = cartaoDataClass.mesVencimento
        } else {
            // Here the stored cards are filtered by client code only, and cartaoPosition must be a
            // valid index into this list, or get throws.
            val cartao = Cartao.list("chaveCliente = ?", *arrayOf(cliente.codigo))[cartaoPosition]
            this.salvarCartaoClienteDataClass.numeroCartao = cartao!!.numero
            this.salvarCartaoClienteDataClass.anoVencimento = cartao.anoVenc
            this.salvarCartaoClienteDataClass.mesVencimento = cartao.mesVenc
        }

        findViewById<Spinner>(R.id.saved_cards).onItemSelectedListener = savedCardsSelectedListener(this)

        findViewById<Button>(R.id.finalizar_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An empty card number means no card was chosen, so an alert is shown and nothing
                // is sent.
                if (this@DadosCartaoDialog.salvarCartaoClienteDataClass.numeroCartao == "") {
                    AlertDialog.Builder(context).apply {
                        setMessage(R.string.nenhum_cartão_selecionado)
                        setTitle(R.string.error_generic_title)
                        setNeutralButton(R.string.ok, null)
                    }.create().show()
                } else {
                    // Only emptiness is checked here; the length rule from validCVV only sets the
                    // field's error text and does not block the charge.
                    if (findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString() != "") {
                        // Stored cards keep the masked number, as salvarCartaoRetaguarda sends it
                        // and atualizarTabelaCartao saves it. A match therefore means the card has
                        // a token, and no match sends the full number through finalizar.
                        val result = Cartao.get("numero = ? and chaveCliente = ?", cardValidator.hideCardNum(this@DadosCartaoDialog.salvarCartaoClienteDataClass.numeroCartao), cliente.codigo)
                        when (result == null) {
                            true -> finalizar()
                            else -> finalizarTokenizado()
                        }
                    } else {
                        AlertDialog.Builder(context).apply {
                            setMessage(R.string.dadoscartaodialog_cvv_invalid)
                            setTitle(R.string.error_generic_title)
                            setNeutralButton(R.string.ok, null)
                        }.create().show()
                    }
                }
            }
        })
    }

    /**
     * Reads the plan whose description is DadosPagamento.descricaoParcela. The total is (items
     * rounded to 2 places + freight) × (1 + percentual/100). For example, items 100.00, freight
     * 10.00 and 2.5% give 110.00/100 × 2.50 = 2.75, so the total is 112.75.
     */
    fun calcularJuros() {
        val selectedParcela = Parcelas.get("parcela = ?", DadosPagamento.descricaoParcela)

        var valorTotalPedido = BigDecimal(carrinhoCompras.pedido.preco_total_pedido).setScale(2, RoundingMode.HALF_EVEN)
        // Freight is not rounded, so the exact binary value of the double goes into the sum.
        val frete = BigDecimal(carrinhoCompras.pedido.valor_frete)
        val percentual = BigDecimal(selectedParcela.percentual).setScale(2, RoundingMode.HALF_EVEN)

        valorTotalPedido += frete
        // Dividing by 100 always terminates, so divide needs no scale here.
        val juros = valorTotalPedido.divide(BigDecimal("100")) * percentual
        valorTotalPedido += juros

        novoValor = valorTotalPedido.toDouble()

        findViewById<TextView>(R.id.total_pedido).text = context.getString(R.string.total_a_pagar, novoValor)

        totalPedido = novoValor

        // Writes the chosen plan back to DadosPagamento for later steps.
        DadosPagamento.percentual = selectedParcela.percentual.toString()
        DadosPagamento.numeroParcelas = selectedParcela.numeroParcelas

        // Each installment is rounded to 2 places, half-even. For 112.75 over 3 installments,
        // 37.5833 becomes 37.58. A plan with 0 installments makes divide throw.
        findViewById<TextView>(R.id.valor_parcela).text = context.getString(
                R.string.dadoscartaodialog_valor_parcela,
                selectedParcela.numeroParcelas,
                valorTotalPedido.divide(BigDecimal(selectedParcela.numeroParcelas), 2, RoundingMode.HALF_EVEN)
        )
    }

    /**
     * Returns null when the CVV is valid and a localized error message when it is not. Only the
     * length is checked, not whether the characters are digits.
     */
    private fun validCVV(cvv: String): String? {
        if (cvv.length in cvvLength) {
            formIsValid = true
        } else {
            formIsValid = false
            return context.getString(R.string.dadoscartaodialog_cvv_invalid)
        }

        return null
    }

    /**
     * Maps a gateway status code to a message. Both denial codes share one text, and any unknown
     * code gives an empty string.
     */
    fun getMaxiPagoCompletionMessage(responseCode: Int): String {
        return when {
            responseCode == MaxiPagoTransactionStatusResponse.APPROVED.statusCode -> context.getString(R.string.maxipago_transacao_aprovada)
            responseCode == MaxiPagoTransactionStatusResponse.DENIED.statusCode -> context.getString(R.string.maxipago_erro_negado)
            responseCode == MaxiPagoTransactionStatusResponse.DENIED_FRAUD_OR_DUPLICATED.statusCode -> context.getString(R.string.maxipago_erro_negado)
            responseCode == MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode -> context.getString(R.string.maxipago_erro_analise)
            responseCode == MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode -> context.getString(R.string.maxipago_erro_parametros_incorretos)
            responseCode == MaxiPagoTransactionStatusResponse.INTERNAL_ERROR.statusCode -> context.getString(R.string.maxipago_erro_interno)
            else -> ""
        }
    }

    /**
     * Builds a direct sale that carries the full card number, expiry and typed CVV, and uses the
     * order's budget number as the reference.
     */
    fun finalizar() {
        var maxiPagoRequester = MaxiPagoNetworkRequester()
        val vendaDireta = AutorizacaoDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
        var headers = hashMapOf<String, String>(Pair("Content-Type", "text/xml"))

        vendaDireta.numOrcamento = carrinhoCompras.pedido.getNum_orcamento()
        // The amount is totalPedido rounded to 2 places, so calcularJuros must have run for a
        // non-zero charge.
        vendaDireta.totalPedido = round2d(totalPedido)
        vendaDireta.versao = "3.1.1.15"
        vendaDireta.processador = CardProcessors.REDE.processorId
        vendaDireta.tipoParcelamento = parceladoNaOperadora
        vendaDireta.numCartao = salvarCartaoClienteDataClass.numeroCartao
        // Only the masked number is kept in DadosPagamento for later display or records.
        DadosPagamento.cartao = cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao)
        vendaDireta.parcelas = DadosPagamento.quantidadeParcelas
        vendaDireta.mesVencimento = salvarCartaoClienteDataClass.mesVencimento
        vendaDireta.anoVencimento = salvarCartaoClienteDataClass.anoVencimento
        vendaDireta.cvv = findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString()
        vendaDireta.frete = carrinhoCompras.pedido.valor_frete
        vendaDireta.checarFraude = DadosCartaoDialog.parceladoNaOperadora
        vendaDireta.moeda = CurrencyCodes.BRL.currencyCode

        // The sale is posted as XML to the charge host from Security, with a text/xml content
        // type.
        maxiPagoRequester.setHost(Security.maxiPagoProductionHost())
        maxiPagoRequester.setEndpoint("")
        maxiPagoRequester.setHttpMethod("POST")
        maxiPagoRequester.setParams(vendaDireta.asXMLString)
        maxiPagoRequester.setHeaders(headers)

        // The holder starts as an empty JSONArray, so the completion sees an array even when the
        // request throws and leaves it unchanged.
        val response = Ref.ObjectRef<Any?>()
        response.element = JSONArray()
        val progressDialog = JSLProgressDialog(activity).apply { create() }

        // The request runs in the background, and a failure goes to the shared exception handler
        // instead of the thread. finalizarCompletion receives the filled response holder and the
        // progress dialog to close.
        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler, block = { finalizarRequest(response, maxiPagoRequester) }).invokeOnCompletion(finalizarCompletion(this, response, progressDialog))
    }

    /**
     * Charges a stored card through its token instead of the full number. The gateway client id
     * comes from the activity's logged user, and the order code is the reference.
     */
    fun finalizarTokenizado() {
        val maxiPagoRequester = MaxiPagoNetworkRequester()
        val headers = hashMapOf<String, String>(Pair("Content-Type", "text/xml"))

        maxiPagoRequester.setHeaders(headers)

        val vendaDireta = AutorizacaoTokenizadaDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
        vendaDireta.totalPedido = round2d(totalPedido)
        // Finds the token by masked number alone. get must find a row, which the check at the
        // finish button has already done, although that check also used the client code.
        vendaDireta.token = Cartao.get("numero = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao)).token
        DadosPagamento.cartao = cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao)
        // activity must be a MainActivityMenu, or the cast throws.
        vendaDireta.codigoCliente = (activity as MainActivityMenu).loggedUser.maxiPagoId
        vendaDireta.moeda = CurrencyCodes.BRL.currencyCode
        vendaDireta.versao = "3.1.1.15"
        vendaDireta.numOrcamento = carrinhoCompras.pedido.getCodigo()
        vendaDireta.processador = CardProcessors.REDE.processorId
        vendaDireta.frete = carrinhoCompras.pedido.valor_frete
        vendaDireta.cvv = findViewById<TextInputEditText>(R.id.cartao_cvv).text.toString()
        vendaDireta.parcelas = DadosPagamento.quantidadeParcelas

        maxiPagoRequester.setHost(Security.maxiPagoProductionHost())
        maxiPagoRequester.setEndpoint("")
        maxiPagoRequester.setHttpMethod("POST")
        maxiPagoRequester.setParams(vendaDireta.asXMLString)
        val response = Ref.ObjectRef<Any?>()
        response.element = JSONArray()
        val progressdialog = JSLProgressDialog(activity).apply { create() }

        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler, block = { finalizarTokenizadoRequest(response, maxiPagoRequester) }).invokeOnCompletion(
                finalizarTokenizadoCompletion(this, vendaDireta, response, progressdialog))
    }

    /**
     * BigDecimal(double) keeps the exact binary value before rounding. So 2.675, stored as
     * 2.67499…, becomes 2.67, while 0.125 is exact and rounds half-even to 0.12.
     */
    fun round2d(value: Double): Double {
        return BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_EVEN).toDouble()
    }

    fun salvarCartao() {
        // Updates the device's security provider before the network calls. It is synchronous and
        // throws if Play services cannot supply it.
        ProviderInstaller.installIfNeeded(context)

        val loggedUser = authHandler.getLoggedUser()
        val cliente = loggedUser?.session?.get("cliente") as Cliente

        // The billing address comes from the ListaCliente row of the first stored Cliente, while
        // the email, phone and country come from the session client.
        val lojaCliente = ListaCliente.get("codigo = ?", Cliente.getFirst().codigo)
        var headers = hashMapOf<String, String>(Pair("Content-Type", "text/xml"))
        // The local refers to the same object as the field, so every billing value below is
        // written onto the dialog's shared data class.
        var salvarCartaoClienteDataClass = this@DadosCartaoDialog.salvarCartaoClienteDataClass
        salvarCartaoClienteDataClass.nomePortadorCartao = this.salvarCartaoClienteDataClass.nomePortadorCartao
        salvarCartaoClienteDataClass.numeroCartao = this.salvarCartaoClienteDataClass.numeroCartao
        // Missing address parts become empty strings, so the XML always has these fields.
        salvarCartaoClienteDataClass.cepCobranca = lojaCliente.cep ?: ""
        salvarCartaoClienteDataClass.emailCobranca = cliente.email
        salvarCartaoClienteDataClass.enderecoCobranca1 = lojaCliente.endereco ?: ""
        salvarCartaoClienteDataClass.enderecoCobranca2 = ""
        salvarCartaoClienteDataClass.telefoneCobranca = cliente.telefone
        salvarCartaoClienteDataClass.mesVencimento = this.salvarCartaoClienteDataClass.mesVencimento
        salvarCartaoClienteDataClass.anoVencimento = this.salvarCartaoClienteDataClass.anoVencimento
        salvarCartaoClienteDataClass.cidadeCobranca = lojaCliente.municipio ?: ""
        salvarCartaoClienteDataClass.paisCobranca = cliente.pais ?: ""
        salvarCartaoClienteDataClass.estadoCobranca = lojaCliente.uf ?: ""
        salvarCartaoClienteDataClass.codigoCliente = cliente.maxiPagoId

        val maxiPagoNetworkRequester = MaxiPagoNetworkRequester()
        maxiPagoNetworkRequester.setHttpMethod("POST")
        maxiPagoNetworkRequester.setEndpoint("")
        // Card registration goes to the clients host, not the charge host used by the two charge
        // methods.
        maxiPagoNetworkRequester.setHost(Security.maxiPagoClientsProductionHost())
        maxiPagoNetworkRequester.setHeaders(headers)
        maxiPagoNetworkRequester.setParams(salvarCartaoClienteDataClass.asXMLString)

        val response = Ref.ObjectRef<Any?>()
        response.element = JSONArray()

        val progressDialog = JSLProgressDialog(activity).apply {
            create()
        }

        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler) {
            try {
                response.element = maxiPagoNetworkRequester.request()
                // The token is read from element 0 at api-response → result → token. A missing key
                // throws JSONException, which skips the back-office call and the table rebuild.
                val tokenCartao = (response.element as JSONArray).getJSONObject(0).getJSONObject("api-response").getJSONObject("result").getString("token")
                val lastInsertedCards = salvarCartaoRetaguarda(tokenCartao)
                // The local table is rebuilt only after the gateway and the back-office calls both
                // return. Exceptions other than JSONException go to the shared handler.
                atualizarTabelaCartao(lastInsertedCards)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }.invokeOnCompletion(salvarCartaoCompletion(this, progressDialog, response))
    }

    /**
     * Starts with Cartao.deleteAll, then saves one Cartao per reply object, so the table mirrors
     * the back-office list. A missing key throws JSONException partway through, leaving only the
     * rows saved before it.
     */
    private fun atualizarTabelaCartao(jsonCartoes: JSONArray) {
        Cartao.deleteAll()
        for (i in 0 until jsonCartoes.length()) {
            val obj = jsonCartoes.getJSONObject(i)
            val cartao = Cartao()
            cartao.nomePortador = obj.getString("portador")
            cartao.mesVenc = obj.getString("mesVenc")
            cartao.anoVenc = obj.getString("anoVenc")
            cartao.bandeira = obj.getString("bandeira")
            cartao.token = obj.getString("token")
            cartao.numero = obj.getString("cartao")
            cartao.chaveCliente = obj.getString("chave")
            cartao.loginCliente = obj.getString("login")
            cartao.save()
        }
    }

    /**
     * Sends the new gateway token and the card details to the back-office card service and returns
     * its JSON array reply, which atualizarTabelaCartao treats as the client's card list.
     */
    private fun salvarCartaoRetaguarda(tokenCartao: String): JSONArray {
        val converter = Converter(SBApplication.getContext())
        val currentDate = Calendar.getInstance().time
        val formattedDate = converter.formateData(currentDate, "yyyyMMddHH").toInt().toLong()

        val loggedUser = authHandler.getLoggedUser()
        // As in init, a missing session client makes the cast throw.
        val cliente = loggedUser?.session?.get("cliente") as Cliente

        val networkRequester = NetworkRequester()
        val headers = hashMapOf<String, String>()
        val params = JSONObject()

        networkRequester.host = Security.productionHost("cartao")
        // The requester is given a fixed PEM certificate for the connection to this host.
        networkRequester.setCertificate("-----BEGIN CERTIFICATE-----\nMIIGZjCCBU6gAwIBAgIME//nE+vqwmw1WP0QMA0GCSqGSIb3DQEBCwUAMEwxCzAJ\nBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB\nbHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE5MDgwMjIxMDIwMloXDTIxMDcy\nOTIwNTIyNFowPjEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRkw\nFwYDVQQDDBAqLmd1YXJhbnkuY29tLmJyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\nMIIBCgKCAQEAuCxyZLblJOMLgnHq/uXU11Oj4t7wM7cK4uY0sYjoI6gPQcIE/CbJ\nvkU6cuZiQ0SyrauuL7cwkNSO/nqB1jB8dc0E/yXYQ3wOXdonxPGdu0KklzApWcaH\n5Woss36JVTOphdW/d++YS0h9aiuJXvKlnmBuMRu8E4Y7VGCM0iQMokkN5pZYmbdI\niKK+r4dpXiJEvLECGe4cEpIbBG96PmN3eNh3H55PMQEr2HSPW2FhTxc2J+cK2Ghj\ntCL2TnIg+YCbVrnt9SOCUJf+/Z06im+nufY9Q3aGL4ZXPu1mUEUc7QUGjmYH6qxN\nMdNkmei92PquaUaBqi72OTaLepkOe8Z6twIDAQABo4IDVDCCA1AwDgYDVR0PAQH/\nBAQDAgWgMIGJBggrBgEFBQcBAQR9MHswQgYIKwYBBQUHMAKGNmh0dHA6Ly9zZWN1\ncmUyLmFscGhhc3NsLmNvbS9jYWNlcnQvZ3NhbHBoYXNoYTJnMnIxLmNydDA1Bggr\nBgEFBQcwAYYpaHR0cDovL29jc3AyLmdsb2JhbHNpZ24uY29tL2dzYWxwaGFzaGEy\nZzIwVwYDVR0gBFAwTjBCBgorBgEEAaAyAQoKMDQwMgYIKwYBBQUHAgEWJmh0dHBz\nOi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATAJBgNV\nHRMEAjAAMD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly9jcmwyLmFscGhhc3NsLmNv\nbS9ncy9nc2FscGhhc2hhMmcyLmNybDArBgNVHREEJDAighAqLmd1YXJhbnkuY29t\nLmJygg5ndWFyYW55LmNvbS5icjAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUH\nAwIwHwYDVR0jBBgwFoAU9c3VPAhQ+WpPOreX2laD5mnSaPcwHQYDVR0OBBYEFD9i\n78jlg8BW6+FJ+n2pp3DtwU5UMIIBgAYKKwYBBAHWeQIEAgSCAXAEggFsAWoAdgBc\n3EOS/uarRUSxXprUVuYQN/vV+kfcoXOUsl7m9scOygAAAWxUI8CiAAAEAwBHMEUC\nIQD+1G4DEJ+d6Z3rFCgNPeF/ByMOep/skhFWjgPJkjhg8wIgMdo/CyVWMlFvmN+J\nJSzu21veyM4WuxrB7/QpCnYWziMAdwDuS723dc5guuFCaR+r4Z5mow9+X7By2IMA\nxHuJeqj9ywAAAWxUI8GoAAAEAwBIMEYCIQCPoIcKWX/D1lH9cVpLsJL/lZzVUiK9\ntdR5jYAsvLhYKQIhAI0F0otv/CiVLh9lFHCcECe6s86hC5/Og64B7/qc8Vl5AHcA\n7sCV7o1yZA+S48O5G8cSo2lqCXtLahoUOOZHssvtxfkAAAFsVCPBNQAABAMASDBG\nAiEAoeWURa+sz8CUc2BHHkNRSjC19RoODxhKc8g2qRqttFkCIQDYwe5RfZHBGeJm\nF10Z6hSlH7kmbt16qVa8UtGvc18WLjANBgkqhkiG9w0BAQsFAAOCAQEAeD/clTIz\nCUOZeLfnMTQ9svgMOlvWWFN/8UTw8oljA/fwzjkF8TZYXcqaUDTZxGpupeNGUi1+\nLdcbz+teJLmyLzyOcGHegN0pNp/o0alYC8yiu99U/RSgiZfpquBW8Pk0ClCtHq49\nw2tteXoSBMWOSvt4HvF0Sn47TlQv/K805DOwlGTaQnt/Zv0+iewD1/SEggGIt/8N\nb+QOptLJLyz35V0o6UB4WbB1kcA0ZUrN9+QkemSunVdZ1R2vNAnadFCB1oCOpzhc\nBFm9CNAzjIIKA7mdA62UuzpuIXvBglCmrPt5JYJfSJyOqQE3e8ozaa+Fs2fUWOww\ncWSg0pPjIHnOEg==\n-----END CERTIFICATE-----")

        networkRequester.endpoint = ""
        networkRequester.serializationType = NetworkRequester.SerializationType.JSON
        networkRequester.httpMethod = "POST"
        // NO_WRAP keeps the Base64 header value on one line without a trailing newline.
        headers["Authorization"] = Base64.encodeToString("APP_USER:APP_PASSWORD".toByteArray(charset("UTF-8")), Base64.NO_WRAP)
        networkRequester.headers = headers

        // empresa_id is taken from the first AppContext row and sent as an Int.
        params.put("empresa_id", AppContext.getFirst().empresa_id.toInt())
        params.put("login", cliente.email)
        params.put("chave", cliente.codigo)
        params.put("idCliente", cliente.maxiPagoId)
        // Only the masked number and the brand detected from the full number reach the back-office
        // service; the full number goes only to the gateway.
        params.put("cartao", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao))
        params.put("bandeira", cardValidator.getIssuer(salvarCartaoClienteDataClass.numeroCartao).bandeira)
        params.put("anoVenc", salvarCartaoClienteDataClass.anoVencimento)
        params.put("mesVenc", salvarCartaoClienteDataClass.mesVencimento)
        params.put("portador", salvarCartaoClienteDataClass.nomePortadorCartao)
        params.put("token", tokenCartao)
        // remover is false, so the request asks the service to add the card and not to remove it.
        params.put("remover", false)

        networkRequester.params = params

        // Runs synchronously on the caller's coroutine thread and returns the parsed reply.
        return networkRequester.request()
    }

}
