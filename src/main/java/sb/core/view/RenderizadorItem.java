package sb.core.view;

import android.content.Context;
import android.database.Cursor;

import sb.core.view.support.CursorAdapterDefault;

/**
 * Callback that CursorAdapterDefault calls last in bindView, so an implementation can override
 * anything the adapter already set on the row.
 */
public interface RenderizadorItem {
    /**
     * Permite que o implementador efetue a renderização de cada item do cursor
     * @param vh viewholder que contem o item
     * @param context contexto da atividade que efetua a renderizacao
     * @param cursor cursor
     */
    public void OnRenderizarItem(CursorAdapterDefault.ViewHolder vh, Context context, Cursor cursor);
}
