/*
 * Base activity that offers its subclasses shared helpers: resource lookup, locale-fixed
 * formatting, confirm and alert dialogs, toasts, and launchers for background work. It creates a
 * BindManager and acts as that manager's BindListener, registering itself in the manager under the
 * key "this". The dialog helpers post their work through runOnUiThread, so they can be called from
 * a worker thread, but the toast helpers do not. The runAsync overloads wrap an AsyncRunnable in a
 * task whose background step and UI-thread step are both supplied by the runnable. Subclasses
 * react to chosen options by overriding aoSelecionarOpcao, which OpcaoItemMenuItemClickListener
 * calls on a menu click.
 */
package sb.core.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.evraro.BindListener;
import net.sf.evraro.BindManager;

import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressAsyncTask;
import sb.core.util.ProgressAsyncTask;
import sb.core.view.util.HtmlTemplateItem;
import sb.core.view.util.ViewUtils;

public class BaseActivity extends AppCompatActivity implements BindListener {
	private BindManager bindManager;
	private List<OpcaoItem> opcoes;
	AQuery aquery;

	private ViewUtils viewUtils;
	private ViewFactory viewFactory;

	public BaseActivity() {
		// The BindManager and the AQuery instance are both built during construction, before
		// onCreate, so getBindManager never returns null.
		bindManager = new BindManager(this);
		getBindManager().put("this", this);

		opcoes = new ArrayList<OpcaoItem>();
		aquery = new AQuery(this);
	}

	public BindManager getBindManager() {
		return bindManager;
	}

	public List<ComboItem> toItemList(List<?> objList, String idField, String labelField){
		return ViewUtils.toItemList(objList, idField, labelField);
	}

	public CharSequence[] getTextArray(int sourceId){
		return getResources().getTextArray(sourceId);
	}

	public String[] getStringArray(int sourceId){
		return getResources().getStringArray(sourceId);
	}

	/**
	 * The German locale uses a comma as the decimal separator and a period for grouping, so
	 * strFormat("%,.2f", 1234.5) yields "1.234,50".
	 */
	public String strFormat(String format, Object... params) {
		return String.format(Locale.GERMAN, format, params);
	}

	public CharSequence html(String html, Object... params) {
		return new HtmlTemplateItem(this, html).format(params);
	}

	/**
	 * Blocks the calling thread for t milliseconds; an interrupt ends the wait early, and the
	 * exception is only printed, not rethrown.
	 */
	public void sleep(long t){
		try{Thread.sleep(t);}catch(InterruptedException e){e.printStackTrace();}
	}

	public ResString getResString(int resId, Object... params){
		return new ResString(getApplicationContext(), resId, params);
	}
	
	public ResString getResString(int resId){
		return new ResString(getApplicationContext(), resId);
	}


