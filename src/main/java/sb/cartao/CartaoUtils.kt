/*
 * Saves, removes and charges a customer's credit cards through the MaxiPago gateway and the app's
 * own card backend. To save a card, it sends the card as XML to the gateway's client host and
 * takes the token that comes back. It then posts the masked card and that token to the backend and
 * rebuilds the local Cartao table from the list the backend returns. Removing a card reverses
 * this: the backend and local table are updated first, then the gateway delete is sent. finalizar
 * chooses between asking for the CVV in a dialog, charging with full card data, or charging with a
 * stored token. Every network call runs in a GlobalScope coroutine after progressDialog.create(),
 * and its result is handed to a *Completion function through invokeOnCompletion.
 */
package sb.cartao

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sb.R
import sb.business.pedido.CarrinhoCompras
import sb.business.pedido.support.Financier
import sb.cartao.dataClasses.RemoverCartaoDataClass
import sb.core.online.criptografia.Criptografia
import sb.core.util.JSLProgressDialog
import sb.enums.BandeirasCartao
import sb.enums.CardProcessors
import sb.enums.CurrencyCodes
import sb.enums.MaxiPagoTransactionStatusResponse
import sb.interfaces.MaxipagoTransactionCallBack
import sb.model.AppContext
import sb.model.Cartao
import sb.model.Cliente
import sb.model.ListaCliente
import sb.utils.CardValidator
import sb.utils.CoroutineExceptionHandlers
import sb.utils.MaxiPagoNetworkRequester
import sb.utils.NetworkRequester
import sb.utils.Security
import sb.view.menu.MainActivityMenu

/**
 * finalizarTokenizado casts activity to MainActivityMenu, so the token path needs that activity;
 * carrinhoCompras.pedido supplies order number and freight for both charge paths.
 */
class CartaoUtils(internal val activity: Activity, internal val carrinhoCompras: CarrinhoCompras) {
    /**
     * hideCardNum gives the masked number that is both sent to the backend and used as the
     * Cartao.numero key in every local query here, so lookups only match if the same masking was
     * applied when the card was stored.
     */
    internal val cardValidator = CardValidator()
    /**
     * Brand carried from finalizar into the next backend call; empty means
     * salvarRemoverCartaoServidor derives it from the card number. No method here clears it, so a
     * value set once stays for later calls on this instance.
     */
    private var bandeira : String = ""
    /**
     * Built on first use; each flow calls create() before launching its coroutine.
     */
    internal val progressDialog: JSLProgressDialog by lazy {
        JSLProgressDialog(activity)
    }

