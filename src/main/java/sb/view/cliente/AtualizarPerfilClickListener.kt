/*
 * Handles the profile save click: a valid form is sent to the server, while an invalid one only
 * gets an alert.
 */
package sb.view.cliente

import android.content.DialogInterface
import android.view.View
import java.util.concurrent.Executors
import sb.R
import sb.callabels.UpdateUserProfileCallable
import sb.view.menu.MainActivityMenu

/**
 * [View.OnClickListener] para atualização e envio ao servidor dos dados de perfil preenchidos pelo usuário
 */
internal class AtualizarPerfilClickListener(private val fragment: PerfilClienteFormFragment): View.OnClickListener
{
    override fun onClick(v: View?) {
        if(fragment.formIsValid)
        {
            // The update runs on a new single-thread executor, off the UI thread.
            // fragment.authHandler must be non-null, or the !! throws before anything is sent.
            Executors.newSingleThreadExecutor().submit(
                UpdateUserProfileCallable(
                    fragment.authHandler!!,
                    fragment.registerData,
                    {
                        // On success, dismissing the alert (not showing it) switches the activity,
                        // which must be a MainActivityMenu, to menu 1.
                        fragment.alert(
                            R.string.update_success_msg,
                            DialogInterface.OnDismissListener {
                                (fragment.activity as MainActivityMenu).gotoMenu(1)
                            }
                        )
                    },
                    { fragment.alert(R.string._error_internetaccess) }
                )
            )
        }
        else
        {
            fragment.alert(R.string.invalid_form_error_msg)
        }
    }
}
