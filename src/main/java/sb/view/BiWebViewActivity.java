/*
 * Hosts the WebView returned by WebviewBI.getInstance. onCreate places that WebView into the
 * webview_container layout. The back button only shows a toast asking the user to rotate, and a
 * change to portrait orientation finishes the activity, so rotating is the way out.
 */
package sb.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import sb.R;
import sb.view.custom.WebviewBI;

public class BiWebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_bi);

        LinearLayout webviewcontainer = findViewById(R.id.webview_container);

        WebView webView = WebviewBI.getInstance(this);

        // A null instance leaves the container empty instead of failing.
        if (webView != null) {
            webviewcontainer.addView(webView);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen.
        Toast.makeText(this, "Rotacione a tela para voltar", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This callback runs only for changes the activity is declared to handle itself; for other
        // changes the system recreates the activity instead.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }
}
