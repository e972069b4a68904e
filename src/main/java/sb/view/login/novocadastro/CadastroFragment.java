/*
 * Base for the registration steps. It keeps the attached context for centered short toasts and
 * defines validate, which returns null to keep the user on the current step or a Bundle of
 * arguments for the next one.
 */
package sb.view.login.novocadastro;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class CadastroFragment extends Fragment{
    private Context context;

    public CadastroFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public Bundle validate() {
        return null;
    }

    public void toast(String messege) {
        Toast t = Toast.makeText(context, messege, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public void toast(int messege) {
        toast(getString(messege));
    }

}
