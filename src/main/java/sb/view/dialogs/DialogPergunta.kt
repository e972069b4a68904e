/*
 * Shows a pending survey question for the current client on a given screen and sends the answer to
 * the server. criarDialogPergunta loads the matching questions and opens either an option list or
 * a free-text dialog, depending on objetiva. Both dialogs are non-cancelable, and their Cancel and
 * Send buttons only set cancel and dismiss. The dismiss listener then calls enviarDados and
 * deletes the local question, so a reply is sent either way, with cancel marking which button
 * closed the dialog. itemPosition and itemAnterior carry the option selection from the list
 * listener to enviarDados.
 */
package sb.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import sb.R
import sb.core.foundation.SBApplication
import sb.custom.JSLEntityPersister
import sb.model.Cliente
import sb.model.OpcaoResposta
import sb.model.Pergunta

class DialogPergunta(context: Context, val activity: Activity) : Dialog(context) {

    /**
     * Last tapped option row, kept so its highlight can be reset when another row is tapped.
     */
    private var itemAnterior: TextView? = null
    /**
     * Index of the tapped option, -1 until a row is tapped; enviarDados uses it to pick the answer
     * from the options list.
     */
    var itemPosition = -1
    /**
     * Set by the Cancel button (true) or the Send button (false) before dismissal, and passed to
     * the server with the answer.
     */
    var cancel = true

    private fun criarDialogPerguntaSubjetiva(pergunta: Pergunta) {

        val dialogPrincipal = Dialog(context)
        val contentview: View = View.inflate(context, R.layout.dialog_pergunta_subjetiva, null)
        dialogPrincipal.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialogPrincipal.setCancelable(false)

        contentview.findViewById<View>(sb.dag.R.id.btn_cancelar).setOnClickListener{
            cancel = true
            dialogPrincipal.dismiss()
        }

        contentview.findViewById<View>(R.id.btn_enviar).setOnClickListener {
            cancel = false
            dialogPrincipal.dismiss()
        }

        val titulo: TextView = contentview.findViewById(R.id.titulo)
        titulo.text = pergunta.pergunta

        val respostaTexto = contentview.findViewById<EditText>(R.id.resposta_texto)

        dialogPrincipal.setContentView(contentview)

        // Runs after either button, so the typed text is sent even when the user cancels. The
        // question is then removed locally by its codigo so it is not asked again.
        dialogPrincipal.setOnDismissListener {
            enviarDados(pergunta, null, respostaTexto.text.toString())
            Pergunta.deleteBatch("codigo = ?", arrayOf<Any?>(pergunta.codigo));
        }

        dialogPrincipal.show()
    }

    fun criarDialogPergunta(tela: String) {
        val cliente: Cliente = Cliente.getFirst()
        // The screen name is uppercased before matching, e.g. "home" matches tela "HOME".
        val perguntas: List<Pergunta>? = Pergunta.list("chave = ? and tela = ?", arrayOf<Any?>(cliente.codigo, tela.toUpperCase()));

        if(perguntas == null) return
        if(perguntas.isEmpty()) return

        // Only the first matching question is shown per call.
        val objetiva: Boolean = perguntas[0].objetiva!!
        if (objetiva) {
            criarDialogPerguntaObjetiva(perguntas[0]);
        } else {
            criarDialogPerguntaSubjetiva(perguntas[0])
        }

    }

    private fun criarDialogPerguntaObjetiva(pergunta: Pergunta) {

        val respostas: List<OpcaoResposta> = OpcaoResposta.list("PerguntaCodigo = ?", arrayOf<Any?>(pergunta.codigo))
        val opcoes: ArrayList<String?> = ArrayList()

        respostas.forEach{ resp -> opcoes.add(resp.opcao)}

        val dialogPrincipal = Dialog(context)
        val contentview: View = View.inflate(context, R.layout.dialog_pergunta_objetiva, null)

        val listaOpcoes: ListView = contentview.findViewById(R.id.lista_opcoes)
        val arrayAdapter: ArrayAdapter<String?> = ArrayAdapter(context, R.layout.lista_opcoes_item, opcoes)

        val titulo: TextView = contentview.findViewById(R.id.titulo)

        titulo.text = pergunta.pergunta
        listaOpcoes.adapter = arrayAdapter

        // Highlights the tapped row in white and returns the previously tapped row to dark gray.
        listaOpcoes.setOnItemClickListener { _, view, position, _ ->
            (view as TextView).setTextColor(Color.WHITE)
            itemAnterior?.setTextColor(Color.DKGRAY)
            itemAnterior = view
            itemPosition = position
        }

        dialogPrincipal.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPrincipal.setCancelable(false)

        contentview.findViewById<View>(sb.dag.R.id.btn_cancelar).setOnClickListener{
            cancel = true
            dialogPrincipal.dismiss()
        }

        contentview.findViewById<View>(R.id.btn_enviar).setOnClickListener {
            cancel = false
            dialogPrincipal.dismiss()
        }

        // An options list is passed only when a row was tapped; otherwise enviarDados sends the
        // empty string as the answer.
        dialogPrincipal.setOnDismissListener {
            enviarDados(pergunta, if(itemPosition >= 0) opcoes else null, "")
            // Finds the local copy of this question by codigo and deletes it if present.
            val list = Pergunta.list()
            val pergunta2: Pergunta? =
                list.firstOrNull { it.codigo == pergunta.codigo }
            pergunta2?.delete()
        }

        dialogPrincipal.setContentView(contentview)
        dialogPrincipal.show()
    }

    fun enviarDados(pergunta: Pergunta,
                    opcoes: ArrayList<String?>? = null,
                    resposta: String) {

        // With options, the answer is the text at itemPosition, e.g. options ["Sim", "Não"] and
        // position 1 give "Não"; without options, the typed text is used.
        val respostaFinal: String? = if(opcoes != null) opcoes[itemPosition] else resposta

        var mensagem: String = ""

        // The request runs off the main thread. mensagem is filled by it and read in the
        // completion handler, which switches back to the UI thread.
        GlobalScope.launch {
            var entityPersister = SBApplication.getIocContainer().get("entityPersister") as JSLEntityPersister
            mensagem = entityPersister.enviarResposta(pergunta.codigo, respostaFinal, cancel)

        }.invokeOnCompletion{
            // runs once the server request has finished
            activity.runOnUiThread {

                // If the request throws, mensagem stays empty and no toast appears; the "error"
                // reply is suppressed as well.
                if (mensagem == "error") return@runOnUiThread
                if (mensagem == "") return@runOnUiThread
                Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show()
            }
        }

    }

}
