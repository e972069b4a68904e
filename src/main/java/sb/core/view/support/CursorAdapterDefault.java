/*
 * Binds database cursor rows to swipeable list rows. newView inflates a row, adds one side button
 * per registered BotaoItem and caches the views in a ViewHolder. bindView fills the text from the
 * template or the first column, sizes it, draws a letter badge and passes the holder to the
 * RenderizadorItem. A long click, or a tap on the left image, checks a single row and opens an
 * action mode whose menu holds the registered actions, each shown or hidden by its
 * SelectionValidator. The callback, contextualMenu, actionMode and the list's checked position are
 * shared state. Ending the mode clears the selection.
 */
package sb.core.view.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import sb.core.R;
import sb.core.view.AcaoItem;
import sb.core.view.BarraFiltro;
import sb.core.view.BaseFragment;
import sb.core.view.BotaoItem;
import sb.core.view.RenderizadorItem;
import sb.core.view.util.SelectionValidator;
import sb.core.view.util.TemplateItem;

/**
 * Classe que gerencia a obtenção de view apartir de um registro retornado do banco de dados
 */
public class CursorAdapterDefault extends CursorSwipeAdapter {

    /**
     * Background given to the checked row by updateCheckedState.
     */
    private static final int HIGHLIGHT_COLOR = 0x999BE6FF;
    /**
     * Menu of the open action mode. It is null until AcaoListenerCallback.onCreateActionMode runs,
     * and registerAcao dereferences it, so actions added earlier are registered when the mode is
     * created.
     */
    private Menu contextualMenu;
    private List<AcaoItem> acaoList = new ArrayList<AcaoItem>();
    /**
     * Null while no action mode is open. clearSelections uses it to choose between clearing the
     * list directly and finishing the mode.
     */
    private ActionMode actionMode;
    protected static final String TAG = CursorAdapterDefault.class.getSimpleName();
    private TemplateItem template;
    private BaseFragment fragment;
    private LayoutInflater inflater;
    /**
     * Read only in newView, so a button added later appears only on rows inflated after that.
     * Recycled views keep their old set.
     */
    private List<BotaoItem> botaoItemList = new ArrayList<BotaoItem>();
    private ListView listv;
    private RenderizadorItem renderizador;
    private int itemResLayout;
    /**
     * These two build the round letter badge drawn on the left image.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
            .round();

    public CursorAdapterDefault(Context context, Cursor c, TemplateItem template, BaseFragment fragment, ListView listv, int itemResLayout, RenderizadorItem renderizador) {
        super(context, c, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.template = template;
        this.fragment = fragment;
        this.renderizador = renderizador;
        this.listv = listv;
        this.itemResLayout = itemResLayout;
        // Single choice lets getCheckedItemPosition name the one row that the actions, the
        // callback and onRowSelection work on.
        this.listv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public void setTemplate(String template) {
        this.template = new TemplateItem(template);
    }

    /**
     * bindView() é chamado para preencher a view de um item da listView com os dados do registro atual do cursor
     *
     * @param view
     * @param context
     * @param cursor
     */
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // The holder was stored by newView, so every view bound here must have been created by
        // newView.
        final ViewHolder vh = (ViewHolder) view.getTag();
        // A row with no side buttons cannot be swiped.
        vh.swipeLayout.setSwipeEnabled(vh.botoesLaterais.size() > 0);
        for (View btView : vh.botoesLaterais) {
            BotaoItem btItem = (BotaoItem) btView.getTag();
            ImageView imgView = (ImageView) btView.findViewById(R.id.base_list_item_slider_opt_icon);
            TextView textView = (TextView) btView.findViewById(R.id.base_list_item_slider_opt_text);
            btView.setOnClickListener(btItem.getClickListener());
            if (btItem.getCor() != null) {
                btView.setBackgroundColor(btItem.getCor());
            }

            if (btItem.getTexto() != null) {
                textView.setText(btItem.getTexto());
                textView.setVisibility(View.VISIBLE);
            } else
                textView.setVisibility(View.GONE);

            // An icon id of zero or less hides the image.
            if (btItem.getIconeId() > 0) {
                // só recarrega o ícone quando ele mudou
                if (imgView.getTag() == null || btItem.getIconeId() != (Integer) imgView.getTag()) {
                    Drawable drawable = context.getResources().getDrawable(btItem.getIconeId());
                    imgView.setImageDrawable(drawable);
                    imgView.setTag(btItem.getIconeId());
                }
                imgView.setVisibility(View.VISIBLE);
            } else
                imgView.setVisibility(View.GONE);
        }

