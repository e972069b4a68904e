/*
 * Hosts the registration flow. It owns the Cliente that each step fragment reads and fills, and
 * one next button that asks the visible step to validate. A non-null Bundle navigates through the
 * destinations array at the index held in currentDestinationPosition. The e-mail step navigates by
 * itself, so its flagged Bundle only advances the index. Back navigates up and rewinds the index
 * until the Cliente has a password, then goes to login.
 */
package sb.view.login.novocadastro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.view.BaseActivity;
import sb.model.Cliente;
import sb.view.login.LogInActivity;

public class CadastroNovoUsuario extends BaseActivity {
    private int currentDestinationPosition = 0;
    private NavController navController;
    private Fragment currentFragment = null;
    private FragmentManager fragmentManager;
    public Cliente cliente;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cliente = new Cliente();
        setContentView(R.layout.cadastro_novo_usuario_root);
        SBApplication.injectDependencies(this);

        currentFragment = null;
        fragmentManager = getSupportFragmentManager();

        // Action ids in flow order, indexed by currentDestinationPosition. Starting at 0 on the
        // CNPJ step, three clicks navigate with indexes 0, 1 and 2 to reach the e-mail step. That
        // step's flagged Bundle moves the index to 4 without using 3. The password step then
        // navigates with 4, and the index becomes 5, equal to the length, so later Bundles
        // navigate nowhere.
        final Integer[] destinations = {R.id.action_cadastroCnpjFragment_to_cadastroCpfFragment, R.id.action_cadastroCpfFragment_to_cadastroNumeroDataFragment, R.id.action_cadastroNumeroDataFragment_to_cadastroEmailFragment, R.id.action_cadastroEmailFragment_to_cadastroSenhaFragment, R.id.action_cadastroSenhaFragment_to_cadastroConcluirFragment};
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.root);
            // The step fragments live in the NavHostFragment's child manager, so that manager is
            // used to find the visible one.
            if (fragment != null)
                fragmentManager = fragment.getChildFragmentManager();
        }
        navController = Navigation.findNavController(findViewById(R.id.root));

        Button btnProximo = findViewById(R.id.btn_fluxo_cadastro);


        btnProximo.setOnClickListener(
            v -> {
                if (fragmentManager != null && fragmentManager.getFragments().size() > 0) {
                    currentFragment = fragmentManager.getFragments().get(0);
                }
                if (currentFragment != null) {
                    // Every step must extend CadastroFragment for this cast to succeed.
                    Bundle b = ((CadastroFragment) currentFragment).validate();
                    if (b != null) {
                        if (b.containsKey("telaCadastroEmail")) {
                            b.remove("telaCadastroEmail");
                            currentDestinationPosition++;
                        } else if (currentDestinationPosition != destinations.length) {
                            navController.navigate(destinations[currentDestinationPosition], b);
                            currentDestinationPosition++;
                        }
                    }
                }
            }
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("Criar conta");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // navigateUp returns false at the start destination, which falls through to the login
        // screen instead.
        if (cliente.getSenha() == null && navController.navigateUp())
            currentDestinationPosition--;
        else {
            Intent intent = new Intent(CadastroNovoUsuario.this, LogInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public NavController getNavController() {
        return navController;
    }
}
