/*
 * Fetches a product's detail HTML from the entity persister in the background and, on success,
 * shows it in a dialog sized to 90% of the display. Failures are reported and answered with a
 * retry prompt. Its positive button calls create again with the same arguments, which starts a
 * fresh task; its negative button does nothing. On devices below Android 10 with the dark theme
 * on, the page's dark-mode media query is replaced by an inline dark body style. produtoDescricao
 * is used only to pass along to retries.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.util.HtmlView;
import sb.custom.JSLEntityPersister;
import sb.utils.Async;
import sb.utils.Confirm;
import sb.utils.ReportError;
import sb.utils.ThemeUtils;

public class DialogDetalhesProduto {

    Activity activity;
    public  DialogDetalhesProduto(Activity activity) {
        this.activity = activity;
    }

    public void create(String produtoCodigo, String produtoDescricao) {

        Async async = new Async(this.activity);

        async.run(new JSLAsyncRunnable() {
            // A field of the runnable, so the HTML fetched in onBackground is still available in
            // onUiThread.
            String html;
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                JSLEntityPersister entityPersister = (JSLEntityPersister) SBApplication.getIocContainer().get("entityPersister");
                html = entityPersister.htmlDetalhes(produtoCodigo).getAttr("html").str();
            }

            @Override
            public void onUiThread(Exception backgroundException) {

                super.onUiThread(backgroundException);

                if (backgroundException != null) {

                    Bundle args = new Bundle();
                    args.putString("class", "DialogDetalhesProduto");
                    args.putString("method", "create");
                    args.putString("messege", backgroundException.getMessage());

                    new ReportError().send(activity, args);

                    // RuntimeException is grouped with the timeout and unknown-host cases, so any
                    // unchecked error also gets the connection-failure message; only other checked
                    // exceptions reach the generic message.
                    if (backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException || backgroundException instanceof RuntimeException) {
                        Confirm.create(activity, R.string.alert_connectionfail_title, activity.getString(R.string.alert_connectionfail), (dialog, which) -> create(produtoCodigo, produtoDescricao), (dialog, which) -> {});
                    } else {
                        Confirm.create(activity, R.string.error_generic_title, activity.getString(R.string.tentar_novamente), (dialog, which) -> create(produtoCodigo, produtoDescricao), (dialog, which) -> {});
                    }

                } else {

                    Dialog dialogDetalheProduto = new Dialog(activity, R.style.MaterialDialog);
                    View dialogContent = View.inflate(activity, R.layout.dialog_detalhes_produto, null);

                    if (dialogDetalheProduto.getWindow() != null) {
                        dialogDetalheProduto.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    }

                    Button button = dialogContent.findViewById(R.id.id_btn_fechar);
                    HtmlView htmlView = dialogContent.findViewById(R.id.webview_produto);

                    // Older WebViews ignore the dark media query, so force the dark style inline
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ThemeUtils.isDarkTheme()) {

                        // replace needs an exact match, every space included; if the server's CSS
                        // differs even in whitespace, the HTML is left unchanged.
                        html = html.replace("@media (prefers-color-scheme: dark) { " +
                                "                   body{ " +
                                "                       background-color: black; " +
                                "                       color: white; " +
                                "                    } " +
                                "                } ", "body{ background-color: #1b1b1b; color: white;}");
                    }

                    htmlView.setText(html);

                    button.setOnClickListener(view -> {
                        dialogDetalheProduto.dismiss();
                    });

                    dialogDetalheProduto.setContentView(dialogContent);

                    LinearLayout container = dialogContent.findViewById(R.id.dialog);
                    // Read after setContentView so that the container is attached; the cast needs
                    // the container's parent to be a FrameLayout.
                    FrameLayout.LayoutParams paramsLcl = (FrameLayout.LayoutParams) container.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    // For example, a 1080×2340 display gives a 972×2106 box, with the int cast
                    // dropping any fraction.
                    final int width = (int) (displayMetrics.widthPixels * 0.9f);
                    final int height = (int) (displayMetrics.heightPixels * 0.9f);

                    paramsLcl.width = width;
                    paramsLcl.height = height;
                    paramsLcl.gravity = Gravity.CENTER;

                    dialogDetalheProduto.show();

                    // Editing the params object alone does not relayout the view; setLayoutParams
                    // triggers a layout pass with the new width, height and gravity.
                    container.setLayoutParams(paramsLcl);

                    if (dialogDetalheProduto.getWindow() != null) {
                        // A transparent window background leaves only the sized container visible,
                        // with no default dialog frame around it.
                        dialogDetalheProduto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            }
        });

    }
}
