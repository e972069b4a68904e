package sb.view;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import sb.R;
import sb.model.Cliente;

/**
 * Shows the terms of use whose address the server sent at login, as the acceptance dialog of the
 * login screen does.
 */
public class TermoDeUsoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termo_de_uso);

        WebView htmlView = findViewById(R.id.webview_termo_uso);
        // Every page this view loads is requested with the fixed user agent "Android" instead of
        // the WebView default.
        htmlView.getSettings().setUserAgentString("Android");

        // With no client stored there is no address, and the page stays blank.
        Cliente cliente = Cliente.getFirst();
        if (cliente != null && cliente.getTermoDeUso() != null) {
            htmlView.loadUrl(cliente.getTermoDeUso());
        }
    }
}
