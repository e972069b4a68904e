package sb.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import sb.exalla.utils.CPFCnpjValidator;

/**
 * CPF, CNPJ and phone masks for the sign-up fields; the checks are those of CPFCnpjValidator.
 */
public final class FieldMask {

    /**
     * Each # takes one digit; every other character is copied as it stands.
     */
    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";
    private static final String MASCARA_TELEFONE = "(##)####-####";
    private static final String MASCARA_CELULAR = "(##)#####-####";

    private FieldMask() {
    }

    public static boolean cpfIsValid(String cpf) {
        return CPFCnpjValidator.INSTANCE.cpfIsValid(cpf);
    }

    public static boolean isCNPJ(String cnpj) {
        return CPFCnpjValidator.INSTANCE.isCNPJ(cnpj);
    }

    /** Drops the mask characters . - / ( ), e.g. "123.456.789-09" gives "12345678909". */
    public static String removeCaracteresEspeciais(String texto) {
        return CPFCnpjValidator.INSTANCE.removeCaracteresEspeciais(texto);
    }

    /** Masks the CPF while it is typed and flags it on the layout once its 11 digits fail the check. */
    public static TextWatcher insertCpf(EditText campo, TextInputLayout alerta) {
        return new Mascara(alerta, 11, "Campo CPF inválido.", MASCARA_CPF) {
            @Override
            boolean valido(String texto) {
                return cpfIsValid(texto);
            }
        };
    }

    /** Masks the CNPJ while it is typed and flags it on the layout once its 14 digits fail the check. */
    public static TextWatcher insertCnpj(EditText campo, TextInputLayout alerta) {
        return new Mascara(alerta, 14, "Campo CNPJ inválido.", MASCARA_CNPJ) {
            @Override
            boolean valido(String texto) {
                return isCNPJ(texto);
            }
        };
    }

    /** (11)3333-4444 for 10 digits, (11)98765-4321 for 11; no space, so removing the mask leaves only digits. */
    public static TextWatcher insertTel(EditText campo) {
        // With no layout, the digit count and the message are never used. The 10-digit mask comes
        // first, so it wins whenever 10 or fewer digits are typed.
        return new Mascara(null, 0, null, MASCARA_TELEFONE, MASCARA_CELULAR);
    }

    /**
     * Rewrites the text as its digits laid into the first mask that holds them (the last one caps the
     * length); literal characters are added only when more digits follow.
     */
    private static class Mascara implements TextWatcher {
        private final TextInputLayout alerta;
        private final int digitosCompletos;
        private final String mensagem;
        private final String[] mascaras;
        /**
         * Set while this watcher rewrites the text, because replacing the text calls
         * afterTextChanged again.
         */
        private boolean atualizando;

        Mascara(TextInputLayout alerta, int digitosCompletos, String mensagem, String... mascaras) {
            this.alerta = alerta;
            this.digitosCompletos = digitosCompletos;
            this.mensagem = mensagem;
            this.mascaras = mascaras;
        }

        boolean valido(String texto) {
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (atualizando) {
                return;
            }
            // Every non-digit is dropped, so pasted or already masked text is masked afresh.
            String digitos = editable.toString().replaceAll("[^0-9]", "");
            // Used when the digits exceed every mask. Digits beyond its # count are dropped, e.g.
            // 12 digits in a phone field keep the first 11.
            String mascara = mascaras[mascaras.length - 1];
            for (String m : mascaras) {
                // The mask's digit capacity, e.g. 10 for (##)####-####.
                if (digitos.length() <= m.replaceAll("[^#]", "").length()) {
                    mascara = m;
                    break;
                }
            }
            StringBuilder texto = new StringBuilder();
            int i = 0;
            for (char c : mascara.toCharArray()) {
                // Stopping at the last digit adds no trailing literal: in a CPF, "123" stays "123"
                // and "1234" becomes "123.4".
                if (i >= digitos.length()) {
                    break;
                }
                texto.append(c == '#' ? digitos.charAt(i++) : c);
            }
            atualizando = true;
            editable.replace(0, editable.length(), texto);
            atualizando = false;

            if (alerta != null) {
                // i is the number of digits placed. Only a full count is checked, against the
                // masked text; an empty or partial value clears the error.
                if (i == digitosCompletos && !valido(texto.toString())) {
                    alerta.setError(mensagem);
                } else {
                    alerta.setErrorEnabled(false);
                }
            }
        }
    }
}
