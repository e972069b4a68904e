/*
 * Shows the logged-in client's saved payment cards in a list and lets the user add or delete them.
 * The client comes lazily from the auth handler's session, and onViewCreated uses it to set up the
 * save data, adapter and list. Deleting goes through removerCatao, and adding opens
 * NovoCartaoDialog, which reports back through addCardSuccess. Both paths use cardUtils, so
 * setCarrinhoCompras must be called before either one runs.
 */
package sb.view.formaspagamento

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

import sb.R
import sb.business.pedido.CarrinhoCompras
import sb.cartao.CartaoUtils
import sb.cartao.NovoCartaoDialog
import sb.cartao.SalvarCartaoClienteDataClass
import sb.core.foundation.SBApplication
import sb.core.view.BaseFragment
import sb.custom.JSLAuthHandler
import sb.interfaces.AddCardCallBack
import sb.model.Cartao
import sb.model.Cliente
import sb.view.adapters.ListaCartoesReyclerAdapter
import sb.view.menu.MainActivityMenu

class ListaCartoesFragment : BaseFragment(), AddCardCallBack {

    private lateinit var salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass
    private lateinit var carrinhoCompras: CarrinhoCompras
    private lateinit var adapter: ListaCartoesReyclerAdapter
    /**
     * Set in onAttach, then used by cardUtils, the add dialog and the toolbar helpers.
     */
    private lateinit var activity: Activity

    /**
     * Read once from the logged user's session under "cliente" and then cached. The safe cast
     * gives null when there is no user, no session entry or a value of another type.
     */
    private val cliente: Cliente? by lazy {
        val iocConteiner = SBApplication.getIocContainer()
        val authHandler: JSLAuthHandler =
                iocConteiner.get<JSLAuthHandler>("authHandler")
        authHandler.loggedUser?.session?.get("cliente") as? Cliente
    }

    /**
     * Built on first use with the activity and cart held at that moment. If setCarrinhoCompras has
     * not been called by then, the lateinit cart throws UninitializedPropertyAccessException.
     */
    private val cardUtils: CartaoUtils by lazy {
        CartaoUtils(activity, carrinhoCompras)
    }

    /**
     * Runs at construction, before any lifecycle callback, so injected members are ready by
     * onAttach.
     */
    init {
        SBApplication.injectDependencies(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an Activity, and showToolBar and desableScrollFlags further require it
        // to be a MainActivityMenu, or a ClassCastException is thrown.
        activity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.formas_pagamento_fragment_layout, container, false)
    }

    fun setCarrinhoCompras(carrinhoCompras: CarrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showToolBar()
        desableScrollFlags()
        val botaoCard = requireView().findViewById<FloatingActionButton>(R.id.fabCartao)
        botaoCard.setOnClickListener {
            adicionarCartao()
        }

        // With no client, neither the adapter nor the save data is initialized, so the add
        // button does nothing and no card can be listed, deleted or saved.
        cliente?.let { c ->
            salvarCartaoClienteDataClass = SalvarCartaoClienteDataClass(c.idLojaMaxiPago, c.idTokenMaxiPago)
            adapter = ListaCartoesReyclerAdapter() { cartao ->
                removerCatao(cartao)
            }

            // Binds the client code and email to the two placeholders in order, so only this
            // client's cards are loaded.
            val lsitaCartroesCliente = Cartao.list<Cartao>("chaveCliente = ? and loginCliente = ?", c.codigo, c.email)
            adapter.addAll(lsitaCartroesCliente)
            // Must follow addAll so the empty message reflects the loaded count.
            listaVazia()
            val recicler = requireView().findViewById<RecyclerView>(R.id.listaCartoes)
            recicler.adapter = adapter
            recicler.layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * Deletes the stored record, drops it from the list, then asks cardUtils to remove the card on
     * the payment side.
     */
    private fun removerCatao(cartao: Cartao) {
        cartao.delete()
        adapter.removeItem(cartao)
            cardUtils.removerCartaoMaxiPago(cartao, cliente!!)
    }

    fun adicionarCartao() {
        // The save data exists only when a client was found, so without one a tap returns
        // silently.
        if (!::salvarCartaoClienteDataClass.isInitialized) return
        val novoCartaoDialog = NovoCartaoDialog(
                activity = activity,
                salvarCartaoClienteDataClass = salvarCartaoClienteDataClass,
                addCardCallBack = this)
        novoCartaoDialog.show()
        novoCartaoDialog.hideCheckBoxSaveCard()
    }

    override fun onResume() {
        super.onResume()
        activity.title = getString(R.string.menu_properties_formas_pagamento)
    }

    private fun desableScrollFlags() {
        // Keeps the toolbar fixed while this list is shown
        (activity as MainActivityMenu).findViewById<Toolbar>(R.id.toolbar).layoutParams.let { params ->
            (params as AppBarLayout.LayoutParams).scrollFlags = 0
        }
    }

    private fun showToolBar() {
        (activity as MainActivityMenu).supportActionBar?.show()
    }

    /**
     * With 0 cards the message is VISIBLE; with 3 it is GONE.
     */
    private fun listaVazia() {
        requireView().findViewById<TextView>(R.id.msgListaVazia).let { view ->
            if (adapter.itemCount == 0) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * The dialog's data is saved through cardUtils. When that finishes, the list is cleared and
     * reloaded from storage with the same query as onViewCreated. Null data shows an error alert
     * instead.
     */
    override fun addCardSuccess(salvarCartaoClienteDataClass: SalvarCartaoClienteDataClass?, salvar: Boolean?) {

        salvarCartaoClienteDataClass?.let {
                cardUtils.salvarCartaoMaxipago(salvarCartaoClienteDataClass, cliente!!) {
                    adapter.clear()
                    adapter.addAll(Cartao.list<Cartao>("chaveCliente = ? and loginCliente = ?", cliente?.codigo, cliente?.email))
                }
        } ?: alert("Erro ao salvar cartão")
    }

    override fun addCardFailure(messege: String?) {
        TODO("not implemented")
    }


}