    /**
     * Expects the data class to already hold card number, expiry, holder name and CVV; billing
     * fields are filled here, and onComplete is handed to salvarCartaoMaxipagoCompletion together
     * with the gateway response.
     */
    fun salvarCartaoMaxipago (salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, user: Cliente, onComplete: () -> Unit) {
        // Runs synchronously on the calling thread and throws there if Google Play services is
        // missing or needs repair, before any request is built.
        ProviderInstaller.installIfNeeded(activity)
        // Address data comes from the ListaCliente record of Cliente.getFirst(), not from the user
        // argument; user only supplies email, phone, country and gateway id.
        val cliente = ListaCliente.get("codigo = ?", Cliente.getFirst().codigo)
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "text/xml"

        // Strips spaces so "4111 1111 1111 1111" becomes "4111111111111111" for both the XML and
        // hideCardNum; the change stays in the caller's object.
        salvarCartaoClienteDataClass.numeroCartao = salvarCartaoClienteDataClass.numeroCartao.replace(" ", "")
        salvarCartaoClienteDataClass.cepCobranca = cliente.cep?:""
        salvarCartaoClienteDataClass.emailCobranca = user.email
        salvarCartaoClienteDataClass.enderecoCobranca1 = cliente.endereco?:""
        // Both address lines get the same endereco value, and null fields become "".
        salvarCartaoClienteDataClass.enderecoCobranca2 = cliente.endereco?:""
        salvarCartaoClienteDataClass.telefoneCobranca = user.telefone
        salvarCartaoClienteDataClass.cidadeCobranca = cliente.municipio?:""
        // A null country falls back to "BR".
        salvarCartaoClienteDataClass.paisCobranca = user.pais ?: "BR"
        salvarCartaoClienteDataClass.estadoCobranca = cliente.uf?:""
        salvarCartaoClienteDataClass.codigoCliente = user.maxiPagoId

        val maxiPagoNetworkRequester = MaxiPagoNetworkRequester()
        maxiPagoNetworkRequester.httpMethod = "POST"
        maxiPagoNetworkRequester.endpoint = ""
        maxiPagoNetworkRequester.host = Security.maxiPagoClientsProductionHost()
        maxiPagoNetworkRequester.headers = headers
        maxiPagoNetworkRequester.params = salvarCartaoClienteDataClass.asXMLString

        // Reassigned inside the coroutine and read by the completion after the job ends; if the
        // request throws first, the completion still sees this empty array.
        var response = JSONArray()
        progressDialog.create()
        // The completion lambda gets null on normal finish or the failure cause otherwise; only
        // JSONException is caught inside, other exceptions reach exceptionHandler and the
        // completion.
        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler) {
            try {
                response = maxiPagoNetworkRequester.request()
                // Token path is response[0]["api-response"]["result"]["token"]; any missing key
                // throws JSONException, so the backend is not called and the local list stays as
                // it was.
                val token = response.getJSONObject(0)
                        .getJSONObject("api-response")
                        .getJSONObject("result")
                        .getString("token")

                // remover = false tells the backend to store the card; this call blocks inside the
                // coroutine.
                val responseRetaguarda = salvarRemoverCartaoServidor(false, token, user, salvarCartaoClienteDataClass)
                // Replaces the whole local card table with the list the backend returned.
                atualizarListaCartao (responseRetaguarda)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }.invokeOnCompletion { salvarCartaoMaxipagoCompletion(this, salvarCartaoClienteDataClass, user, onComplete, response).invoke(it) }
    }

