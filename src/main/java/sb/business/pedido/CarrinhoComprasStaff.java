/*
 * Transaction bracketing and log output; callers call begin, then success, then end.
 */
package sb.business.pedido;

public interface CarrinhoComprasStaff {
	public void beginTransaction();
	public void setTransactionSuccessful();
	public void endTransaction();
	public void log(String mensagem);
}
