/*
 * Shows a registration dialog that cannot be cancelled from outside, where the user types a CNPJ.
 * A valid CNPJ triggers a coroutine that builds a JSON payload from the stored Cliente and
 * AppContext, encrypts it and sends it as "novousuario". On success the saved client list is
 * replaced. The completion handler then moves to the UI thread and shows either an error alert,
 * the server's "info" text, or a yes/no question whose answer enviarResposta sends to the server
 * with its own progress dialog. The coroutine and its completion handler share the local variable
 * response.
 */
package sb.view.dialogs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar

import java.util.InputMismatchException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import sb.R
import sb.core.data.DataNode
import sb.core.foundation.SBApplication
import sb.core.online.criptografia.Criptografia
import sb.core.util.JSLProgressDialog
import sb.core.view.util.ViewUtils
import sb.custom.JSLAuthHandler
import sb.custom.JSLEntityLoader
import sb.custom.JSLEntityPersister
import sb.model.AppContext
import sb.model.Cliente
import sb.model.ListaCliente
import sb.utils.Confirm

/**
 * Wraps the given Activity, which is used to inflate views, read system services, post work to the
 * UI thread and anchor alerts and snackbars.
 */
class DialogNovoCliente(
    val activity: Activity
) {

    /**
     * Each call inflates and shows a new dialog. No state is kept between calls.
     */
    fun create() {
        // Written inside the coroutine and read in invokeOnCompletion, which runs after the body
        // finishes. It stays null if invokeJSL throws.
        var response : DataNode? = null
        val cadastroDialog = Dialog(activity, R.style.MaterialDialog)
        // The back button and touches outside do not close the dialog; only the buttons and the
        // response handling below call dismiss.
        cadastroDialog.setCancelable(false)
        val telephonyManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Read once when the dialog is created. The same instance supplies the payload fields and
        // the enviarResposta arguments.
        val cliente = Cliente.getFirst()
        val contentview = View.inflate(activity, R.layout.dialog_cadastro, null)
        val edtCNPJ = contentview.findViewById<EditText>(R.id.edtCadastroCNPJ)

        val salvar = contentview.findViewById<Button>(R.id.btn_salvar)
        salvar.setOnClickListener(object : View.OnClickListener {

            override fun onClick(it: View?) {
                // Validation runs before any network work. isCNPJ strips punctuation itself, so
                // formatted input like "11.222.333/0001-81" is accepted.
                if (!isCNPJ(edtCNPJ.text.toString())) {
                    Toast.makeText(activity, "Campo CNJP inválido!", Toast.LENGTH_SHORT).show()
                    return
                }

                // No dispatcher is given, so the body runs on Dispatchers.Default and not on the
                // main thread.
                GlobalScope.launch {
                    val dadosCadastro = JSONObject()
                    dadosCadastro.put("empresa_id", AppContext.getFirst().empresa_id)
                    dadosCadastro.put("cpf_cnpj", removeCaracteresEspeciais(edtCNPJ.text.toString()))
                    dadosCadastro.put("cpf_usuario", cliente.cpf_cliente)
                    dadosCadastro.put("email", cliente.email)
                    dadosCadastro.put("senha", "")
                    // Produces one string, brand and model joined by a single space.
                    dadosCadastro.put("aparelho", Build.BRAND + " " + Build.MODEL)
                    // Without READ_PHONE_STATE, or on Android 10 and later, an empty "idaparelho"
                    // is sent. Only that field depends on the permission; "so" and "token" are set
                    // the same way in both branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_PHONE_STATE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        dadosCadastro.put("idaparelho", "")
                        dadosCadastro.put("so", "Android SDK " + Build.VERSION.SDK_INT)
                        dadosCadastro.put("token", AppContext.getFirst().firebaseTokenAtual)
                    } else {
                        dadosCadastro.put("idaparelho", telephonyManager.deviceId)
                        dadosCadastro.put("so", "Android SDK " + Build.VERSION.SDK_INT)
                        dadosCadastro.put("token", AppContext.getFirst().firebaseTokenAtual)
                    }
                    dadosCadastro.put("nome", cliente.nome)
                    dadosCadastro.put("telefone", cliente.telefone)
                    dadosCadastro.put("adicionar", true)

                    // The whole payload is serialized, encrypted and sent as one string. Any
                    // exception here or in the next lines ends the job with a non-null cause,
                    // which the completion handler reports as a connection failure.
                    response = JSLEntityLoader.invokeJSL("novousuario", Criptografia.encriptografar(dadosCadastro.toString()))
                    // If "status" is missing, the !! throws, and this also ends in the failure
                    // alert.
                    if (response?.getAttr("status")!!.bool()) {
                        // The local list is cleared only when the server reports success, and is
                        // then rebuilt from every nested node under "cliente".
                        ListaCliente.deleteAll()
                        for (dNodeCliente in response!!.getAttr("cliente").nestedNodes) {
                            JSLAuthHandler.salvarListaCliente(dNodeCliente)
                        }
                    }
                }.invokeOnCompletion {
                    // The completion handler can run on a background thread, so all dialog and
                    // alert calls are posted to the UI thread.
                    activity.runOnUiThread {
                        // it is the exception that ended the coroutine, or null if it finished
                        // normally.
                        if (it != null) {
                            cadastroDialog.dismiss()
                            ViewUtils.alert(
                                activity,
                                "Falha na conecxão \n Certifique-se que o dispositivo está conectado à internet e se as configurações estão corretas."
                            )
                        } else {
                            // This runs even when status was false, and an absent "pergunta" is
                            // taken as false.
                            if (response?.getAttr("pergunta")?.bool() == true) {
                                cadastroDialog.dismiss()
                                // The two listeners differ only in the snackbar text and the
                                // Boolean passed on. Both re-read the CNPJ from the field and
                                // strip it before sending.
                                Confirm.create(
                                    activity,
                                    R.string.deseja_se_tornar_cliente_jslaimam,
                                    DialogInterface.OnClickListener { di, clique ->
                                        Snackbar.make(
                                            activity.findViewById(R.id.flContent),
                                            R.string.entraremos_em_contato,
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                        enviarResposta(
                                            true,
                                            removeCaracteresEspeciais(edtCNPJ.text.toString()),
                                            cliente
                                        )
                                    },
                                    DialogInterface.OnClickListener { di, clique ->
                                        Snackbar.make(
                                            activity.findViewById(R.id.flContent),
                                            R.string.obrigado,
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                        enviarResposta(
                                            false,
                                            removeCaracteresEspeciais(edtCNPJ.text.toString()),
                                            cliente
                                        )
                                    }
                                )
                            } else {
                                // Shows the server's "info" text, which is null when the attribute
                                // is absent.
                                ViewUtils.alert(activity, response?.getAttr("info")?.str())
                                cadastroDialog.dismiss()
                            }
                        }
                    }
                }
            }

        })
        val cancelar = contentview.findViewById<Button>(R.id.btn_cancel)
        cancelar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Closes the dialog without sending anything.
                cadastroDialog.dismiss()
            }

        })
        cadastroDialog.setContentView(contentview)
        cadastroDialog.show()
    }

    /**
     * Packs the answer into a Bundle and shows a progress dialog. It then calls verificarCNPJ on
     * the persister fetched from the IoC container under "entityPersister". The result is alerted
     * only when the call did not throw and returned an "info" string. Otherwise only the progress
     * dialog is dismissed.
     */
    private fun enviarResposta(resposta: Boolean?, cnpj: String, cliente: Cliente) {
        val args = Bundle()
        // Both callers pass a literal true or false, so the !! never sees null here.
        args.putBoolean("resposta", resposta!!)
        args.putString("email", cliente.email)
        args.putString("cpf", cliente.cpf_cliente)
        args.putString("cnpj", cnpj)

        var response: DataNode? = null
        val progressDialog = JSLProgressDialog(activity)
        progressDialog.create()

        GlobalScope.launch {
            response = (SBApplication.getIocContainer().get("entityPersister") as JSLEntityPersister).verificarCNPJ(args)
        }.invokeOnCompletion {
            activity.runOnUiThread {
                progressDialog.dismiss()
                val info = response?.getAttr("info")?.str()
                if (it == null && info != null) {
                    ViewUtils.alert(activity, info)
                }
            }
        }

    }

    /**
     * Checks the two CNPJ check digits by the usual modulo-11 scheme, after stripping punctuation.
     * Strings of 14 identical digits, and any length other than 14, are rejected before any
     * arithmetic.
     */
    fun isCNPJ(mCNPJ: String): Boolean {
        var CNPJ = mCNPJ
        // considera-se erro todos CNPJs formados por uma sequencia de numeros iguais
        CNPJ = removeCaracteresEspeciais(CNPJ)
        if (CNPJ == "00000000000000" || CNPJ == "11111111111111" || CNPJ == "22222222222222" || CNPJ == "33333333333333" ||
            CNPJ == "44444444444444" || CNPJ == "55555555555555" || CNPJ == "66666666666666" || CNPJ == "77777777777777" ||
            CNPJ == "88888888888888" || CNPJ == "99999999999999" || CNPJ.length != 14
        )
            return false

        val dig13: Char
        val dig14: Char
        var sm: Int

        var peso: Int
        var r: Int
        var num: Int
        var i: Int

        try {
            // Calculo do 1o. Digito Verificador
            sm = 0
            peso = 2
            // Weights run 2..9 and wrap back to 2, applied from index 11 leftward over the first
            // 12 digits. For 11222333000181 the weighted sum is 102.
            i = 11
            while (i >= 0) {
                // Subtracting 48 maps the digit characters '0'..'9' to 0..9.
                num = CNPJ[i].code - 48 // converte o i-esimo caractere do CNPJ em um numero:
                // por exemplo, transforma o caractere '0' no
                // inteiro 0. (48 eh a posicao de '0' na tabela
                // ASCII)
                sm = sm + num * peso
                peso = peso + 1
                if (peso == 10)
                    peso = 2
                i--
            }

            // For the example, 102 % 11 = 3, so the digit is 11 - 3 = 8. A remainder of 0 or 1
            // gives '0' instead, because 11 - r would need two digits.
            r = sm % 11
            if (r == 0 || r == 1)
                dig13 = '0'
            else
                dig13 = (11 - r + 48).toChar()

            // Calculo do 2o. Digito Verificador
            sm = 0
            peso = 2
            // The second pass also covers index 12, the first check digit as typed, and restarts
            // the weights at 2. For the example the sum is 120, and 120 % 11 = 10, so the digit is
            // '1', which matches "81".
            i = 12
            while (i >= 0) {
                num = CNPJ[i].code - 48
                sm = sm + num * peso
                peso = peso + 1
                if (peso == 10)
                    peso = 2
                i--
            }

            r = sm % 11
            if (r == 0 || r == 1)
                dig14 = '0'
            else
                dig14 = (11 - r + 48).toChar()

            // Verifica se os dígitos calculados conferem com os dígitos informados.
            return dig13 == CNPJ[12] && dig14 == CNPJ[13]
        } catch (erro: InputMismatchException) {
            return false
        }

    }

    //remover pontos, traços, barras e parênteses do CNPJ
    private fun removeCaracteresEspeciais(docString: String) : String {
        // Removes only '.', '-', '/', '(' and ')'. Spaces and other characters are kept, so input
        // such as "11 222 333 0001 81" fails the length check. The contains tests do not change
        // the result, since replace with no match returns the same content.
        var doc = docString
        if(doc.contains(".")) {
            doc = doc.replace(".", "")
        }
        if(doc.contains("-")) {
            doc = doc.replace("-", "")
        }
        if(doc.contains("/")) {
            doc = doc.replace("/", "")
        }
        if(doc.contains("(")) {
            doc = doc.replace("(", "")
        }
        if(doc.contains(")")) {
            doc = doc.replace(")", "")
        }
        return doc
    }



}
