package sb.core.view;

import android.view.View;

import sb.core.view.util.SelectionValidator;

/**
 * An action offered on the selected items of a collection: menu id, title, icon, the click that runs
 * it and the validator that decides whether it shows for the current selection.
 */
public class AcaoItem {
	private final int id;
	private final String descricao;
	private final int iconeId;
	/**
	 * The only mutable field: the click can be replaced after the action is built.
	 */
	private View.OnClickListener click;
	private final SelectionValidator selectionValidator;

	public AcaoItem(int id, String descricao, int iconeId, View.OnClickListener click, SelectionValidator selectionValidator) {
		this.id = id;
		this.descricao = descricao;
		this.iconeId = iconeId;
		this.click = click;
		this.selectionValidator = selectionValidator;
	}

	public int getId() {
		return id;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getIconeId() {
		return iconeId;
	}

	public View.OnClickListener getClick() {
		return click;
	}

	/**
	 * Replaces the listener; callers that read getClick afterwards get the new one.
	 */
	public void setClick(View.OnClickListener click) {
		this.click = click;
	}

	/**
	 * Decides whether the action shows for the current selection.
	 */
	public SelectionValidator getSelectionValidator() {
		return selectionValidator;
	}
}
