/*
 * Collects the company CNPJ as the first registration step. The field gets a FieldMask watcher and
 * is refilled from the activity's shared Cliente. validate checks the value with FieldMask.isCNPJ,
 * stores it back on that Cliente and returns it in a new Bundle for the next step.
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

public class CadastroCnpjFragment extends CadastroFragment {

    private EditText cnpj;
    private TextInputLayout alerta_cnpj;

    private Cliente cliente;

    public CadastroCnpjFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be CadastroNovoUsuario, and every step reads and writes the same Cliente
        // instance that it owns.
        cliente = ((CadastroNovoUsuario)context).cliente;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cadastro_cnpj_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cnpj = view.findViewById(R.id.input_cnpj);
        alerta_cnpj = view.findViewById(R.id.userCnpj);
        // The watcher is attached before the setText below, so a restored value also passes
        // through the mask.
        cnpj.addTextChangedListener(FieldMask.insertCnpj(cnpj, alerta_cnpj));
        if (cliente != null && cliente.getCpf_cnpj() != null)
            cnpj.setText(cliente.getCpf_cnpj());
    }

    public Bundle validate() {
        alerta_cnpj.setErrorEnabled(false);
        if (cnpj.getText() != null && !cnpj.getText().toString().isEmpty() && FieldMask.isCNPJ(cnpj.getText().toString())) {
            // A fresh Bundle starts here. Later steps add their keys to the arguments they
            // receive, so at this point it holds only cnpj.
            Bundle b = new Bundle();
            b.putString("cnpj", cnpj.getText().toString());
            cliente.setCpf_cnpj(cnpj.getText().toString());
            return b;
        } else {
            alerta_cnpj.setError("Campo CNPJ inválido.");
            toast(R.string.compo_cnpj_invalido);
            cnpj.requestFocus();
        }
        return null;
    }
}