        Log.d(TAG, "bindView - template: " + template);
        // Without a template the first column is shown. A cursor with no columns shows "!ERRO!".
        if (template == null) {
            vh.texto.setText(cursor.getColumnCount() > 0 ? cursor.getString(0) : "!ERRO!");
        } else
            vh.texto.setText(template.format(cursor));
        // The badge and background follow the list's checked state for this cursor position, so
        // recycled views do not keep another row's highlight.
        updateCheckedState(view,  listv.isItemChecked(cursor.getPosition()), vh.texto.getText().toString());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 1080 px wide screen gives 1030. With a visible left image 120 px wide, the
        // text gets 910.
        int largura = displaymetrics.widthPixels - 50;
        if (vh.imagemEsquerda.getVisibility() != View.GONE)
            largura -= vh.imagemEsquerda.getLayoutParams().width;
        vh.texto.setMaxWidth(largura);
        vh.texto.setWidth(largura);


        // The row key is the first column as a string, or the Integer -1 when there are no
        // columns. The left image gets the same tag, and actions and validators receive that tag.
        vh.tag = cursor.getColumnCount() > 0 ? cursor.getString(0) : -1;
        vh.imagemEsquerda.setTag(cursor.getColumnCount() > 0 ? cursor.getString(0) : -1);

        // The font is loaded from assets on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-light.ttf");
        vh.texto.setTypeface(tf);

