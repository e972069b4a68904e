/*
 * Collects the phone number and birth date as the third step. The phone field gets a FieldMask
 * watcher and the date field a DateInputMask, and both are prefilled from the shared Cliente.
 * validate strips punctuation from the phone and requires 10 or 11 remaining characters, and
 * requires the date to hold only digits and slashes. It then stores both on the Cliente and adds
 * them to the received arguments.
 */
package sb.view.login.novocadastro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import sb.R;
import sb.core.FieldMask;
import sb.model.Cliente;

public class CadastroNumeroDataFragment extends CadastroFragment {
    private EditText telefone;
    private EditText dataNascimento;
    private TextInputLayout alerta_telefone;
    private TextInputLayout alerta_dataNascimento;

    private Cliente cliente;

    public CadastroNumeroDataFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        cliente = ((CadastroNovoUsuario)context).cliente;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cadastro_numero_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        telefone = view.findViewById(R.id.input_telefone);
        dataNascimento = view.findViewById(R.id.input_dataNascimento);
        alerta_telefone = view.findViewById(R.id.userTelefone);
        alerta_dataNascimento = view.findViewById(R.id.userDataNascimento);

        telefone.addTextChangedListener(FieldMask.insertTel(telefone));
        // The mask object is built only for its effect on the field, and no reference to it is
        // kept.
        new DateInputMask(dataNascimento);

        if (cliente.getTelefone() != null)
            telefone.setText(cliente.getTelefone());
        // The birth date is kept in the Cliente's estado property, both when it is restored here
        // and when validate stores it.
        if (cliente.getEstado() != null)
            dataNascimento.setText(cliente.getEstado());
    }

    public Bundle validate() {
        alerta_telefone.setErrorEnabled(false);
        alerta_dataNascimento.setErrorEnabled(false);
        // Length is counted after removeCaracteresEspeciais, so "(11)98765-4321" becomes
        // "11987654321", 11 characters, and passes. Spaces are not removed and would count toward
        // the length.
        if (telefone.getText() != null && !telefone.getText().toString().isEmpty() && validarTelefone(removeCaracteresEspeciais(telefone.getText().toString()).length())) {
            // Only the character set is checked, so "31/12/1990" passes, and so would any mix of
            // digits and slashes such as "99/99".
            if (dataNascimento.getText() != null && !dataNascimento.getText().toString().isEmpty() && dataNascimento.getText().toString().matches("[0-9/]+")) {
                Bundle args = getArguments();
                if (args == null)
                    args = new Bundle();
                args.putString("telefone", telefone.getText().toString());
                args.putString("dataNascimento", dataNascimento.getText().toString());
                cliente.setTelefone(telefone.getText().toString());
                cliente.setEstado(dataNascimento.getText().toString());
                return args;
            } else {
                alerta_dataNascimento.setError("Campo Data Nascimento inválido.");
                toast("Campo Data Nascimento inválido.");
                dataNascimento.requestFocus();
            }
        } else {
            alerta_telefone.setError("Campo Telefone inválido.");
            toast("Campo Telefone inválido.");
            telefone.requestFocus();
        }
        return null;
    }

    /**
     * Accepts exactly 10 or 11; the parameter is a length, not the phone number itself.
     */
    private boolean validarTelefone(int telefone) {
        return telefone == 10 || telefone == 11;
    }

    /**
     * Removes dots, hyphens, slashes and parentheses. Any other character, including a space, is
     * kept.
     */
    private String removeCaracteresEspeciais(String doc) {
        if (doc.contains(".")) {
            doc = doc.replace(".", "");
        }
        if (doc.contains("-")) {
            doc = doc.replace("-", "");
        }
        if (doc.contains("/")) {
            doc = doc.replace("/", "");
        }
        if (doc.contains("(")) {
            doc = doc.replace("(", "");
        }
        if (doc.contains(")")) {
            doc = doc.replace(")", "");
        }
        return doc;
    }

}
