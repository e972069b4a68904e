/*
 * Holds a button description: an id, an optional iconeId and texto, an optional cor and a click
 * listener, set through the constructor overloads or the setters. Fields that a constructor does
 * not take keep their defaults: iconeId 0, texto null and cor null.
 */
package sb.core.view;

import android.view.View;

public class BotaoItem {
	private int id;
	private int iconeId;
	private CharSequence texto;
	private View.OnClickListener clickListener;
	private Integer cor;

	public BotaoItem(int id, CharSequence texto) {
		this.id = id;
		this.texto = texto;
	}

	public BotaoItem(int id, int iconeId) {
		this.id = id;
		this.iconeId = iconeId;
	}

	public BotaoItem(int id, CharSequence texto, int iconeId) {
		this.id = id;
		this.texto = texto;
		this.iconeId = iconeId;
	}

	/**
	 * Argument order tells this apart from (id, texto, iconeId): here the int after id is cor, so
	 * new BotaoItem(1, 5, "Ok") stores cor 5.
	 */
	public BotaoItem(int id, int cor, CharSequence texto){
		this.id = id;
		this.texto = texto;
		this.cor = cor;
	}

	public BotaoItem(int id, int cor, int iconeId) {
		this.id = id;
		this.iconeId = iconeId;
		this.cor = cor;
	}

	public BotaoItem(int id, int cor, CharSequence texto, int iconeId) {
		this.id = id;
		this.texto = texto;
		this.iconeId = iconeId;
		this.cor = cor;
	}

	public int getId() {
		return id;
	}

	public int getIconeId() {
		return iconeId;
	}


	public void setIconeId(int iconeId) {
		this.iconeId = iconeId;
	}

	public CharSequence getTexto() {
		return texto;
	}

	public void setTexto(CharSequence texto) {
		this.texto = texto;
	}


	public Integer getCor() {
		return cor;
	}

	public void setCor(Integer cor) {
		this.cor = cor;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
