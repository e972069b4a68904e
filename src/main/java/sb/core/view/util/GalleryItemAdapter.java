/*
 * Binds cursor rows into gallery image cells that support multi-selection. A long press toggles a
 * row's selection, and while any row is selected a plain tap also toggles instead of reaching the
 * supplied click listener. The selected state is shown by making an overlay and a check icon
 * visible, and the renderer then draws the cell. Column indexes for the url and resId columns are
 * looked up from the cursor, and again when the cursor is changed.
 */
package sb.core.view.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Serializable;

import sb.core.R;

public class GalleryItemAdapter extends CursorCollectionAdapter implements View.OnLongClickListener{

	private Context mContext;
	private CollectionItemRenderer itemRenderer;
	private int imageUrlCursorIndex;
    private int resIdCursorIndex;
    private View.OnClickListener onClickListener;

    public GalleryItemAdapter(Activity activity, int itemResLayout, Cursor cursor, CollectionItemRenderer itemRenderer, View.OnClickListener onClickListener ) {
        super(activity, itemResLayout, cursor);
        this.mContext = activity;
        this.itemRenderer = itemRenderer;
        this.onClickListener = onClickListener;
        // getColumnIndex returns -1 for a missing column, which the bind step checks for.
        imageUrlCursorIndex = cursor.getColumnIndex("url");
        resIdCursorIndex = cursor.getColumnIndex("resId");
    }

    @Override
    public void onInitView(CollectionItemHolder holder) {

        super.onInitView(holder);
    }

    @Override
	public void onBindView(final CollectionItemHolder holder, Cursor cursor, int position) {
		final Serializable itemId = holder.uid;
		// The value read here is discarded; it is only read when the url column is present.
		if (imageUrlCursorIndex >= 0) {
			cursor.getString(imageUrlCursorIndex);
		}

        if (multiselector.isSelectable()) {
			holder.itemView.setOnLongClickListener(this);
		}

        holder.itemView.setActivated(multiselector.isSelected(itemId));
        // A new listener replaces any earlier one on every bind, so the selection check happens at
        // the time of the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (multiselector.getSelectedIds().length > 0) {
                    onLongClick(v);
                } else {
                    // The supplied click listener must be non-null when nothing is selected.
                    onClickListener.onClick(v);
                }
            }
        });

        updateCheckedState(holder, multiselector.isSelected(itemId));

        // Rendering runs after the selection state is applied.
        itemRenderer.onItemRendering(holder, mContext, cursor);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
        imageUrlCursorIndex = cursor.getColumnIndex("url");
        resIdCursorIndex = cursor.getColumnIndex("resid");

	}

    @Override
    public boolean onLongClick(View v) {
        CollectionItemHolder holder = (CollectionItemHolder) v.getTag();
        if (holder.uid != null) {
            onItemSelected(holder);
        }
        // Rows with a null uid cannot be selected, and their long press is not consumed.
        return holder.uid != null;
    }

    private void updateCheckedState(CollectionItemHolder holder, boolean checked) {
		ImageView mainImage = holder.mainImage;
		// The item layout must contain the check and overlay views for the selected state to show.
		ImageView imageCheck = (ImageView) holder.itemView.findViewById(R.id.collection_item_mainimage_check);
		ViewGroup mainImageContainer = holder.mainImageContainer;
        View imageOverlay = holder.itemView.findViewById(R.id.collection_item_mainimage_overlay);

        try {
            if (checked) {
                imageOverlay.setVisibility(View.VISIBLE);
                imageCheck.setVisibility(View.VISIBLE);
            } else {
                imageOverlay.setVisibility(View.GONE);
                imageCheck.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
		}
	}
}
