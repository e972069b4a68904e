package sb.utils

import java.util.Observable

import kotlinx.coroutines.CoroutineExceptionHandler

import sb.enums.Events
import sb.event.ObservableUtils

object CoroutineExceptionHandlers : Observable() {

    val exceptionHandler: CoroutineExceptionHandler get() {
        return CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()

            ObservableUtils().notifyFinishLoadMenuActivity()
            // Observers receive [Events.EXCEPTION, message], and the message may be null.
            notifyObservers(arrayOf(Events.EXCEPTION, throwable.message))
        }
    }

    /**
     * Always true. java.util.Observable reads its own changed flag instead, so notifyObservers
     * below sets that flag before each notification.
     */
    override fun hasChanged(): Boolean {
        return true
    }

    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }

}
