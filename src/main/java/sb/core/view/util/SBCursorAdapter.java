package sb.core.view.util;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;

import sb.core.view.AcaoItem;

/**
 * Extensão personalizada dos {@link CursorAdapter} utilizados internamente
 * pelo framework.
 */
public abstract class SBCursorAdapter extends CursorAdapter {

	
	/** Flag que indica se as ações estão habilitadas. */
	private boolean acaoEnabled;
	
	/** TemplateItem associado. */
	public TemplateItem templateItem;
	
	
	/**
	 * Construtor padrão.
	 * <p>
	 * Herdados de CursorAdapter:
	 * 
	 * @param context
	 *            O contexto a ser utilizado a partir do framework Android
	 * @param c
	 *            O cursor a ser utilizado por este adapter.
	 * @param flags
	 *            Flags
	 */
	public SBCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	
	/**
	 * Construtor alternativo, com o parâmetro autoRequery de {@link CursorAdapter}.
	 */
	public SBCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}
	
	/**
	 * Ações não são suportadas por este adapter; sempre retorna null.
	 */
	public AcaoItem adicionarAcao(int id, String titulo, int iconeOpcao, View.OnClickListener listener, SelectionValidator validador){
		return null;
	}
		
	/**
	 * Habilita ou desabilita as ações.
	 */
	public void setAcaoEnabled(boolean acaoEnabled){
		this.acaoEnabled = acaoEnabled;
	}
	
	/**
	 * Redefine o TemplateItem a ser utilizado na renderização dos itens
	 * 
	 * @see TemplateItem
	 */
	public void setTemplateItem(TemplateItem templateItem) {
		this.templateItem = templateItem;
	}
	
	
	/**
	 * Retorna o TemplateItem utilizado por esta coleção.
	 * 
	 * @see TemplateItem
	 */
	public TemplateItem getTemplateItem() {
		return templateItem;
	}
	
}
