/*
 * Callback pair: a saved card with its default flag, or a failure message.
 */
package sb.interfaces;

import sb.cartao.SalvarCartaoClienteDataClass;

public interface AddCardCallBack {
    void addCardSuccess(SalvarCartaoClienteDataClass card, Boolean isDefault);
    void addCardFailure(String message);
}
