/*
 * Base RecyclerView adapter that inflates the item layout, caches each row's views in a
 * CollectionItemHolder, and manages item selection along with a contextual action mode built from
 * a list of AcaoItem actions. Subclasses call onItemSelected when a row is pressed. The first
 * selected item starts the action mode, and its callback adds every action to the mode's menu.
 * Deselecting the last item finishes the mode, and destroying the mode clears all selections.
 * Adding an action makes items selectable, which subclasses check before attaching long-click
 * listeners.
 */
package sb.core.view.util;

import android.app.Activity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sb.core.R;
import sb.core.view.AcaoItem;
import sb.core.view.support.DumbSelectionValidator;

public abstract class CollectionAdapter
        extends RecyclerView.Adapter<CollectionItemHolder> {

    /**
     * Shared with subclasses, which read isSelectable and isSelected while binding rows.
     */
    protected Multiselector multiselector = new Multiselector();

    private ActionMode actionMode;
    private Menu contextualMenu;
    private List<AcaoItem> acaoList = new ArrayList<>();
    private Activity activity;
    private Integer itemResLayout;
    private ChoiceMode choiceMode;
    private ItemPositionListener itemPositionListener;

    public CollectionAdapter(Activity activity, int itemResLayout) {
        this.activity = activity;
        this.itemResLayout = itemResLayout;
        this.choiceMode = ChoiceMode.SINGLE_SELECTION;
    }

    @Override
    public CollectionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, as RecyclerView requires; the holder is stored
        // as the view's tag so that click listeners can recover it.
        View view = LayoutInflater.from(parent.getContext()).inflate(itemResLayout, parent, false);

        CollectionItemHolder holder = new CollectionItemHolder(view);
        holder.mainImageContainer = (ViewGroup) view.findViewById(R.id.collection_item_mainimage_container);
        holder.itemContent = (ViewGroup) view.findViewById(R.id.collection_item_content);
        holder.mainImage = (ImageView) view.findViewById(R.id.collection_item_mainimage);
        holder.mainText = (TextView) view.findViewById(R.id.collection_item_maintext);
        holder.mainImageProgressBar = (ProgressBar) view.findViewById(R.id.collection_item_mainimage_progress);
        holder.mediaViewSwitcher = (ViewSwitcher) view.findViewById(R.id.media_view_switcher);

        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(CollectionItemHolder holder, int position) {
        if (itemPositionListener != null) {
            itemPositionListener.onPositionChanged(this, position);
        }

        // Re-records a selected id under the holder's current adapter position. Under
        // CursorCollectionAdapter this runs before uid is read from the cursor, so holder.uid
        // still holds the id from the holder's previous binding.
        if (multiselector.isSelected(holder.uid)) {
            multiselector.setSelected(holder.uid, holder.getAdapterPosition(), true);
        }
    }

    public AcaoItem adicionarAcao(int id, String nome, int iconeOpcao, View.OnClickListener click, SelectionValidator selectionValidator) {
        AcaoItem acao = new AcaoItem(id, nome, iconeOpcao, click, selectionValidator);
        acaoList.add(acao);

        // Only the first action flips the list to selectable, and a full rebind then lets
        // subclasses attach long-click listeners to rows already on screen.
        if (!multiselector.isSelectable()) {
            multiselector.setSelectable(true);
            notifyDataSetChanged();
        }

        // If the action mode menu already exists, the action is added to it at once instead of
        // waiting for the next mode.
        if (contextualMenu != null) {
            registerAcao(acao);
        }

        return acao;
    }

    public AcaoItem adicionarAcao(int id, String nome, int iconeOpcao, View.OnClickListener click) {
        DumbSelectionValidator dumbSelectionValidator = new DumbSelectionValidator();
        return adicionarAcao(id, nome, iconeOpcao, click, dumbSelectionValidator);

    }

    private void registerAcao(final AcaoItem acao) {
        // The action id is used both as the menu item id and as its order.
        final MenuItem item = contextualMenu.add(0, acao.getId(), acao.getId(), acao.getDescricao());
        item.setIcon(acao.getIconeId());
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The action's click listener receives a null view, and clearSelections then
                // finishes the mode, which clears the selections.
                acao.getClick().onClick(null);
                CollectionAdapter.this.clearSelections();
                return true;
            }
        });
    }


    protected void onItemSelected(CollectionItemHolder holder) {
        if (choiceMode == ChoiceMode.NO_SELECTION) return;

        final Serializable itemId = holder.uid;

        // In single selection, pressing a different item while one is selected clears everything
        // and ends the mode instead of selecting the new item. For example, with A selected, a
        // long press on B leaves nothing selected.
        if (choiceMode == ChoiceMode.SINGLE_SELECTION && multiselector.size() >= 1 && !multiselector.isSelected(itemId)) {
            _clearSelections();
            if (actionMode != null) {
                actionMode.finish();
            }
            return;
        }

        multiselector.setSelected(itemId, holder.getAdapterPosition(), !multiselector.isSelected(itemId));

        holder.itemView.setActivated(multiselector.isSelected(itemId));

        if (multiselector.isSelected(itemId)) {

            if (actionMode == null) {
                // contextualMenu is filled in by the callback's onCreateActionMode when the mode
                // starts.
                actionMode = activity.startActionMode(new AcaoListenerCallback());
            }

        }

        if (multiselector.size() == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else {
            // atualiza o estado dos botões de acordo com as regras de seleção
            for (AcaoItem acaoi : acaoList) {
                MenuItem menuItem = contextualMenu.findItem(acaoi.getId());

                // Each action's validator decides its visibility from the pressed row;
                // holder.mainImage must be present because its tag is passed along.
                boolean visible = acaoi.getSelectionValidator().onSelection(holder.itemView, this, holder.getAdapterPosition(), holder.mainImage.getTag());

                menuItem.setVisible(visible);
            }

        }
        notifyItemChanged(holder.getAdapterPosition());
        getActivity().invalidateOptionsMenu();
    }

    private void _clearSelections() {
        multiselector.clearSelections();
        // Rebinds every row so that no row keeps its activated state.
        notifyDataSetChanged();
    }

    public void clearSelections() {
        // Only finishes the action mode; the selections themselves are cleared in
        // onDestroyActionMode. When no mode is active, nothing is cleared.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void setItemResLayout(int itemResLayout) {
        this.itemResLayout = itemResLayout;
    }

    public Integer getItemResLayout() {
        return itemResLayout;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setItemChecked(Serializable itemId) {
        // Marks the id without a known position (-1) and without notifying the adapter.
        multiselector.setSelected(itemId, -1, true);
    }

    public boolean isItemChecked(Serializable itemId) {
        return multiselector.isSelected(itemId);
    }

    public Serializable[] getCheckedItemsIds() {
        return multiselector.getSelectedIds();
    }

    private class AcaoListenerCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // actionMode is cleared first, so the next selection starts a new mode.
            CollectionAdapter.this.actionMode = null;
            _clearSelections();
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            CollectionAdapter.this.contextualMenu = menu;

            for (AcaoItem acao : acaoList) {
                registerAcao(acao);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }
    }


    public List<AcaoItem> getAcaoList() {
        return acaoList;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAcaoList(List<AcaoItem> acaoList) {
        this.acaoList = acaoList;
        // Unlike adicionarAcao, this does not rebind, so rows already bound get long-click
        // listeners only on their next bind.
        if (!multiselector.isSelectable() && acaoList.size() > 0) {
            multiselector.setSelectable(true);
        }
        if (contextualMenu != null) {
            for (AcaoItem acao : acaoList) {
                // Only actions whose id is not already in the open menu are added, which avoids
                // duplicate menu items.
                if (contextualMenu.findItem(acao.getId()) == null) {
                    registerAcao(acao);
                }
            }
        }
    }

    public void setItemPositionListener(ItemPositionListener itemPositionListener) {
        this.itemPositionListener = itemPositionListener;
    }

    public interface ItemPositionListener {
        /**
         * Called at the start of every bind with the position being bound.
         */
        public void onPositionChanged(CollectionAdapter collectionAdapter, int position);
    }

}
