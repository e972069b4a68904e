/*
 * Callback receiving a JSONArray of output parameters on success, nothing on failure.
 */
package sb.interfaces;

import org.json.JSONArray;

public interface CadastroClienteCallBack {
    void onSuccess(JSONArray paramsOutput);
    void onFailure();
}
