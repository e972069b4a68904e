/*
 * Runs a JSLAsyncRunnable's background work off the UI thread while an animated JSLProgressDialog
 * is shown. It then closes the dialog and passes any thrown exception, or null, to onUiThread.
 */
package sb.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

public class JSLProgressAsyncTask extends AsyncTask<Void, Void, Exception> {

  private JSLProgressDialog dlgProgresso;
  private JSLAsyncRunnable runnable;

  public JSLProgressAsyncTask(Activity context, JSLAsyncRunnable runnable) {
    this.runnable = runnable;
    this.dlgProgresso = new JSLProgressDialog(context);
  }

  @Override
  protected void onPreExecute() {
    dlgProgresso.create();
  }

  @Override
  protected Exception doInBackground(Void... network) {
    Exception exc = null;
    try {
      this.runnable.onBackground(this.dlgProgresso);
    } catch (Exception e) {
      exc = e;
    }
    return exc;
  }

  @Override
  protected void onPostExecute(Exception exc) {
    // If the activity was destroyed in the meantime, neither close nor onUiThread runs.
    if (dlgProgresso.getContext().isDestroyed()) {
      return;
    }
    dlgProgresso.close();
    this.runnable.onUiThread(exc);
  }
  
  public Dialog getProgressDialog() {
    // Returns null until the UI-thread setup that onPreExecute requested has run.
    return this.dlgProgresso.getDialog();
  }

  @Override
  protected void onCancelled() {
    dlgProgresso.close();
    super.onCancelled();
  }

}
