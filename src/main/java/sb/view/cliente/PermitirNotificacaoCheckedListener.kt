package sb.view.cliente

import android.widget.CompoundButton
import sb.model.Cliente

/**
 * [CompoundButton.OnCheckedChangeListener] que fica responsável pelo relacionamento entre o [CompoundButton] e a propriedade [Cliente.permitirNotificacao]
 */
internal class PermitirNotificacaoCheckedListener(private val cliente: Cliente): CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Every toggle saves the client right away, so each change is kept without a separate save
        // step.
        cliente.permitirNotificacao = isChecked
        cliente.save()
    }

}
