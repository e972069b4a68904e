/*
 * Shows a modal form where the logged-in customer enters a new card's number, holder name, CVV and
 * expiry, then hands the collected data to an AddCardCallBack. onCreate fills the expiry spinners
 * and wires the number field's mask and live validation. If the customer has no maxiPagoId,
 * onCreate also starts a MaxPago request with this dialog as the CadastroClienteCallBack, so
 * onSuccess can store the returned id. The add button runs its checks in a fixed order and then
 * calls finalizarAddCartao, which also requires formIsValid as last set by the text watcher.
 * salvarCartao, salvarCVV and cancelado are public so the caller can read the user's choices after
 * dismissal.
 */
package sb.cartao

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.CompoundButton
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputLayout

import java.util.Calendar

import org.json.JSONArray

import sb.R
import sb.business.DateHelper
import sb.core.foundation.SBApplication
import sb.core.online.criptografia.Criptografia
import sb.custom.JSLAuthHandler
import sb.interfaces.AddCardCallBack
import sb.interfaces.CadastroClienteCallBack
import sb.model.Cliente
import sb.model.ListaCliente
import sb.utils.CardValidator
import sb.utils.CreditCardMask

/**
 * The caller's SalvarCartaoClienteDataClass is filled in place and passed back through
 * addCardCallBack. When addCardCallBack is null, a valid submit only closes the dialog.
 */
