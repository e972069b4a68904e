package sb.core.util;

/**
 * Work unit for JSLProgressAsyncTask. Background exceptions are delivered to onUiThread rather
 * than thrown.
 */
public abstract class JSLAsyncRunnable {

  /**
   *
   * Preencha este método pra chamar o processamento em background.
   *
   */
  public abstract void onBackground(JSLProgressDialog jslProgressDialog) throws Exception;

  /**
   *
   * Preencha este método pra atualizar a UI depois de performado o processamento em background,
   * agora na UIThread.
   *
   */
  public void onUiThread(Exception exc) {}
}
