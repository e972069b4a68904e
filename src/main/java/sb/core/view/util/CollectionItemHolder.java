/*
 * Holds the views found once per row in CollectionAdapter.onCreateViewHolder, plus the row's id,
 * which CursorCollectionAdapter reads from the first cursor column on each bind. Views that the
 * layout lacks stay null.
 */
package sb.core.view.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionItemHolder extends RecyclerView.ViewHolder {
    /**
     * Used as the selection key; it is null when the row's first column is null.
     */
    public Serializable uid;
    public ImageView mainImage;
    public List<View> botoesLaterais = new ArrayList<>();
    public ViewGroup mainImageContainer;
    public ViewGroup itemContent;
    public TextView mainText;
    public ProgressBar mainImageProgressBar;
    public SwipeLayout swipeLayout;
    public ViewSwitcher mediaViewSwitcher;

    public CollectionItemHolder(View itemView) {
        super(itemView);
    }
}