        // The listener is recreated on each bind because the view may now show a different cursor
        // position.
        vh.imagemEsquerda.setOnClickListener(new SelecaoClickListener(view, cursor.getPosition()));
        // The renderer runs last, so it can override anything set above.
        renderizador.OnRenderizarItem(vh, context, cursor);
    }

    /**
     * newView() é chamado quando há necessidade de criar uma nova view para um item da listView
     *
     * @param context
     * @param cursor
     * @param parent
     * @return
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The item layout's root must be a SwipeLayout, or this cast fails.
        SwipeLayout view = (SwipeLayout) inflater.inflate(itemResLayout, parent, false);
        final ViewHolder vh = new ViewHolder();
        vh.swipeLayout = view;
        // Each button view is tagged with its BotaoItem, which bindView reads back. Adding any
        // button also shows the swipe marker.
        for (BotaoItem btItem : botaoItemList) {
            View inflate = inflater.inflate(R.layout._base_list_item_slider_opt, view, false);
            vh.botoesLaterais.add(inflate);
            inflate.setTag(btItem);
            ((ViewGroup) view.findViewById(R.id.base_list_item_slider)).addView(inflate);
            (view.findViewById(R.id.base_list_item_swipe_marker)).setVisibility(View.VISIBLE);

            inflate.setOnClickListener(btItem.getClickListener());
        }
        vh.imagemEsquerda = ((ImageView) view.findViewById(R.id.base_list_item_imagemesquerda3));
        vh.texto = ((TextView) view.findViewById(R.id.base_list_item_texto));
        vh.carregandoImagemEsquerda = ((ProgressBar) view.findViewById(R.id.base_list_item_imagemEsquerdaProgress));
        view.setTag(vh);
        vh.view = view;
        // The same key is set again in bindView. Setting it here gives a fresh row a tag before
        // its first bind.
        vh.imagemEsquerda.setTag(cursor.getColumnCount() > 0 ? cursor.getString(0) : -1);

        return view;
    }

    public int getSwipeLayoutResourceId(int position) {
        return R.id.base_list_item_rootlayout;
    }

    @Override
    public void closeAllItems() {

    }

    /**
     * A checked row gets a blank gray badge, the highlight and the check icon. An unchecked row
     * gets its first character, for example "Abc" gives "A", or a space when the text is empty, on
     * a color derived from the whole text, with a transparent background.
     */
    private void updateCheckedState(View v, boolean marcarSelecionado, String descricao) {
        ImageView imagemEsquerda = ((ImageView) v.findViewById(R.id.base_list_item_imagemesquerda3));
        ImageView imagemCheckEsquerda = ((ImageView) v.findViewById(R.id.base_list_item_imagemcheckesquerda));
        if (marcarSelecionado) {
            imagemEsquerda.setImageDrawable(mDrawableBuilder.build(" ", 0xFF616161));
            v.setBackgroundColor(HIGHLIGHT_COLOR);
            imagemCheckEsquerda.setVisibility(View.VISIBLE);
        } else {
            String inicial = descricao.isEmpty() ? " " : String.valueOf(descricao.charAt(0));
            TextDrawable drawable = mDrawableBuilder.build(inicial, mColorGenerator.getColor(descricao));
            imagemEsquerda.setImageDrawable(drawable);
            v.setBackgroundColor(Color.TRANSPARENT);
            imagemCheckEsquerda.setVisibility(View.GONE);

        }
    }


    /**
     * The action id is used as both the item id and its order. contextualMenu must already be set.
     */
    private void registerAcao(final AcaoItem acao) {

        MenuItem add = contextualMenu.add(0, acao.getId(), acao.getId(), acao.getDescricao());
        add.setIcon(fragment.getContext().getResources().getDrawable(acao.getIconeId()));
        add.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The checked row's child index is its position minus the first visible one, for
                // example 12 - 10 = 2. An off-screen row has no child, so a fresh view is built
                // through the adapter.
                View rowView = listv.getChildAt(listv.getCheckedItemPosition() - listv.getFirstVisiblePosition());
                if (rowView == null)
                    rowView = listv.getAdapter().getView(listv.getCheckedItemPosition(), null, listv);

                View imagemEsquerda = rowView.findViewById(R.id.base_list_item_imagemesquerda3);

                // The action receives the left image, whose tag is the row key.
                acao.getClick().onClick(imagemEsquerda);
                // This finishes the action mode, or clears the choices when no mode is open.
                clearSelections();
                return true;
            }
        });
    }

    /**
     * Opening the mode runs onCreateActionMode, which sets contextualMenu and adds every action.
     * The menu is then cleared so that the filter bar is its only item.
     */
    public void showFilterBar(BarraFiltro barraFiltro) {
        Activity actionBarActivity = fragment.getActivity();
        actionMode = actionBarActivity.startActionMode(new AcaoListenerCallback());

        contextualMenu.clear();
        int opt1 = 12;
        MenuItem filterOption = contextualMenu.add(0, opt1, opt1, "");
        filterOption.setActionProvider(new BarraFiltroActionProvider(fragment.getActivity(), barraFiltro));
        filterOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }


    /**
     * Adiciona botão como slider no item que será colocado na lista.
     *
     * @param iconeId     recurso id
     * @param cor         cor de fundo
     * @param texto       texto
     * @param clickListener ação que deve ser executada quando
     * @return BotaoItem gerado
     */
    public BotaoItem adicionarBotaoLateral(int id, int cor, int iconeId, CharSequence texto, View.OnClickListener clickListener) {
        // The three overloads differ only in whether the BotaoItem gets text, an icon or both.
        // Each one appends it to botaoItemList.
        BotaoItem botaoItem = new BotaoItem(id, cor, texto, iconeId);
        botaoItem.setClickListener(clickListener);
        botaoItemList.add(botaoItem);
        return botaoItem;
    }

    /**
     * Adiciona botão como slider no item que será colocado na lista.
     *
     * @param cor         cor de fundo
     * @param iconeId     recurso id
     * @param clickListener ação que deve ser executada quando
     * @return BotaoItem gerado
     */
    public BotaoItem adicionarBotaoLateral(int id, int cor, int iconeId, View.OnClickListener clickListener) {
        BotaoItem botaoItem = new BotaoItem(id, cor, iconeId);
        botaoItem.setClickListener(clickListener);
        botaoItemList.add(botaoItem);
        return botaoItem;
    }

    /**
     * Adiciona botão como slider no item que será colocado na lista.
     *
     * @param cor         cor de fundo
     * @param text        CharSequence com o texto
     * @param clickListener ação que deve ser executada quando
     * @return BotaoItem gerado
     */
    public BotaoItem adicionarBotaoLateral(int id, int cor, CharSequence text, View.OnClickListener clickListener) {
        BotaoItem botaoItem = new BotaoItem(id, cor, text);
        botaoItem.setClickListener(clickListener);
        botaoItemList.add(botaoItem);
        return botaoItem;
    }


    /**
     * The first action turns on long click. The isLongClickable check keeps the listener from
     * being installed twice. If a menu is already open, the action is added to it at once.
     */
    public AcaoItem adicionarAcao(int id, String nome, int iconeOpcao, View.OnClickListener click, SelectionValidator selectionValidator) {
        AcaoItem acao = new AcaoItem(id, nome, iconeOpcao, click, selectionValidator);
        acaoList.add(acao);
        if (!listv.isLongClickable()) {
            listv.setLongClickable(true);
            listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onRowSelection(view, position);
                    return true;
                }
            });
        }
        if (contextualMenu != null) registerAcao(acao);
        return acao;
    }

    /**
     * Gerencia a seleção por seguro ou clique longo na view da lista que está vinculada com este Adapter.
     *
     * @param rowView  View que da seleção.
     * @param position Index da View na lista.
     */
    private void onRowSelection(View rowView, int position) {
        if (acaoList.size() > 0) {
            // Selecting the checked row again unchecks it and finishes the mode.
            if (listv.isItemChecked(position))
            {
                listv.setItemChecked(position,false);
                actionMode.finish();
            }
            else {
                // Choices are cleared first, so only this row ends up checked.
                listv.clearChoices();
                listv.setItemChecked(position,true);
                if (actionMode == null) {
                    Activity actionBarActivity = fragment.getActivity();
                    while (actionBarActivity.getParent() != null) actionBarActivity = actionBarActivity.getParent();
                    actionMode = actionBarActivity.startActionMode(new AcaoListenerCallback());
                }

                // Each action's validator gets the row, a null adapter, the position and the row
                // key, and its result sets the item's visibility.
                for (AcaoItem acaoi : acaoList) {
                    MenuItem menuItem = contextualMenu.findItem(acaoi.getId());
                    if (menuItem != null)
                        menuItem.setVisible(acaoi.getSelectionValidator().onSelection(rowView, null, position, ((ViewHolder) rowView.getTag()).imagemEsquerda.getTag()));
                }



            }
            // The badge is redrawn for the row's new state in both branches.
            updateCheckedState(rowView, listv.isItemChecked(position), ((ViewHolder) rowView.getTag()).texto.getText().toString());
        } else {
            Toast.makeText(rowView.getContext(), "Sem ações para essa lista.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With DumbSelectionValidator the action is always visible.
     */
    public AcaoItem adicionarAcao(int id, String nome, int iconeOpcao, View.OnClickListener click) {
        return adicionarAcao(id, nome, iconeOpcao, click, new DumbSelectionValidator());
    }

    /**
     * With no mode open, the choices are cleared and the list is redrawn. Otherwise finishing the
     * mode calls onDestroyActionMode, which nulls actionMode and calls this again to take the
     * first branch.
     */
    public void clearSelections() {
        if (actionMode == null) {
            listv.clearChoices();
            listv.deferNotifyDataSetChanged();
            listv.invalidate();
        }

        else
            actionMode.finish();

    }

    /**
     * The given list is stored as is, not copied. Long click is enabled only when the list has at
     * least one action.
     */
    public void setAcaoList(List<AcaoItem> acaoList) {
        this.acaoList = acaoList;
        if (!listv.isLongClickable() && acaoList.size() > 0) {
            listv.setLongClickable(true);
            listv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    onRowSelection(view, position);
                    return true;
                }
            });
        }
        if (contextualMenu != null) {
            for (AcaoItem acaoItem : acaoList) {
                registerAcao(acaoItem);
            }
        }
    }

    public List<AcaoItem> getAcaoList() {
        return acaoList;
    }

    /**
     * Only rows inflated after this call use the new list.
     */
    public void setBotaoItemList(List<BotaoItem> botaoItemList) {
        this.botaoItemList = botaoItemList;
    }

    public List<BotaoItem> getBotaoItemList() {
        return botaoItemList;
    }

    /**
     * Encapsula items reutilizáveis da view
     */
    public class ViewHolder {
        public ProgressBar carregandoImagemEsquerda;
        public ImageView imagemEsquerda;
        /**
         * Set by bindView to the row key, and read through getTag.
         */
        private Object tag;
        public SwipeLayout swipeLayout;
        public TextView texto;
        public View view;
        public List<View> botoesLaterais = new ArrayList<View>();

        // Get the tag
        public Object getTag() {
            return tag;
        }
    }

    /**
     * Classe responsável pela ação de menu e tratamento de cliques referentes à mesma.
     */
    private class AcaoListenerCallback implements ActionMode.Callback {
        /**
         *
         * @param mode
         * @param menu Menu do flutuante que se abre ao selecionar uma coluna na listView
         * @return
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Every action in acaoList is added to the new menu here.
            contextualMenu = menu;
            for (AcaoItem acao : acaoList) {
                registerAcao(acao);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // Clicks are handled by the listener each item got in registerAcao, not here.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // getCheckedItemPosition is -1 when no row is checked. Otherwise that row's badge is
            // reset before the choices are cleared.
            if (listv.getCheckedItemPosition() >= 0) {
                View view = listv.getChildAt(listv.getCheckedItemPosition() - listv.getFirstVisiblePosition());
                if (view == null)
                    view = listv.getAdapter().getView(listv.getCheckedItemPosition(), null, listv);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                updateCheckedState(viewHolder.view, false, viewHolder.texto.getText().toString());
            }
            // actionMode is nulled first, so clearSelections clears the choices instead of
            // finishing the mode again.
            actionMode = null;
            clearSelections();
        }
    }

    /**
     * Keeps the row view and the cursor position from bind time for taps on the row's left image.
     */
    private class SelecaoClickListener implements View.OnClickListener {

        private View rowView;
        private int position;


        public SelecaoClickListener(View rowView, int position) {
            this.rowView = rowView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "OnClick esquerda View: " + v);
            // Clicks on the row itself are ignored. Selection needs long click, which is enabled
            // only once there is at least one action.
            if (v != rowView && listv.isLongClickable()) {
                onRowSelection(rowView, position);
            }
        }

    }

    /**
     * Disables group 0, which holds every action and filter item added here, and then finishes the
     * mode, which also clears the selection.
     */
    public void onPause() {
        if (actionMode != null) {
            actionMode.getMenu().setGroupEnabled(0, false);
            actionMode.finish();
        }
    }
}
