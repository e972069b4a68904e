package sb.core.view.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** Entidade que atua como handler de Views para itens em coleções e listas */
public interface RecyclerItemHandler<T extends RecyclerView.ViewHolder>{

	/**Retorna a quantidade total de itens gerenciados por este RecyclerItemHandler*/
	public int count();

	/** Renderiza o item correspondente à posição indicada*/
	public void render(Context context,  T holder, int posicao);
	
}
