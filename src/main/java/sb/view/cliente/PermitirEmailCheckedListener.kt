package sb.view.cliente

import android.widget.CompoundButton
import sb.model.Cliente

/**
 * [CompoundButton.OnCheckedChangeListener] que fica responsável pelo relacionamento entre o [CompoundButton] e a propriedade [Cliente.permitirEmail]
 */
internal class PermitirEmailCheckedListener(private val cliente: Cliente): CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Every toggle saves the client right away, so each change is kept without a separate save
        // step.
        cliente.permitirEmail = isChecked
        cliente.save()
    }

}
