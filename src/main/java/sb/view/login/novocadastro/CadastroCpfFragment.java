/*
 * Collects the user's CPF and name as the second step, prefilling both from the activity's shared
 * Cliente. validate checks the CPF first, then that the name is non-empty. Only when both pass
 * does it write them to the Cliente and add them to the arguments it received, so the returned
 * Bundle also carries the cnpj passed in from the previous step.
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

public class CadastroCpfFragment extends CadastroFragment {
    private EditText cpfContato;
    private EditText nomeContato;
    private TextInputLayout alerta_cpfContato;
    private TextInputLayout alerta_nomeContato;

    private Cliente cliente;

    public CadastroCpfFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This is the same shared Cliente as every other step, so the host activity must be
        // CadastroNovoUsuario.
        cliente = ((CadastroNovoUsuario)context).cliente;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cadastro_cpf_nome_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cpfContato = view.findViewById(R.id.input_cpf);
        nomeContato = view.findViewById(R.id.input_nome);
        alerta_cpfContato = view.findViewById(R.id.userCpf);
        alerta_nomeContato = view.findViewById(R.id.userNome);
        cpfContato.addTextChangedListener(FieldMask.insertCpf(cpfContato, alerta_cpfContato));

        // Restores the values after navigating back, since the view is rebuilt but the Cliente
        // keeps what validate stored.
        if (cliente.getCpf_cliente() != null)
            cpfContato.setText(cliente.getCpf_cliente());
        if (cliente.getNome() != null)
            nomeContato.setText(cliente.getNome());
    }

    @Override
    public Bundle validate() {
        // Errors from an earlier attempt are cleared so that only the failing field is marked this
        // time.
        alerta_cpfContato.setErrorEnabled(false);
        alerta_nomeContato.setErrorEnabled(false);
        // The CPF is checked before the name. When it fails, the name is not examined, so only one
        // error shows per click.
        if (cpfContato.getText() != null && !cpfContato.getText().toString().isEmpty() && FieldMask.cpfIsValid(cpfContato.getText().toString())) {
            if (nomeContato.getText() != null && !nomeContato.getText().toString().isEmpty()) {
                Bundle arguments = getArguments();
                if (arguments == null)
                    arguments = new Bundle();
                arguments.putString("cpf", cpfContato.getText().toString());
                arguments.putString("nome", nomeContato.getText().toString());
                cliente.setCpf_cliente(cpfContato.getText().toString());
                cliente.setNome(nomeContato.getText().toString());
                // A non-null result tells the activity to navigate to the next destination with
                // this Bundle.
                return arguments;
            } else {
                alerta_nomeContato.setError("Campo Nome Usuário inválido.");
                toast("Campo Nome Usuário inválido.");
                nomeContato.requestFocus();
            }
        } else {
            alerta_cpfContato.setError("Campo CPF inválido.");
            toast("Campo CPF inválido.");
            cpfContato.requestFocus();
        }
        // A null result keeps the user on this step.
        return null;
    }
}