    /**
     * Order matters: the backend delete and local refresh run before the gateway delete, and the
     * gateway reply is not read. A null cartao.token makes the !! throw, ending the coroutine
     * before any request.
     */
    fun removerCartaoMaxiPago(cartao: Cartao, cliente: Cliente) {
        progressDialog.create()
       // Rebuilds the card fields from the stored Cartao so the backend receives the same holder,
       // expiry and brand data it holds.
       var cartaoDataClass = makeCartaoDataClass(cartao, cliente)
        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler) {
            val maxiPagoNetworkRequester = MaxiPagoNetworkRequester()
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "text/xml"
            // Built from the store id and key kept on the client, plus the client's gateway id and
            // the card token.
            val removerCartaoDataClass = RemoverCartaoDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
            removerCartaoDataClass.codigoCliente = cliente.maxiPagoId
            removerCartaoDataClass.token = cartao.token
            maxiPagoNetworkRequester.host = Security.maxiPagoClientsProductionHost()
            maxiPagoNetworkRequester.endpoint = ""
            maxiPagoNetworkRequester.headers = headers
            maxiPagoNetworkRequester.httpMethod = "POST"
            maxiPagoNetworkRequester.params = removerCartaoDataClass.asXMLString

            val response = salvarRemoverCartaoServidor(true, cartao.token!!, cliente, cartaoDataClass)
            atualizarListaCartao (response)
            // Result is discarded; it only matters if it throws, which reaches the completion as
            // the cause.
            maxiPagoNetworkRequester.request()

        }.invokeOnCompletion(removerCartaoMaxiPagoCompletion(this, cartao, cliente))
    }

    /**
     * Null client fields become ""; codigoCliente here is cliente.codigo, whereas the save path
     * sets the gateway id.
     */
    private fun makeCartaoDataClass(cartao: Cartao, cliente: Cliente) : SalvarCartaoClienteDataClass {
        val cartaoDataClass = SalvarCartaoClienteDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
        cartaoDataClass.anoVencimento = cartao.anoVenc
        cartaoDataClass.cepCobranca = cliente.cep ?: ""
        cartaoDataClass.cidadeCobranca = cliente.cidade ?: ""
        cartaoDataClass.codigoCliente = cliente.codigo
        cartaoDataClass.cvv = cartao.cvv
        cartaoDataClass.emailCobranca = cliente.email ?: ""
        cartaoDataClass.enderecoCobranca1 = cliente.endereco1 ?: ""
        cartaoDataClass.enderecoCobranca2 = cliente.endereco2 ?: ""
        cartaoDataClass.estadoCobranca = cliente.estado ?: ""
        cartaoDataClass.mesVencimento = cartao.mesVenc
        cartaoDataClass.nomePortadorCartao = cartao.nomePortador
        cartaoDataClass.numeroCartao = cartao.numero
        cartaoDataClass.paisCobranca = cliente.pais ?: ""
        cartaoDataClass.telefoneCobranca = cliente.telefone?: ""
        return cartaoDataClass
    }

    /**
     * Blocking call made from the coroutines above; callers treat the returned array as the
     * complete card list for atualizarListaCartao. remover chooses between storing and deleting
     * the card on the backend.
     */
    internal fun salvarRemoverCartaoServidor(remover : Boolean, tokenCartao: String, cliente: Cliente, salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass) : JSONArray {
        val networkRequester = NetworkRequester()
        val headers = HashMap<String, String>()
        val params = JSONObject()
        // Backend host comes from Security.productionHost("cartao").
        networkRequester.host =  Security.productionHost("cartao")
        // The requester is given this PEM certificate before any request is made.
        networkRequester.setCertificate("-----BEGIN CERTIFICATE-----\nMIIGZjCCBU6gAwIBAgIME//nE+vqwmw1WP0QMA0GCSqGSIb3DQEBCwUAMEwxCzAJ\nBgNVBAYTAkJFMRkwFwYDVQQKExBHbG9iYWxTaWduIG52LXNhMSIwIAYDVQQDExlB\nbHBoYVNTTCBDQSAtIFNIQTI1NiAtIEcyMB4XDTE5MDgwMjIxMDIwMloXDTIxMDcy\nOTIwNTIyNFowPjEhMB8GA1UECxMYRG9tYWluIENvbnRyb2wgVmFsaWRhdGVkMRkw\nFwYDVQQDDBAqLmd1YXJhbnkuY29tLmJyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\nMIIBCgKCAQEAuCxyZLblJOMLgnHq/uXU11Oj4t7wM7cK4uY0sYjoI6gPQcIE/CbJ\nvkU6cuZiQ0SyrauuL7cwkNSO/nqB1jB8dc0E/yXYQ3wOXdonxPGdu0KklzApWcaH\n5Woss36JVTOphdW/d++YS0h9aiuJXvKlnmBuMRu8E4Y7VGCM0iQMokkN5pZYmbdI\niKK+r4dpXiJEvLECGe4cEpIbBG96PmN3eNh3H55PMQEr2HSPW2FhTxc2J+cK2Ghj\ntCL2TnIg+YCbVrnt9SOCUJf+/Z06im+nufY9Q3aGL4ZXPu1mUEUc7QUGjmYH6qxN\nMdNkmei92PquaUaBqi72OTaLepkOe8Z6twIDAQABo4IDVDCCA1AwDgYDVR0PAQH/\nBAQDAgWgMIGJBggrBgEFBQcBAQR9MHswQgYIKwYBBQUHMAKGNmh0dHA6Ly9zZWN1\ncmUyLmFscGhhc3NsLmNvbS9jYWNlcnQvZ3NhbHBoYXNoYTJnMnIxLmNydDA1Bggr\nBgEFBQcwAYYpaHR0cDovL29jc3AyLmdsb2JhbHNpZ24uY29tL2dzYWxwaGFzaGEy\nZzIwVwYDVR0gBFAwTjBCBgorBgEEAaAyAQoKMDQwMgYIKwYBBQUHAgEWJmh0dHBz\nOi8vd3d3Lmdsb2JhbHNpZ24uY29tL3JlcG9zaXRvcnkvMAgGBmeBDAECATAJBgNV\nHRMEAjAAMD4GA1UdHwQ3MDUwM6AxoC+GLWh0dHA6Ly9jcmwyLmFscGhhc3NsLmNv\nbS9ncy9nc2FscGhhc2hhMmcyLmNybDArBgNVHREEJDAighAqLmd1YXJhbnkuY29t\nLmJygg5ndWFyYW55LmNvbS5icjAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUH\nAwIwHwYDVR0jBBgwFoAU9c3VPAhQ+WpPOreX2laD5mnSaPcwHQYDVR0OBBYEFD9i\n78jlg8BW6+FJ+n2pp3DtwU5UMIIBgAYKKwYBBAHWeQIEAgSCAXAEggFsAWoAdgBc\n3EOS/uarRUSxXprUVuYQN/vV+kfcoXOUsl7m9scOygAAAWxUI8CiAAAEAwBHMEUC\nIQD+1G4DEJ+d6Z3rFCgNPeF/ByMOep/skhFWjgPJkjhg8wIgMdo/CyVWMlFvmN+J\nJSzu21veyM4WuxrB7/QpCnYWziMAdwDuS723dc5guuFCaR+r4Z5mow9+X7By2IMA\nxHuJeqj9ywAAAWxUI8GoAAAEAwBIMEYCIQCPoIcKWX/D1lH9cVpLsJL/lZzVUiK9\ntdR5jYAsvLhYKQIhAI0F0otv/CiVLh9lFHCcECe6s86hC5/Og64B7/qc8Vl5AHcA\n7sCV7o1yZA+S48O5G8cSo2lqCXtLahoUOOZHssvtxfkAAAFsVCPBNQAABAMASDBG\nAiEAoeWURa+sz8CUc2BHHkNRSjC19RoODxhKc8g2qRqttFkCIQDYwe5RfZHBGeJm\nF10Z6hSlH7kmbt16qVa8UtGvc18WLjANBgkqhkiG9w0BAQsFAAOCAQEAeD/clTIz\nCUOZeLfnMTQ9svgMOlvWWFN/8UTw8oljA/fwzjkF8TZYXcqaUDTZxGpupeNGUi1+\nLdcbz+teJLmyLzyOcGHegN0pNp/o0alYC8yiu99U/RSgiZfpquBW8Pk0ClCtHq49\nw2tteXoSBMWOSvt4HvF0Sn47TlQv/K805DOwlGTaQnt/Zv0+iewD1/SEggGIt/8N\nb+QOptLJLyz35V0o6UB4WbB1kcA0ZUrN9+QkemSunVdZ1R2vNAnadFCB1oCOpzhc\nBFm9CNAzjIIKA7mdA62UuzpuIXvBglCmrPt5JYJfSJyOqQE3e8ozaa+Fs2fUWOww\ncWSg0pPjIHnOEg==\n-----END CERTIFICATE-----")
        networkRequester.endpoint = ""
        networkRequester.serializationType = NetworkRequester.SerializationType.JSON
        networkRequester.httpMethod = "POST"

       // Basic credential is a fixed user:password string Base64-encoded with NO_WRAP, so no line
       // break is appended to the header value.
       headers["Authorization"] = Base64.encodeToString("APP_USER:APP_PASSWORD".toByteArray(), Base64.NO_WRAP)
        networkRequester.headers = headers

        params.put("empresa_id", AppContext.getFirst().empresa_id)
        params.put("login", cliente.email)
        params.put("chave", cliente.codigo)
        params.put("idCliente", cliente.maxiPagoId)
        // Only the masked card number leaves the device on this call.
        params.put("cartao", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao))
        // Brand comes from the field set by finalizar when present, otherwise from the issuer
        // detected in the card number.
        if (bandeira.isEmpty()) {
            params.put("bandeira", cardValidator.getIssuer(salvarCartaoClienteDataClass.numeroCartao).bandeira)
        } else {
            params.put("bandeira",  bandeira)
        }
        params.put("anoVenc", salvarCartaoClienteDataClass.anoVencimento)
        params.put("mesVenc", salvarCartaoClienteDataClass.mesVencimento)
        params.put("portador",salvarCartaoClienteDataClass.nomePortadorCartao )
        params.put("cvv", salvarCartaoClienteDataClass.cvv)
        // Gateway token that the backend stores with the card and later returns in the card list.
        params.put("token", tokenCartao)
        params.put("remover", remover)
        networkRequester.params = params

        return networkRequester.request()

    }

    /**
     * Deletes every local card before inserting, so an empty array leaves the table empty (0..-1
     * is an empty range). A missing key throws JSONException partway, leaving only the cards saved
     * so far.
     */
    internal fun atualizarListaCartao (jsonCartoes : JSONArray) {
        Cartao.deleteAll()
        for (jsonIndex in 0..jsonCartoes.length() - 1) {
            val jsonCartao = jsonCartoes.getJSONObject(jsonIndex)
            val cartao = Cartao().apply {
                nomePortador = jsonCartao.getString("portador")
                mesVenc = jsonCartao.getString("mesVenc")
                anoVenc = jsonCartao.getString("anoVenc")
                bandeira = jsonCartao.getString("bandeira")
                cvv = jsonCartao.getString("cvv")
                token = jsonCartao.getString("token")
                numero = jsonCartao.getString("cartao")
                chaveCliente = jsonCartao.getString("chave")
                loginCliente = jsonCartao.getString("login")
            }
            cartao.save()
        }
    }

    /**
     * Exact, case-sensitive match of a brand name to BandeirasCartao; aliases such as
     * "MASTER"/"MASTERCARD" or "AMEX"/"AMERICAN EXPRESS" map together. "" and anything unlisted,
     * e.g. "visa", give NENHUM.
     */
    fun bandeira (bandeira: String) : BandeirasCartao {
        return when (bandeira) {
            "" -> {
                BandeirasCartao.NENHUM
            }
            "VISA" -> {
                BandeirasCartao.VISA
            }
            "MASTER" -> {
                BandeirasCartao.MASTERCARD
            }
            "MASTERCARD" -> {
                BandeirasCartao.MASTERCARD
            }
            "MAESTRO" -> {
                BandeirasCartao.MAESTRO
            }
            "HIPER" -> {
                BandeirasCartao.HIPERCARD
            }
            "HIPERCARD" -> {
                BandeirasCartao.HIPERCARD
            }
            "ELECTRON" -> {
                BandeirasCartao.ELECTRON
            }
            "VISA ELECTRON" -> {
                BandeirasCartao.ELECTRON
            }
            "DISCOVER" -> {
                BandeirasCartao.DISCOVER
            }
            "AMEX" -> {
                BandeirasCartao.AMERICAN
            }
            "AMERICAN EXPRESS" -> {
                BandeirasCartao.AMERICAN
            }
            "JCB" -> {
                BandeirasCartao.JCB
            }
            "DINERS" -> {
                BandeirasCartao.DD
            }
            "DINERS CLUB" -> {
                BandeirasCartao.DD
            }
            "ELO" -> {
                BandeirasCartao.ELO
            }
            else -> BandeirasCartao.NENHUM
        }
    }

    /**
     * Collects the CVV before paying; the confirm listener receives the shared salvarCVV flag, the
     * dialog and the payment arguments to continue the charge.
     */
    private fun showDialogCvv(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente, totalPedido: Double, maxipagoTranzaction: MaxipagoTransactionCallBack  ) {

        val dialog = Dialog(activity, R.style.MaterialDialog)
        val contentView = View.inflate(activity, R.layout.dialog_informar_cvv, null)
        val btnSalvar = contentView.findViewById<Button>(R.id.btn_salvar)
        val btnCancel  = contentView.findViewById<Button>(R.id.btn_cancel)
        val btnSalvarCvv  = contentView.findViewById<CheckBox>(sb.dag.R.id.salvar_cvv_checkbox)
        val btnShowTip  = contentView.findViewById<ImageButton>(sb.dag.R.id.show_cvv_tooltip)
      val tooltipContainer = contentView.findViewById<LinearLayout>(sb.dag.R.id.tooltip_container)
        val cartaoCVV = contentView.findViewById<TextInputEditText>(sb.dag.R.id.cvv_cartao)
        val cartaoCvvInputLayout = contentView.findViewById<TextInputLayout>(sb.dag.R.id.textInputLayoutCvv)
        // The no-arg Handler binds to the current thread's Looper, so this must run on a thread
        // with one, such as the main thread.
        val handler = Handler()
       // Mutable box shared with the checkbox listener and the confirm listener, which read the
       // current choice at click time.
       val salvarCVV = Ref.BooleanRef().apply { element = true }
        // When the masked number is not saved for this client, the save-CVV option is hidden and
        // forced off, since there is no stored card to attach it to.
        if ( Cartao.get("numero = ? and chaveCliente = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao), cliente.codigo ) == null) {
            btnSalvarCvv.visibility = View.GONE
           salvarCVV.element = false
        }

        // Shows the tooltip for 5000 ms; each tap posts another delayed hide.
        btnShowTip.setOnClickListener{
            tooltipContainer.visibility = View.VISIBLE
            handler.postDelayed({
                tooltipContainer.visibility = View.GONE
            }, 5000)


        }
        // Confirm keeps the typed CVV encrypted; with "save CVV" ticked it is stored with the saved card first.
        btnSalvar.setOnClickListener(CvvConfirmClickListener(this, cartaoCVV, cartaoCvvInputLayout, salvarCartaoClienteDataClass,
                salvarCVV, cliente, totalPedido, maxipagoTranzaction, dialog))

        // Keeps salvarCVV in step with the checkbox.
        btnSalvarCvv.setOnCheckedChangeListener(SalvarCvvCheckedListener(salvarCVV))

        btnCancel.setOnClickListener{
            dialog.dismiss()
        }

        // requestFeature must come before setContentView, otherwise Android throws.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)

        dialog.show()
    }

    /**
     * Routes the payment: an empty number shows an error. An unsaved card either asks for the CVV
     * or charges with full data. A saved card asks for the CVV only when neither a stored nor a
     * typed CVV exists, else it charges by token.
     */
    fun finalizar(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente, totalPedido: Double, maxipagoTranzaction: MaxipagoTransactionCallBack) {

        ProviderInstaller.installIfNeeded(activity)
        if (salvarCartaoClienteDataClass.numeroCartao == "") {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.nenhum_cartão_selecionado)
                    .setTitle(R.string.error_generic_title)
                    .setNeutralButton(R.string.ok, null)
                    .create()
                    .show()
        } else {
            // Matches by masked number and this client's code; the branch below looks the card up
            // again using Cliente.getFirst().codigo instead.
            if (Cartao.get("numero = ? and chaveCliente = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao), cliente.codigo ) == null) {
                // Cartao nao está cadastrado neste cliente
                if (salvarCartaoClienteDataClass.cvv == "") {
                    showDialogCvv(salvarCartaoClienteDataClass, cliente, totalPedido, maxipagoTranzaction)
                } else {
                    // Cartao ainda nao cadastrado nos servidores
                    finalizarSemToken(salvarCartaoClienteDataClass, cliente, totalPedido, maxipagoTranzaction)
                }
            } else {
                val cartao = Cartao.get("numero = ? and chaveCliente = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao), Cliente.getFirst().codigo )
                // Cartão já cadastrado sem CVV salvo nem informado: pede o CVV
                if (cartao.cvv == "" && salvarCartaoClienteDataClass.cvv == "") {
                    // Lookup by masked number only; a null bandeira makes the !! throw before the
                    // dialog opens.
                    val salvarCartaoPlaceHolder = Cartao.get("numero = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao))
                    // Kept so the backend call after the CVV dialog sends the stored brand.
                    bandeira = salvarCartaoPlaceHolder.bandeira!!
                    showDialogCvv(salvarCartaoClienteDataClass, cliente, totalPedido, maxipagoTranzaction)
                } else {
                    // Usar a solucao tokenizada
                    finalizarTokenizado(salvarCartaoClienteDataClass, cliente, totalPedido, maxipagoTranzaction)
                }
            }
        }
    }

    /**
     * Charges with full card data; the CVV field holds an encrypted value, so it is decrypted only
     * when building the request.
     */
    internal fun finalizarSemToken(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente, totalPedido: Double, maxipagoTranzaction: MaxipagoTransactionCallBack ) {
        val requester = MaxiPagoNetworkRequester()
        val vendaDireta = AutorizacaoDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "text/xml"

        vendaDireta.numOrcamento = carrinhoCompras.pedido.num_orcamento
        // Total is rounded to two decimals by Financier.round2d before sending.
        vendaDireta.totalPedido = Financier.round2d(totalPedido)
        vendaDireta.versao = "3.1.1.15"
        vendaDireta.processador = CardProcessors.REDE.processorId
        vendaDireta.tipoParcelamento = "Y"
        vendaDireta.numCartao = salvarCartaoClienteDataClass.numeroCartao
        // Masked number and installment count live in the shared DadosPagamento object, so
        // quantidadeParcelas must be set before this call.
        DadosPagamento.cartao = cardValidator.hideCardNum (salvarCartaoClienteDataClass.numeroCartao)
        vendaDireta.parcelas = DadosPagamento.quantidadeParcelas
        vendaDireta.mesVencimento = salvarCartaoClienteDataClass.mesVencimento
        vendaDireta.anoVencimento = salvarCartaoClienteDataClass.anoVencimento
        vendaDireta.cvv = Criptografia.descriptografar(salvarCartaoClienteDataClass.cvv)
        vendaDireta.frete = carrinhoCompras.pedido.valor_frete
        vendaDireta.checarFraude = "Y"
        vendaDireta.moeda = CurrencyCodes.BRL.currencyCode

        requester.host = Security.maxiPagoProductionHost()
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = vendaDireta.asXMLString
        requester.headers = headers

        var response = JSONArray()
        progressDialog.create()
        // Same pattern as saving: response is reassigned in the coroutine and read by
        // finalizarSemTokenCompletion, which receives an empty array if the request throws.
        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler) {
           response = requester.request()
        }.invokeOnCompletion { finalizarSemTokenCompletion(this, response, totalPedido, maxipagoTranzaction, salvarCartaoClienteDataClass, cliente).invoke(it) }
    }
    

    /**
     * Charges a saved card by its gateway token. The order number here is pedido.codigo, while
     * finalizarSemToken sends pedido.num_orcamento.
     */
    internal fun finalizarTokenizado (salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass, cliente: Cliente, totalPedido: Double, maxipagoTranzaction: MaxipagoTransactionCallBack ) {
        val requester = MaxiPagoNetworkRequester()
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "text/xml"
        requester.headers = headers
        val autorizacaoTokenizadaDataClass = AutorizacaoTokenizadaDataClass(cliente.idLojaMaxiPago, cliente.idTokenMaxiPago)
        autorizacaoTokenizadaDataClass.totalPedido = Financier.round2d(totalPedido)
        // Local card matched by masked number and first client's code; its token replaces the card
        // number in the request.
        val cartaoEscolhido = Cartao.get("numero = ? and chaveCliente = ? ", cardValidator.hideCardNum (salvarCartaoClienteDataClass.numeroCartao), Cliente.getFirst().codigo )
        autorizacaoTokenizadaDataClass.token = cartaoEscolhido.token
        DadosPagamento.cartao = cardValidator.hideCardNum (salvarCartaoClienteDataClass.numeroCartao)
        // Throws ClassCastException when the activity is not a MainActivityMenu.
        autorizacaoTokenizadaDataClass.codigoCliente = (activity as MainActivityMenu).loggedUser.maxiPagoId
        autorizacaoTokenizadaDataClass.moeda = CurrencyCodes.BRL.currencyCode
        autorizacaoTokenizadaDataClass.versao = "3.1.1.15"
        autorizacaoTokenizadaDataClass.numOrcamento = carrinhoCompras.pedido.codigo
        autorizacaoTokenizadaDataClass.processador = CardProcessors.REDE.processorId
        autorizacaoTokenizadaDataClass.frete = carrinhoCompras.pedido.valor_frete

        // A CVV typed in the dialog takes precedence over the stored one; both are decrypted
        // before being sent.
        if (salvarCartaoClienteDataClass.cvv != "") {
          
            autorizacaoTokenizadaDataClass.cvv = Criptografia.descriptografar(salvarCartaoClienteDataClass.cvv)

        } else {
            // Fallback lookup uses the masked number only, without the client code.
            val cartaoCvv = Cartao.get("numero = ?", cardValidator.hideCardNum(salvarCartaoClienteDataClass.numeroCartao))
            autorizacaoTokenizadaDataClass.cvv = Criptografia.descriptografar(cartaoCvv.cvv)
        }


        autorizacaoTokenizadaDataClass.parcelas = DadosPagamento.quantidadeParcelas

        requester.host = Security.maxiPagoProductionHost()
        requester.endpoint = ""
        requester.httpMethod = "POST"
        requester.params = autorizacaoTokenizadaDataClass.asXMLString

        var response = JSONArray()
        progressDialog.create()
        GlobalScope.launch(CoroutineExceptionHandlers.exceptionHandler) {
            response = requester.request()
        }.invokeOnCompletion { finalizarTokenizadoCompletion(this, autorizacaoTokenizadaDataClass, response, totalPedido, maxipagoTranzaction, salvarCartaoClienteDataClass, cliente).invoke(it) }
    }



    /**
     * Maps a gateway status code to a user message; both denial codes share one text, and any
     * unlisted code returns "", which callers must treat as no message.
     */
    internal fun getMaxiPagoCompletionMessage(responseCode: Int): String {
        return when(responseCode) {
            MaxiPagoTransactionStatusResponse.APPROVED.statusCode -> {
                activity.getString(R.string.maxipago_transacao_aprovada)
            }
            MaxiPagoTransactionStatusResponse.DENIED.statusCode -> {
                activity.getString(R.string.maxipago_erro_negado)
            }
            MaxiPagoTransactionStatusResponse.DENIED_FRAUD_OR_DUPLICATED.statusCode -> {
                activity.getString(R.string.maxipago_erro_negado)
            }
            MaxiPagoTransactionStatusResponse.ANALYSIS.statusCode -> {
                activity.getString(R.string.maxipago_erro_analise)
            }
            MaxiPagoTransactionStatusResponse.PARAM_ERROR.statusCode -> {
                activity.getString(R.string.maxipago_erro_parametros_incorretos)
            }
            MaxiPagoTransactionStatusResponse.INTERNAL_ERROR.statusCode -> {
                activity.getString(R.string.maxipago_erro_interno)
            }
            else -> {
                ""
            }
        }
    }
}
