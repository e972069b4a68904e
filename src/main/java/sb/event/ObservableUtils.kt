package sb.event

import java.util.Observable

import sb.enums.Events

/**
 * Every notify method sends an Array whose first element is an Events value. Observers are called
 * synchronously on the calling thread.
 */
class ObservableUtils : Observable() {

    /***
     * Utilizado para finalizar o MenuActivity e levar para a tela de login do aplicativo
     */
    fun notifyFinishMenuActivityAndGoToLoginFragment() {
        notifyObservers(
            arrayOf(
                Events.GO_TO_LOGIN_FRAGMENT
            )
        )
    }

    /***
     * Notifica o deslize para a esquerda na posição informada do adapter
     */
    fun notifyOnLeftSwipe(adapterPosition: Int) {
        // The second element is the swiped adapter position, boxed as Int.
        notifyObservers(
            arrayOf<Any>(
                Events.ON_LEFT_SWIPE,
                adapterPosition
            )
        )
    }

    /***
     * Notifica o deslize para a direita na posição informada do adapter
     */
    fun notifyOnRightSwipe(adapterPosition: Int) {
        notifyObservers(arrayOf<Any>(Events.ON_RIGHT_SWIPE, adapterPosition))
    }

    /****
     * Utilizado para avisar atualização no BottomSheetView de closeOrder
     */
    fun notifyChangePaymentConditionOrFormConditionInCloseOrderBottomSheetView() {
        notifyObservers(
            arrayOf(
                Events.CHANGE_PAYMENT_CONDITION_OR_PAYMENT_FORM_IN_CLOSE_ORDER_BOTTOM_SHEET_VIEW
            )
        )
    }

    /***
     * Utilizado para informar inicialização do MenuActivity
     */
    fun notifyInitLoadMenuActivity() {
        notifyObservers(
            arrayOf(
                Events.INIT_LOAD_MENU_ACTIVITY
            )
        )
    }

    /***
     * Utilizado para informar a finalização da inicialização do MenuActivity
     */
    fun notifyFinishLoadMenuActivity() {
        notifyObservers(
            arrayOf(
                Events.FINISH_LOAD_MENU_ACTIVITY
            )
        )
    }

    /***
     * Informa se a MainActivity está sendo inicializada
     */
    fun notifyInitLoadMainActivity() {
        notifyObservers(
            arrayOf(
                Events.INIT_LOAD_MAIN_ACTIVITY
            )
        )
    }

    /***
     * Informa a finalização do load da MainActivity
     */
    fun notifyFinishLoadMainActivity() {
        notifyObservers(
            arrayOf(
                Events.FINISH_LOAD_MAIN_ACTIVITY
            )
        )
    }


    /**
     * Notifica que ocorreu um evento de atualizar lista
     */
    fun notifyRefreshList() {
        notifyObservers(
            arrayOf(
                Events.REFRESH_LIST
            )
        )
    }

    /**
     * Notifica que deve ser exibida a informação do estado da conexão
     */
    fun notifyShowConnectionStateInfoView() {
        notifyObservers(
            arrayOf(
                Events.SHOW_CONNECTION_STATE_INFO_VIEW
            )
        )
    }

    /**
     * Notifica que deve ser ocultada a informação do estado da conexão
     */
    fun notifyHideConnectionStateInfoView() {
        notifyObservers(
            arrayOf(
                Events.HIDE_CONNECTION_STATE_INFO_VIEW
            )
        )
    }

    /**
     * Sempre considera o objeto alterado, para que notifyObservers sempre notifique
     */
    override fun hasChanged(): Boolean {
        // java.util.Observable reads its own changed flag, not this method, so notifyObservers
        // below sets that flag before each notification.
        return true
    }

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