	/**
	 * The ResString is turned into text only when the posted runnable runs on the UI thread, not
	 * at call time.
	 */
	public void confirm(final ResString resStr,final DialogInterface.OnClickListener yesBtn, final DialogInterface.OnClickListener noBtn){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ViewUtils(BaseActivity.this).confirm(resStr.toString(), yesBtn, noBtn);
			}
		});
	}

	/**
	 * With only a yes listener given, the no button gets a listener that just dismisses the
	 * dialog.
	 */
	public void confirm(final ResString resStr,final DialogInterface.OnClickListener yesBtn){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ViewUtils(BaseActivity.this).confirm(resStr.toString(), yesBtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		});
	}


	/**
	 * Title and message are resource ids; the message is resolved inside the posted runnable, and
	 * the no button only dismisses.
	 */
	public void confirm(int confirmTitle,int confirmMsg,DialogInterface.OnClickListener yesBtn){
		runOnUiThread(() -> {
			new ViewUtils(BaseActivity.this).confirm(
					confirmTitle,
					getResources().getString(confirmMsg),
					yesBtn,
					(dialog, which) -> dialog.dismiss()
			);
		});
	}
	
	public void confirm(int confirmTitle,int confirmMsg, DialogInterface.OnClickListener yesBtn, DialogInterface.OnClickListener noBtn){
		runOnUiThread(() -> {
			new ViewUtils(BaseActivity.this).confirm(confirmTitle, getResources().getString(confirmMsg), yesBtn, noBtn);
		});
	}
	
	public void confirm(int confirmMsg,final DialogInterface.OnClickListener yesBtn){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ViewUtils(BaseActivity.this).confirm(
						getResources().getString(confirmMsg),
						yesBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}
				);
			}
		});
	}
	
	public void confirm(int confirmMsg,final DialogInterface.OnClickListener yesBtn, final DialogInterface.OnClickListener noBtn){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ViewUtils(BaseActivity.this).confirm(getResources().getString(confirmMsg), yesBtn, noBtn);
			}
		});
	}

	/**
	 * Unlike the dialog helpers, the toast methods are not posted through runOnUiThread, so call
	 * them from the UI thread.
	 */
	public void toast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toastCenter(String msg) {
		Toast toast =  Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void toast(int msgResId){
		Toast.makeText(this, getString(msgResId), Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * The neutral OK button has a null listener; AlertDialog still dismisses itself after a button
	 * click.
	 */
	public void alert(final int msgResId){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this)
						.setMessage(getString(msgResId))
						.setNeutralButton("OK", null)
						.create()
						.show();
			}
		});
	}
	
	@Deprecated
	public void alert(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this)
						.setMessage(msg)
						.setNeutralButton("OK", null)
						.create()
						.show();
			}
		});
	}

	@Deprecated
	public void alert(final String msg, final int flags){
		// The flags value is passed to AlertDialog.Builder as its theme resource id.
		runOnUiThread(() -> new AlertDialog.Builder(BaseActivity.this, flags)
				.setMessage(msg)
				.setNeutralButton("OK", null)
				.create()
				.show()
		);
	}

	/**
	 * Delegates with a null dismiss listener, so closing the dialog triggers nothing extra.
	 */
	public void alert(final ResString resString){
		alert(resString, null);
	}

	public void alert(final ResString resString,final DialogInterface.OnDismissListener onDismissListener){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this)
						.setMessage(resString.toString())
						.setNeutralButton("OK", null)
						.setOnDismissListener(onDismissListener)
						.create()
						.show();
			}
		});
	}
	
	public void alert(final String messege, final DialogInterface.OnDismissListener onDismissListener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this)
						.setMessage(messege)
						.setNeutralButton("OK", null)
						.setOnDismissListener(onDismissListener)
						.create()
						.show();
			}
		});
	}

	/**
	 * Each runAsync overload creates and starts a new task at once; the overloads without a title
	 * or message fill in fixed default texts.
	 */
	public void runAsync(String progressTitle, String progressMessage, AsyncRunnable runnable){
		new ProgressAsyncTask(this, progressTitle, progressMessage, runnable).execute();
	}
	
	public void runAsync(String progressMessage, AsyncRunnable runnable){
		new ProgressAsyncTask(this, "Carregando dados...", progressMessage, runnable).execute();
	}

	public void runAsync(AsyncRunnable runnable){
		new ProgressAsyncTask(this, "Carregando dados...", "Por favor, aguarde...", runnable).execute();
	}

	/**
	 * JSL runnables go through JSLProgressAsyncTask, which receives no title or message from this
	 * method.
	 */
	public void runAsync(JSLAsyncRunnable runnable){
		new JSLProgressAsyncTask(this, runnable).execute();
	}

	/**
	 * Either runs the work behind the default progress dialog or runs it with no dialog at all;
	 * the return value is that dialog, or null when none was requested.
	 */
	public ProgressDialog runAsync(boolean showProgressDialog, final AsyncRunnable runnable){
		ProgressDialog progressDialog = null;

		if(showProgressDialog){
			ProgressAsyncTask task = new ProgressAsyncTask(this,
					"Carregando dados...",
					"Por favor, aguarde...",
					runnable);
			// The dialog is read from the task before execute, so the caller holds it while the
			// task is still running.
			progressDialog = task.getProgressDialog();
			task.execute();
		}
		else {
			AsyncTask<Void, Void, Exception> asyncTask = new AsyncTask<Void, Void, Exception>() {
				@Override
				protected Exception doInBackground(Void... params) {
					Exception result = null;
					try {
						// Runs off the main thread with a null argument; any Exception is caught
						// and returned so that onPostExecute hands it to onUiThread, which
						// receives null on success.
						runnable.onBackground(null);
					} catch (Exception e) {
						result = e;
					}
					return result;
				}

				@Override
				protected void onPostExecute(Exception e) {
					runnable.onUiThread(e);
				}

			};
			asyncTask.execute();
		}

		return progressDialog;
	}
	
	
	/**
	 * Binding failures are printed and not rethrown, so a bad expression does not stop the other
	 * bindings in the activity.
	 */
	@Override
	public void onBindException(View v, String exp, Object item, Exception e) {
		e.printStackTrace();
	}

	/**
	 * Accepts every value change; subclasses can override this to reject some.
	 */
	@Override
	public boolean onBindValueChange(View v, String fqn, Object value) {
		return true;
	}


	
	/**
	 * Forwards a menu click to aoSelecionarOpcao with the OpcaoItem it was built for.
	 */
	private class OpcaoItemMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
		private OpcaoItem opcao;
		public OpcaoItemMenuItemClickListener(OpcaoItem opcao) {
			this.opcao = opcao;
		}
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			BaseActivity.this.aoSelecionarOpcao(opcao);
			// Returning false leaves the click unconsumed, so Android's normal menu handling still
			// runs after the hook.
			return false;
		}
	}

	
	/**
	 * Empty hook; subclasses override it to respond when an option is chosen.
	 */
	protected void aoSelecionarOpcao(OpcaoItem opcao) {
		
	}

}
