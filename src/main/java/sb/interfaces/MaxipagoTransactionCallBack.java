/*
 * Callback receiving a result string on success and nothing on failure.
 */
package sb.interfaces;

public interface MaxipagoTransactionCallBack {
    void onSuccess(String result);
    void onFailure();
}
