/*
 * Changes the user's password through the auth handler when run as a Callable, using the old and
 * new passwords from registerData, and reports the outcome only through the two callbacks.
 */
package sb.callabels

import java.util.concurrent.Callable

import sb.custom.JSLAuthHandler
import sb.view.cliente.PerfilClienteFormFragment

internal class UpdateUserProfileCallable(private val authHandler: JSLAuthHandler,
                                         private val registerData: PerfilClienteFormFragment.RegisterData,
                                         private val successCallback: () -> Unit,
                                         private val errorCallback: (e: Exception) -> Unit) :
    Callable<Unit> {

    override fun call() {
        try {
            authHandler.trocarSenha(registerData.oldPassword,registerData.newPassword)
            // Runs only if trocarSenha returned normally; an exception thrown by successCallback
            // is also caught and passed to errorCallback.
            successCallback()
        } catch (e: Exception) {
            errorCallback(e)
        }
    }
}