class NovoCartaoDialog(
        val activity: Activity,
        var salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass,
        private val addCardCallBack: AddCardCallBack?
) : Dialog(activity), CadastroClienteCallBack {

    private val authHandler: JSLAuthHandler = SBApplication.getIocContainer().get<JSLAuthHandler>("authHandler")
    /**
     * The non-null cast throws if there is no logged user or the session has no "cliente" entry,
     * so this dialog can only be built for a logged-in session.
     */
    private val usuario: Cliente = authHandler.loggedUser?.session?.get("cliente") as Cliente

    private val cardValidator = CardValidator()
    /**
     * The number field allows 16 characters while editing and 20 while the masked text with spaces
     * is shown; addCardMask switches between the two limits.
     */
    private val creditCardDefaultDigits = 16
    private val creditCardMaxDigits = 20

    /**
     * Rewritten by validNumCartao on every change to the number field; finalizarAddCartao does
     * nothing while it is false.
     */
    private var formIsValid = false
    private val dateHelper = DateHelper()
    private lateinit var mesesAdapter: ArrayAdapter<String>
    private lateinit var anosAdapter: ArrayAdapter<String>
    var salvarCartao = true
    var salvarCVV = true
    /**
     * Starts true and is cleared only in finalizarAddCartao, so any other way the dialog closes
     * leaves it true.
     */
    var cancelado = true

    // The views of novo_cartao_dialog_layout, looked up once after setContentView.
    private val num_cartao_input by lazy { findViewById<EditText>(R.id.num_cartao_input)!! }
    private val nome_cartao by lazy { findViewById<EditText>(R.id.nome_cartao)!! }
    private val cvv_cartao by lazy { findViewById<EditText>(R.id.cvv_cartao)!! }
    private val numCartaoInputLayout by lazy { findViewById<TextInputLayout>(R.id.textInputLayout16)!! }
    private val nomeCartaoInputLayout by lazy { findViewById<TextInputLayout>(R.id.textInputLayout21)!! }
    private val textInputLayoutCvv by lazy { findViewById<TextInputLayout>(R.id.textInputLayoutCvv)!! }
    private val cartao_mes_venc by lazy { findViewById<Spinner>(R.id.cartao_mes_venc)!! }
    private val cartao_ano_venc by lazy { findViewById<Spinner>(R.id.cartao_ano_venc)!! }
    private val cartao_mes_venc_label by lazy { findViewById<TextView>(R.id.cartao_mes_venc_label)!! }
    private val cartao_ano_venc_label by lazy { findViewById<TextView>(R.id.cartao_ano_venc_label)!! }
    private val salvar_cartao_checkbox by lazy { findViewById<CompoundButton>(R.id.salvar_cartao_checkbox)!! }
    private val salvar_cvv_checkbox by lazy { findViewById<CompoundButton>(R.id.salvar_cvv_checkbox)!! }
    private val show_cvv_tooltip by lazy { findViewById<View>(R.id.show_cvv_tooltip)!! }
    private val add_cartao by lazy { findViewById<View>(R.id.add_cartao)!! }
    private val btn_cancelar by lazy { findViewById<View>(R.id.btn_cancelar)!! }
    private val bandeira_cartao by lazy { findViewById<ImageView>(R.id.bandeira_cartao)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, because requestWindowFeature has to be called before
        // content is added to the window.
        configDialog()
        setContentView(R.layout.novo_cartao_dialog_layout)

        /** MAX PAGO **/
        if (usuario.maxiPagoId == null || usuario.maxiPagoId == "") {
            // The reply arrives later in onSuccess or onFailure; the form is usable meanwhile.
            val maxpago = MaxPago(activity, ListaCliente.get("codigo = ?", Cliente.getFirst().codigo), usuario, this)
            maxpago.makeRequest()
        }

        //Setando um listener para mudar a bandeira do cartao
        num_cartao_input.addTextChangedListener(addCardValidation())

        //Iniciando o formato de numero do cartao
        addCardMask()

        //Montando os adapters para o spinner de mes e ano de vencimento do cartao
        mesesAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        anosAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        val currentYear = dateHelper.getCurrentYear()

        //Adicionando os meses
        for (i in 1..12) {
            // Zero-padded, so month 3 becomes "03", which keeps the yyyyMM string built on submit
            // at six digits.
            mesesAdapter.add(if(i < 10) "0$i" else i.toString())
        }

        //Adicionando os anos
        for (i in currentYear.toInt()..(currentYear.toInt()+20)) {
            anosAdapter.add(i.toString())
        }
        cartao_mes_venc.adapter = mesesAdapter
        cartao_ano_venc.adapter = anosAdapter

        //Configurando o botao para abrir o tooltip com a localizacao do CVV
        val handler = Handler()
        show_cvv_tooltip.setOnClickListener(object: View.OnClickListener{
            private val cvvTooltip = CvvTooltip(this@NovoCartaoDialog)
            // Tracks whether the tooltip is showing, so a second click closes it instead of
            // opening it again.
            private var cvvTooltipAberto = false

            override fun onClick(v: View?) {
                if (!cvvTooltipAberto) {
                    cvvTooltip.showTooltip(v, Gravity.BOTTOM or Gravity.END)
                    cvvTooltipAberto = true

                    // Auto-hides after 3500 ms and resets the flag, so the next click opens the
                    // tooltip again.
                    handler.postDelayed({
                        cvvTooltip.hideTooltip()
                        cvvTooltipAberto = false
                    }, 3500)
                } else {
                    cvvTooltip.hideTooltip()
                    cvvTooltipAberto = false
                }
            }
        })

        add_cartao.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                //Validando o numero do cartao
                if(num_cartao_input.text!!.length == 0 || !cardValidator.check(num_cartao_input.text.toString())) {
                    numCartaoInputLayout.isErrorEnabled = true
                    numCartaoInputLayout.error = "Cart\u00e3o invalido"
                    return
                }

                //Validando o Nome do titular do cartao
                if(nome_cartao.text!!.length == 0) {
                    nomeCartaoInputLayout.isErrorEnabled = true
                    nomeCartaoInputLayout.error = "Informe o nome como impresso no cart\u00e3o"
                    numCartaoInputLayout.isErrorEnabled = false
                    return
                }

                //Validando o CVV - verificando apenas o tamanho, maior que 0 e menor que 3
                if (cvv_cartao.text.toString().length > 0 && cvv_cartao.text.toString().length < 3) {
                    textInputLayoutCvv.isErrorEnabled = true
                    textInputLayoutCvv.error = "CVV inv\u00e1lido"
                    nomeCartaoInputLayout.isErrorEnabled = false
                    numCartaoInputLayout.isErrorEnabled = false
                    return
                }

                //Pegando a data atual para validacao
                val month = DateFormat.format("MM", Calendar.getInstance().getTime()) as String
                val year = DateFormat.format("yyyy", Calendar.getInstance().getTime()) as String
                // The current year and month form a yyyyMM string, so comparing the values as
                // integers orders them by year first and then by month.
                val today = year + month

                //Populando a string de vencimento, para comparar a data
                val strVencCartao = "${anosAdapter.getItem(cartao_ano_venc.selectedItemPosition) as String}${mesesAdapter.getItem(cartao_mes_venc.selectedItemPosition)}"

                //Retirando os erros e comparando a data de venciento, para saber se o cartao é valido
                nomeCartaoInputLayout.isErrorEnabled = false
                numCartaoInputLayout.isErrorEnabled = false
                textInputLayoutCvv.isErrorEnabled = false
                // Only a strictly later month passes. A card whose expiry equals the current month
                // gives equal integers and goes to the else branch.
                if (strVencCartao.toInt() > today.toInt()) {
                    cartao_mes_venc_label.setTextColor(ContextCompat.getColor(activity, R.color.androidTextColor))
                    cartao_ano_venc_label.setTextColor(ContextCompat.getColor(activity, R.color.androidTextColor))
                    // finalizarAddCartao still checks formIsValid, so a number that became invalid
                    // after the last check does not get through.
                    finalizarAddCartao()
                }
                else {
                    // Only the two labels turn red; no message is shown and the dialog stays open.
                    cartao_mes_venc_label.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_red_light))
                    cartao_ano_venc_label.setTextColor(ContextCompat.getColor(activity, android.R.color.holo_red_light))
                }
            }
        })

        salvar_cartao_checkbox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                salvarCartao = isChecked
            }
        })

        salvar_cvv_checkbox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                salvarCVV = isChecked
            }
        })

        btn_cancelar.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                cancelado = true
                dismiss()
            }
        })
    }

    /**
     * setCancelable(false) blocks closing by back press or outside touch. The cancel button and a
     * successful submit are then the only ways this code closes the dialog.
     */
    private fun configDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setCancelable(false)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.setGravity(Gravity.CENTER)
    }

    /**
     * Must be called after onCreate, because the lazy view lookup before setContentView finds
     * nothing and the !! throws. salvarCartao keeps its value and is still passed to the callback.
     */
    fun hideCheckBoxSaveCard() {
        salvar_cartao_checkbox.visibility = View.GONE
    }

    /**
     * When focus is lost and the text has no space yet, the limit is raised to 20 before setText.
     * Otherwise the 16-character LengthFilter would cut the longer masked text. On focus gain the
     * limit drops to 16, but text that is already longer is kept.
     */
    private fun addCardMask() {
        num_cartao_input.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    val creditCard = v as EditText
                    val newText: String

                    if (!hasFocus && !creditCard.text.contains(" ")) {
                        creditCard.filters = arrayOf(InputFilter.LengthFilter(creditCardMaxDigits))
                        newText = CreditCardMask.putMask(creditCard.text.toString())
                        creditCard.setText(newText)
                    } else {
                        creditCard.filters = arrayOf(InputFilter.LengthFilter(creditCardDefaultDigits))
                    }

                    // Skipped for empty text, where lastIndex is -1. Otherwise the cursor lands
                    // before the last character.
                    if (creditCard.text.lastIndex != -1) {
                        creditCard.setSelection(creditCard.text.lastIndex)
                    }
                }
    }

    private fun addCardValidation(): TextWatcher {
        return object : TextWatcher {
            /**
             * Holds the text length just before each edit, so onTextChanged can tell a deletion
             * from an insertion.
             */
            var oldCreditCardDimen = 0

            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                oldCreditCardDimen = p0!!.length
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // validNumCartao runs on every change, including the setText calls made by the
                // mask and by this watcher.
                num_cartao_input.error = validNumCartao(p0.toString())

                val bandeira = cardValidator.getIssuer(p0.toString())
                bandeira_cartao.setImageResource(cardValidator.getBandeiraIcone(bandeira))

                // On a deletion the spaces are stripped. For example, deleting one character from
                // 19-character masked text leaves 18, which is below 20, so 15 bare digits remain.
                // The nested setText re-enters this watcher and stops once the length no longer
                // shrinks.
                if (p0!!.length < oldCreditCardDimen) {
                    if (p0.length < creditCardMaxDigits) {
                        num_cartao_input.setText(num_cartao_input.text.toString().replace(" ", ""))

                        if (num_cartao_input.text?.length != -1) {
                            num_cartao_input.setSelection(num_cartao_input.text!!.length)
                        }
                    }
                }
            }
        }
    }

    /**
     * Metodo utilizado para validar o numero do cartao digitado
     */
    private fun validNumCartao(numCartao: String): String? {
        // Returning null lets the caller clear the field's error by assigning the result; the
        // validity flag is set as a side effect.
        var errorMessage: String? = null
        if (cardValidator.check(numCartao))
            this.formIsValid = true
        else {
            this.formIsValid = false
            errorMessage = activity.getString(R.string.dadoscartaodialog_num_cartao_invalido)
        }

        return errorMessage
    }

    /**
     * Metodo utilizado para finalizar a transacao
     * para adicionar um novo cartao do cliente
     */
    private fun finalizarAddCartao() {
        //Agrupa as informacoes do cartao e as entrega ao callback
        if (this.formIsValid) {
            // The number is stored as displayed, so it may include spaces inserted by
            // CreditCardMask.
            salvarCartaoClienteDataClass.numeroCartao = num_cartao_input.text.toString()
            // The spinners always have a selection from their adapters, so the "" fallback only
            // covers a null item.
            salvarCartaoClienteDataClass.anoVencimento = anosAdapter.getItem(cartao_ano_venc.selectedItemPosition) ?: ""
            salvarCartaoClienteDataClass.mesVencimento = mesesAdapter.getItem(cartao_mes_venc.selectedItemPosition) ?: ""
            salvarCartaoClienteDataClass.nomePortadorCartao = nome_cartao.text.toString()

            // The CVV is stored only when the user chose to save it and typed one, and it is
            // stored encrypted. Otherwise the cvv the caller put in the data class is left
            // untouched.
            if (salvarCVV && cvv_cartao.text!!.length > 0) {
                salvarCartaoClienteDataClass.cvv = Criptografia.encriptografar(cvv_cartao.text.toString())
            }

            // The callback runs before dismiss, so the caller receives the data while the dialog
            // is still showing.
            addCardCallBack?.addCardSuccess(salvarCartaoClienteDataClass, salvarCartao)
            cancelado = false
            dismiss()
        }
    }

    override fun onSuccess(response: JSONArray?) {
        // Reads response[0]."api-response"."result"."customerId". The ?. only guards a null
        // response; a missing key makes getJSONObject or getString throw JSONException.
        val maxiPagoId = response
                ?.getJSONObject(0)
                ?.getJSONObject("api-response")
                ?.getJSONObject("result")
                ?.getString("customerId")
        usuario.maxiPagoId = maxiPagoId
        // Saving the id means the next dialog opened for this customer skips the MaxPago request.
        usuario.save()
    }

    override fun onFailure() {
        // maxiPagoId stays empty, so the request is repeated the next time this dialog is created.
        Toast.makeText(activity, "Ocorreu um Erro", Toast.LENGTH_SHORT).show()
    }

}
