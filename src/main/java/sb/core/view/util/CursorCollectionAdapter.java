/*
 * Adapter base that maps each adapter position to the same cursor row and uses the first column as
 * the row's uid. The final create and bind methods fix the order of the subclass hooks: onInitView
 * runs once per new holder after its views are found, and for each bind the cursor is moved, uid
 * is set, and then onBindView and afterBindView run.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import android.view.ViewGroup;

public abstract class CursorCollectionAdapter extends CollectionAdapter {

    private Cursor cursor;

    public CursorCollectionAdapter(Activity activity,
                                   int itemResLayout, Cursor cursor) {

        super(activity, itemResLayout);
        this.cursor = cursor;
    }

    @Override
    public final CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionItemHolder holder = super.onCreateViewHolder(parent, viewType);
        onInitView(holder);

        return holder;
    }

    @Override
    public final void onBindViewHolder(CollectionItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Subclasses read the current row from the cursor, so it must be positioned before the
        // hooks run.
        cursor.moveToPosition(position);

        // A null first column gives a null uid, which GalleryItemAdapter treats as not selectable.
        holder.uid = cursor.isNull(0) ? null : cursor.getString(0);

        onBindView(holder, cursor, position);

        afterBindView(holder, cursor);
    }

    @Override
    public void onViewRecycled(CollectionItemHolder holder) {
        super.onViewRecycled(holder);
    }

    public void afterBindView(CollectionItemHolder holder, Cursor cursor) {

    }

    public abstract void onBindView(CollectionItemHolder holder, Cursor cursor, int position);

    public void onInitView(CollectionItemHolder holder) {

    }

    @Override
    public int getItemCount() {
        // The cursor must be non-null whenever the list asks for its size.
        return cursor.getCount();
    }

    public void changeCursor(Cursor cursor) {
        // The previous cursor is not closed by this method; the whole list is rebound against the
        // new one.
        this.cursor = cursor;
        notifyDataSetChanged();
    }

}
