package sb.core.util;

import android.app.ProgressDialog;

/**
 * Work unit for ProgressAsyncTask. onBackground runs off the UI thread, and any exception it
 * throws is passed to onUiThread.
 */
public abstract class AsyncRunnable {

  /**
   *
   * Preencha este método pra chamar o processamento em background.
   *
   */
  public abstract void onBackground(ProgressDialog dlgProgress) throws Exception;

  /**
   *
   * Preencha este método pra atualizar a UI depois de performado o processamento em background,
   * agora na UIThread.
   *
   */
  public void onUiThread(Exception exc) {}
}
