package sb.view.login.novocadastro;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a date field in the dd/MM/yyyy form while the user types: only digits are kept, at most
 * eight, and the slashes are put in. For example, typing 01021990 shows 01/02/1990.
 */
public class DateInputMask implements TextWatcher {

    private final EditText input;
    private boolean formatando;

    public DateInputMask(EditText input) {
        this.input = input;
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // setText below calls this watcher again; the flag stops that second pass.
        if (formatando) {
            return;
        }
        // Pasted text or a deleted slash is normalised too, because only the digits are rebuilt.
        String digitos = s.toString().replaceAll("[^0-9]", "");
        if (digitos.length() > 8) {
            digitos = digitos.substring(0, 8);
        }
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            // A slash goes before the third and the fifth digit. For example, "0102" becomes
            // "01/02".
            if (i == 2 || i == 4) {
                data.append('/');
            }
            data.append(digitos.charAt(i));
        }
        // Skipping setText when the text is already formatted avoids resetting it, and the cursor,
        // on every keystroke.
        if (!data.toString().equals(s.toString())) {
            formatando = true;
            input.setText(data);
            // The cursor always goes to the end, even after an edit in the middle.
            input.setSelection(data.length());
            formatando = false;
        }
    }
}
