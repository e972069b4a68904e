/*
 * Runs an AsyncRunnable's work on a background thread behind a platform ProgressDialog that back
 * presses and outside touches cannot cancel. onPreExecute shows the dialog, and doInBackground
 * hands it to onBackground and turns any thrown exception into the task result. onPostExecute
 * passes that result, or null on success, to onUiThread before dismissing the dialog.
 */
package sb.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public class ProgressAsyncTask extends AsyncTask<Void, Void, Exception> {
  private Fragment fragment;
  private ProgressDialog dlgProgresso;
  private AsyncRunnable runnable;
  private Activity activity;

  public ProgressAsyncTask(Activity activity, AsyncRunnable runnable) {
    this.runnable = runnable;
    this.dlgProgresso = new ProgressDialog(activity);
    this.dlgProgresso.setCancelable(false);
    this.dlgProgresso.setCanceledOnTouchOutside(false);
  }

  /**
   * Keeping the fragment lets onPostExecute detect a fragment that detached while the work ran.
   */
  public ProgressAsyncTask(Fragment fragment, AsyncRunnable runnable) {
    this.runnable = runnable;
    this.dlgProgresso = new ProgressDialog(fragment.getActivity());
    this.fragment = fragment;
    this.dlgProgresso.setCancelable(false);
    this.dlgProgresso.setCanceledOnTouchOutside(false);
  }

  public ProgressAsyncTask(Activity activity, String title, AsyncRunnable runnable) {
    this(activity, runnable);
    this.dlgProgresso.setTitle(title);
  }

  /**
   * The constructors that take text chain to the activity constructor, so they share its
   * non-cancelable setup.
   */
  public ProgressAsyncTask(Activity activity, String title, String msg, AsyncRunnable runnable) {
    this(activity, runnable);
    this.dlgProgresso.setMessage(msg);
    this.dlgProgresso.setTitle(title);
  }

  @Override
  protected void onPreExecute() {
    this.dlgProgresso.show();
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
    // If the fragment has detached, the method dismisses the dialog and returns early, skipping
    // onUiThread.
    if (fragment != null && fragment.getActivity() == null) {
      this.dlgProgresso.dismiss();
      return;
    }
    this.runnable.onUiThread(exc);
    // onUiThread runs while the dialog is still showing, and the dialog is dismissed only
    // afterwards.
    this.dlgProgresso.dismiss();
  }

  public ProgressDialog getProgressDialog() {
    return this.dlgProgresso;
  }

}
