/*
 * Sends the photo string to the auth handler when called, then calls successCallback; any
 * exception, including one from successCallback, goes to errorCallback.
 */
package sb.callables

import java.util.concurrent.Callable

import sb.custom.JSLAuthHandler

internal class UpdateUserPhotoCallable(private val userPhotoString: String, private val authHandler: JSLAuthHandler, private val successCallback: () -> Unit, private val errorCallback: (e: Exception) -> Unit) : Callable<Unit> {
    override fun call() {
        try {
            authHandler.atualizarFoto(userPhotoString)
            successCallback()
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
