/*
 * Keeps one shared WebView that shows the BI URL of the ListaCliente whose code matches the first
 * stored Cliente. getInstance creates the view on first use and returns the same one afterwards,
 * so the view keeps the Context passed on that first call. load discards the view, rebuilds it
 * from scratch and resets the error flag. A main-frame load error switches the view once to that
 * client's maintenance URL, and followed links stay inside the view.
 */
package sb.view.custom;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sb.model.Cliente;
import sb.model.ListaCliente;

public class WebviewBI {

    private static WebView webView;
    /**
     * Becomes true once the maintenance page has been loaded and stays true until load runs again,
     * so later main-frame errors, including errors on the maintenance page itself, are ignored.
     */
    private static boolean inErrorPage = false;

    public static WebView getInstance(Context context) {
        if (webView == null) {
            load(context);
            return webView;
        } else {
            return webView;
        }
    }

    public static void load(Context context) {
        webView = null;
        inErrorPage = false;
        // Needs both a stored Cliente and a ListaCliente with its code; the record found here is
        // captured by the error handler below.
        ListaCliente cliente = ListaCliente.get("codigo = ?", Cliente.getFirst().getCodigo());

        webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings config = webView.getSettings();
        if (config != null) {
            config.setUserAgentString("userAgent");
            config.setJavaScriptEnabled(true);
            config.setSupportZoom(true);
            config.setLoadWithOverviewMode(true);
            config.setUseWideViewPort(true);
            config.setDomStorageEnabled(true);
            config.setBuiltInZoomControls(true);
            config.setDisplayZoomControls(false);
        }

        webView.setWebViewClient(new WebViewClient() {

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only fall back to the maintenance page once
                if (request.isForMainFrame() && !WebviewBI.inErrorPage) {
                    WebviewBI.inErrorPage = true;

                    WebviewBI.webView.loadUrl(cliente.getUrlBiManutencao());

                    return;
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the view and returning true keeps every navigation inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }
        });

        webView.loadUrl(cliente.getUrlBi());
    }

}
