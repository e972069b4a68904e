/*
 * Row callbacks: CardItemAdapter calls each of them at its bind, recycle-count and attach or
 * detach points, while GalleryItemAdapter calls only onItemRendering.
 */
package sb.core.view.util;

import android.content.Context;
import android.database.Cursor;

public interface CollectionItemRenderer {

	void onItemRendering(CollectionItemHolder collectionItemHolder, Context context, Cursor cursor);

	void onItemViewDattachFromWindow(CollectionItemHolder collectionItemHolder);

	void onItemViewAttachedToWindow(CollectionItemHolder collectionItemHolder);

	void beforeItensRender(int visibleItensCount);

	void afterItemRender(CollectionItemHolder holder, Context context, Cursor cursor);
}
