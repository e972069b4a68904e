/*
 * Shows a web page whose address comes from the first stored QuemSomos record, with a progress
 * dialog while it loads. onAttach must run first: it keeps the host activity and opens the dialog,
 * and onCreateView uses both when it sets up the HtmlView, starts tryLoadEntity and pins the
 * toolbar. tryLoadEntity loads QuemSomos entities in the background through runAsync, then on the
 * UI thread either loads the record's URL or reports the error and offers a retry. The dialog
 * stays open after a successful load until MyWebClient sees the page finish; every error path
 * closes it and a retry from tryLoadEntity's alert reopens it.
 */
package sb.view.quemsomos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseFragment;
import sb.core.view.util.HtmlView;
import sb.model.QuemSomos;
import sb.utils.ReportError;

public class QuemSomosFragment extends BaseFragment
{
    private HtmlView htmlView;
    private JSLProgressDialog progressDialog;
    private Activity activity;
    private AsyncTask<Void,Void,Void> task;

    public QuemSomosFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Dependencies are injected before any view work so that injected members are ready for
        // the load started below.
        SBApplication.injectDependencies(this);

        View view = inflater.inflate(R.layout.quem_somos, container, false);
        htmlView = (HtmlView) view.findViewById(R.id.sobre_text);
        htmlView.setVerticalScrollBarEnabled(true);
        // The encoding only matters for loaded content that declares no charset of its own.
        htmlView.getSettings().setDefaultTextEncodingName("utf-8");
        // MyWebClient is what closes the progress dialog on success, so it must be set before
        // tryLoadEntity can load a URL.
        htmlView.setWebViewClient(new MyWebClient());
        htmlView.getSettings().setDomStorageEnabled(true);

        tryLoadEntity();

        setHasOptionsMenu(true);
        // activity was set in onAttach, which the fragment lifecycle runs before onCreateView.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        // Clearing all scroll flags keeps the toolbar fixed instead of letting it scroll away with
        // the content.
        params.setScrollFlags(0);

        return view;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = (Activity) context;
        progressDialog = new JSLProgressDialog(activity);
        progressDialog.create();
    }

    @Override
    public void onDestroy()
    {
        // The dialog is closed here so it does not stay on screen after the fragment is destroyed.
        progressDialog.close();
        super.onDestroy();
    }

    private void tryLoadEntity()
    {
        // The background step only fills the local store; the URL is read back from it on the UI
        // thread once loading succeeds.
        runAsync(new JSLAsyncRunnable()
        {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception
            {
                loadEntity(QuemSomos.class);
            }

            @Override
            public void onUiThread(Exception backgroundException)
            {
                super.onUiThread(backgroundException);

                if (backgroundException == null)
                {
                    QuemSomos quemSomos = QuemSomos.getFirst();
                    // The progress dialog is left open here; MyWebClient.onPageFinished closes it
                    // when the page is done.
                    htmlView.loadUrl(quemSomos.getUrl());
				}
				else if (backgroundException instanceof TimeoutException ||
						backgroundException instanceof SocketTimeoutException ||
						backgroundException instanceof UnknownHostException ||
						backgroundException instanceof UnknownServiceException ||
						backgroundException instanceof RuntimeException)
				{
					// Because RuntimeException is listed, unchecked failures get the same retry
					// prompt as the four network types; only checked non-network exceptions reach
					// the generic alert below.
					progressDialog.close();
					backgroundException.printStackTrace();

					Bundle bundle = new Bundle();
					bundle.putString("class","QuemSmosFragmet");
					bundle.putString("method","tryLoadEntity");
					bundle.putString("messege",backgroundException.getMessage());
					new ReportError().send(activity, bundle);
					new AlertDialog.Builder(getActivity())
							.setMessage(R.string.alert_connectionfail)
							.setTitle(R.string.alert_connectionfail_title)
							.setPositiveButton(R.string.confirm_yes, (dialog, which) -> {
								// The dialog was closed above, so it is created again before the
								// retry, giving the same state as the first load.
								progressDialog.create();
								tryLoadEntity();
							})
							.setNegativeButton(R.string.confirm_no, null)
							.create().show();
				}
				else
				{
					// On a checked exception that is not a network type, the progress dialog is
					// closed before the generic alert.
					progressDialog.close();
					Bundle bundle = new Bundle();
					bundle.putString("class","QuemSmosFragmet");
					bundle.putString("method","tryLoadEntity");
					bundle.putString("messege",backgroundException.getMessage());
					new ReportError().send(activity, bundle);
					backgroundException.printStackTrace();
					alert("Erro encontrado!");
				}
            }
        });
    }

    @Override
    public void onVisible()
    {
        super.onVisible();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(0);
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e)
    {
        // Every load error is reported, but the retry prompt appears only for the four network
        // exception types; other errors are reported silently.
        super.onEntityLoadError(entities, e);

		Bundle bundle = new Bundle();
		bundle.putString("class","QuemSmosFragmet");
		bundle.putString("method","onEntityLoadError");
		bundle.putString("messege",e.getMessage());
		new ReportError().send(activity, bundle);
		if (e instanceof TimeoutException ||
				e instanceof SocketTimeoutException ||
				e instanceof UnknownHostException ||
				e instanceof UnknownServiceException)
        {
			e.printStackTrace();
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.alert_connectionfail)
					.setTitle(R.string.alert_connectionfail_title)
					.setPositiveButton(R.string.confirm_yes, (dialog, which) -> {
						// This retry does not reopen the progress dialog, unlike the one in
						// tryLoadEntity.
						tryLoadEntity();
					})
					.setNegativeButton(R.string.confirm_no, null)
					.create().show();
		}

    }

    private class MyWebClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Closing here ends the loading state started in onAttach or by a retry.
            progressDialog.close();
        }
    }
}
