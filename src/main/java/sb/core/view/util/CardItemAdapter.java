/*
 * Binds cursor rows into card-style list items, optionally sizing each card so that a set number
 * of rows fills the height of an ancestor of the card collection view. CursorCollectionAdapter
 * drives the calls: onInitView runs once per new holder to inflate the optional content layout and
 * attach listeners, and onBindView then afterBindView run for each row. The CollectionItemRenderer
 * gets a hook at each stage. Recycled holders are counted between binds, and that count is passed
 * to the renderer before the next bind. The sizing setters and setScaleType are read later, during
 * creation or binding, not when they are called.
 */
package sb.core.view.util;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import sb.core.R;
import sb.core.util.Metrics;

public class CardItemAdapter extends CursorCollectionAdapter
        implements View.OnLongClickListener, View.OnLayoutChangeListener {

    private TemplateItem templateItem;
    private View.OnClickListener onClickListener;
    private CollectionItemRenderer itemRenderer;
    private Integer contentResLayout;
    private boolean adjustCardSize;
    private boolean banner;
    private View view;
    private Integer numberOfVisibleRows;
    /**
     * Number of holders recycled since the last bind; onViewRecycled increments it and onBindView
     * hands it to the renderer and resets it.
     */
    private int visibleItensCount = 0;
    private ImageView.ScaleType scaleType;
    /**
     * Pixel values converted from dimension resources by setItemOffset and setLayoutOffset; both
     * stay 0 until those setters are called.
     */
    private int itemOffsetPixel;
    private int layoutMarginOffsetPixel;

    public CardItemAdapter(Activity activity,
                           int itemResLayout,
                           Cursor cursor,
                           View cardCollectionLayoutView,
                           TemplateItem templateItem,
                           Integer contentResLayout,
                           CollectionItemRenderer itemRenderer) {
        this(activity, itemResLayout, cursor, cardCollectionLayoutView, templateItem, contentResLayout, itemRenderer, null);
        // Only this constructor registers the layout listener; onDetachedFromRecyclerView removes
        // it again.
        cardCollectionLayoutView.addOnLayoutChangeListener(this);
    }

    public CardItemAdapter(Activity activity,
                           int itemResLayout,
                           Cursor cursor,
                           View cardCollectionLayoutView,
                           TemplateItem templateItem,
                           Integer contentResLayout,
                           CollectionItemRenderer itemRenderer,
                           View.OnClickListener onClickListener) {
        super(activity, itemResLayout, cursor);
        this.templateItem = templateItem;
        this.contentResLayout = contentResLayout;
        this.onClickListener = onClickListener;
        this.itemRenderer = itemRenderer;
        this.view = cardCollectionLayoutView;
    }

    @Override
    public void onBindView(CollectionItemHolder holder, Cursor cursor, int position) {

        // Tells the renderer how many rows were recycled since the previous bind, once, before
        // this bind; for example, three recycles followed by a bind pass 3, and the next bind
        // passes nothing.
        if (visibleItensCount > 0) {
            itemRenderer.beforeItensRender(visibleItensCount);
            visibleItensCount = 0;
        }

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        Serializable itemId = holder.uid;

        if (numberOfVisibleRows != null) {

            // Assumes the card collection view sits four parent levels below the view whose
            // measured height is split among the rows.
            View cardCollectionParent = (View) view.getParent().getParent().getParent().getParent();
            int measuredHeight = cardCollectionParent.getMeasuredHeight();

            // Adds 16dp to the parent height, subtracts both layout margins, divides by the row
            // count with integer division, then subtracts both item offsets and 5px. For example,
            // with a height of 1000, a 16dp value of 32, a margin of 10, 3 rows and an offset of
            // 4: (1000 + 32 - 20) / 3 = 337, and 337 - 8 - 5 = 324.
            layoutParams.height = (measuredHeight + new Metrics(view.getContext()).pixelFromDP(16) - layoutMarginOffsetPixel * 2) / (numberOfVisibleRows) - (itemOffsetPixel * 2) - 5;

            // When banner is set, the first row keeps the full computed height and is never
            // reduced by the bar heights below.
            if (banner && position == 0) {
                // the banner item keeps the full computed height
            } else if (adjustCardSize) {
                // Requires the activity to contain views with the ids tabs, toolbar and
                // filterbar_container; the filter bar's height is subtracted twice.
                layoutParams.height -= getActivity().findViewById(R.id.tabs).getHeight();
                layoutParams.height -= getActivity().findViewById(R.id.toolbar).getHeight();
                layoutParams.height -= getActivity().findViewById(R.id.filterbar_container).getHeight() * 2;
            }

            // Sets the minimum height as well, so the card cannot shrink below the computed value.
            holder.itemView.setMinimumHeight(layoutParams.height);
        }

        // The long-click listener is attached only while items are selectable, and it is not
        // removed when they stop being selectable.
        if (multiselector.isSelectable()) {
            holder.itemView.setOnLongClickListener(this);
        }

        holder.itemView.setActivated(multiselector.isSelected(itemId));

        if (templateItem == null) {
            if (holder.mainText != null) {
                // Without a template, the text is the first cursor column, or the literal "!ERRO!"
                // when the cursor has no columns.
                holder.mainText.setText(cursor.getColumnCount() > 0 ? cursor.getString(0) : "!ERRO!");
            }
        } else {
            if (holder.mainText != null) {
                holder.mainText.setText(templateItem.format(cursor));
            }
        }

        // The renderer runs after the activation state and main text are set, so it can override
        // both.
        itemRenderer.onItemRendering(holder, getActivity(), cursor);
    }

    @Override
    public void onViewDetachedFromWindow(CollectionItemHolder holder) {
        itemRenderer.onItemViewDattachFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(CollectionItemHolder holder) {
        itemRenderer.onItemViewAttachedToWindow(holder);
    }

    @Override
    public void afterBindView(CollectionItemHolder holder, Cursor cursor) {
        super.afterBindView(holder, cursor);

        itemRenderer.afterItemRender(holder, getActivity(), cursor);

    }

    @Override
    public void onViewRecycled(CollectionItemHolder holder) {
        super.onViewRecycled(holder);
        // Counted here so that the next onBindView can report it through beforeItensRender.
        visibleItensCount++;

    }

    @Override
    public void onInitView(CollectionItemHolder holder) {
        // The content layout is inflated into collection_item_content; mainText is then looked up
        // again because the lookup in onCreateViewHolder ran before this content existed.
        if (contentResLayout != null) {
            ViewGroup cardItemContent = (ViewGroup) holder.itemView.findViewById(R.id.collection_item_content);

            View contentView = LayoutInflater.from(holder.itemView.getContext()).inflate(contentResLayout, cardItemContent, false);

            cardItemContent.addView(contentView);

            holder.mainText = (TextView) holder.itemView.findViewById(R.id.collection_item_maintext);
        }

        if (holder.mainImage != null) {
            holder.mainImage.setAdjustViewBounds(true);
            // scaleType is applied only when a holder is created, so setScaleType must be called
            // before the list creates its holders.
            holder.mainImage.setScaleType(scaleType);
        }

        if (onClickListener != null) {
            // The listener is attached only when a holder is created, so a later
            // setOnClickListener reaches only holders created after it.
            holder.itemView.setOnClickListener(onClickListener);
        }
    }

    public void setAdjustCardSize(boolean adjustCardSize) {
        this.adjustCardSize = adjustCardSize;
    }

    public void setBanner(boolean banner) {
        this.banner = banner;
    }

    public void setNumberOfVisibleRows(Integer numberOfVisibleRows) {
        this.numberOfVisibleRows = numberOfVisibleRows;
    }

    public void setItemOffset(int itemMargemOffset) {
        // Takes a dimension resource id, not a pixel count, and converts it to pixels immediately.
        this.itemOffsetPixel = getActivity().getResources().getDimensionPixelOffset(itemMargemOffset);
    }

    public void setLayoutOffset(int layoutMarginOffset) {
        this.layoutMarginOffsetPixel = getActivity().getResources().getDimensionPixelOffset(layoutMarginOffset);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public boolean onLongClick(View view) {
        // The view's tag is the holder stored by CollectionAdapter.onCreateViewHolder; returning
        // true consumes the long press.
        onItemSelected((CollectionItemHolder) view.getTag());
        return true;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        view.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    public void setItemRenderer(CollectionItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
