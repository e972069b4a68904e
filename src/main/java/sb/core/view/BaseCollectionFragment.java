/*
 * Shows rows from a SQL query in a RecyclerView as a simple list, a grid of tiles or cards, or a
 * gallery, with swipe-to-refresh, item actions, filtering and paging. Subclasses supply the query
 * through getSelect and the item template through getItemTemplate. onInit runs before the first
 * layout, and onReady runs once after the first load. A load first runs the entity loader in the
 * background through runAsync; then, on the UI thread, loadLocal adds the condition, group, order
 * and limit to the select and swaps the adapter's cursor. If the fragment is paused when the
 * background work ends, the local query waits for onResume; PagedScrollListener raises the limit
 * by one page as the user nears the end.
 */
package sb.core.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sb.core.R;
import sb.core.RecyclerViewReadyCallback;
import sb.core.bean.SBBean;
import sb.core.util.AsyncRunnable;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.support.ItemOffsetDecoration;
import sb.core.view.util.CardItemAdapter;
import sb.core.view.util.ChoiceMode;
import sb.core.view.util.CollectionAdapter;
import sb.core.view.util.CollectionItemHolder;
import sb.core.view.util.CollectionItemRenderer;
import sb.core.view.util.CursorCollectionAdapter;
import sb.core.view.util.GalleryItemAdapter;
import sb.core.view.util.ListItemAdapter;
import sb.core.view.util.SelectionValidator;
import sb.core.view.util.TemplateItem;

public abstract class BaseCollectionFragment extends BaseFilteredFragment implements CollectionItemRenderer {

  private static final String TAG = BaseCollectionFragment.class.getSimpleName();
  /**
   * Used only in filtrar, to turn Date values into quoted timestamp text inside entity loader
   * filter strings. It is static, so every instance shares the same formatter.
   */
  private static final SimpleDateFormat universalDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMAN);
  private String fonteTexto = "fonts/roboto-light.ttf";
  /**
   * Inner content layout handed to CardItemAdapter for tiles and cards; setItemResLayout sets it
   * to null.
   */
  private Integer itemContentResLayout = R.layout._base_collection_tile_item_content;
  /**
   * When null, initRecyclerView picks a default item layout for the current collection type.
   */
  private Integer itemResLayout;
  /**
   * Dimension resource for the spacing around cards or tiles; null means the default dimension for
   * the type.
   */
  private Integer itemOffset;
  private Integer layoutOffset = R.dimen.frontLayoutMargin;
  /**
   * Incremented on every adicionarAcao call, so each action added in this instance gets its own
   * id.
   */
  private int acaoIdCounter = 0;
  private Dialog progressDialog = null;
  /**
   * Set in onPause and cleared in onResume. A background load that finishes while this is true
   * sets executarNoOnResume instead of running the local query.
   */
  private boolean activityPaused;
  private boolean executarNoOnResume;
  /**
   * limit feeds the LIMIT clause and grows by pageSize (default 50) for each new page. offset goes
   * only to the entity loader and is set to the old limit when a page is added.
   */
  private Integer limit;
  private Integer pageSize;
  private Integer offset = 0;
  /**
   * selectAtual and condicaoAtual hold the last select and condition run locally, reused by
   * reloads and paging. The AsyncTask pair holds the query waiting for the background entity load.
   */
  private String selectAtual;
  private String condicaoAtual;
  private String selectAsyncTask;
  private String condicaAsyncTask;
  private boolean banner;
  /**
   * When true, neither the list divider nor the grid offset decoration is added.
   */
  private boolean removeLine = false;
  /**
   * When true, tiles and cards use a two-column grid whose span lookup widens the marked
   * positions. Otherwise they use numberOfColumns equal columns.
   */
  private boolean useSpanLook = false;
  private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

  /**
   * SIMPLE_LIST uses ListItemAdapter on a linear layout and GALLERY uses GalleryItemAdapter on a
   * grid. TILES and CARDS share CardItemAdapter and differ only in default frame layout and
   * default offset.
   */
  public enum CollectionType {
    SIMPLE_LIST, TILES, CARDS, GALLERY
  }

  private CollectionType collectionType = CollectionType.SIMPLE_LIST;
  private RecyclerViewReadyCallback recyclerViewReadyCallback;
  private boolean adjustCardSize;
  private int numberOfColumns = 1;
  /**
   * When non-null, tiles and cards turn off auto-measure and pass this row count to the adapter.
   */
  private Integer numberOfVisibleRows = null;
  private String orderBy;
  private String groupBy;
  private SwipeRefreshLayout swipeRefreshLayout;
  private TextView mensagem_lista_vazia;
  /**
   * When true, an empty text filter or a period filter with no value sets limit to 0, so nothing
   * is listed until a value is entered.
   */
  private boolean emptyByDefault;
  private ChoiceMode choiceMode = ChoiceMode.SINGLE_SELECTION;
  private RecyclerView recyclerView;
  private CursorCollectionAdapter adapter;
  private TemplateItem templateItem = new TemplateItem();
  private Class<? extends SBBean>[] beanClasses;
  private String[] entityLoaderFilters;
  private List<AcaoItem> acaoList = new ArrayList<>();
  /**
   * Starts as an empty single-column cursor, so the first adapter has a cursor before any query
   * runs. Only the initializer and setDatasource assign it; loadLocal changes the adapter's cursor
   * but not this field.
   */
  private Cursor currentCursor = new MatrixCursor(new String[]{"_id"});
  private SQLiteDatabase database;
  private Context context;
  /**
   * Last adapter position reported by PagedScrollListener; stopScroll scrolls back to it.
   */
  int position;
  /**
   * The first onResume only sets this flag, because onViewCreated has already started loading.
   * Later resumes re-run the local query.
   */
  private boolean hasResumed = false;
  /**
   * Becomes true once the first load is handled. After that, onInit is skipped and onViewCreated
   * re-runs the local query instead of a full load.
   */
  private boolean ready;
  private boolean autoHideFab = false;
  private boolean showAsyncDialog = false;
  /**
   * The offset decoration attached last, kept so it can be removed before a new one is added.
   */
  private ItemOffsetDecoration actualItemDecoration;
  private Handler hideFabOnTopHandler = new Handler(Looper.getMainLooper());
  private Runnable hideFabOnTopRunnable;
  private boolean hideFabOnTop = false;
  /**
   * Positions and counts read by the span lookup of the two-column grid; -1 turns off the position
   * checks.
   */
  private int ultimoItemSelecionadoImpar = -1;
  private int primeiroItemBonificadoImpar = -1;
  private int itensBonificadosSize = 0;
  private int itensSelecionadosSize = 0;
  private int containerID;

  /**
   * Called from onCreateView only while ready is false, before the item template is read and
   * before onViewCreated runs.
   */
  protected abstract void onInit(Bundle savedInstanceState);

  /**
   * Called once: either after the first local query in execultAsyncTask, or directly from
   * onViewCreated when getSelect returns null.
   */
  protected abstract void onReady();

  /**
   * Returning null skips loading in onViewCreated and onResume.
   */
  protected abstract String getSelect();

  /**
   * Read again on every onCreateView and set into the shared templateItem.
   */
  protected abstract String getItemTemplate();

  public BaseCollectionFragment() {
    Log.d("", "created");
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for the layout managers, decorations and adapters built in onCreateView and
    // initRecyclerView, so onAttach must have run first.
    this.context = context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    onBeforeCreateView();

    // The inflated layout must contain the recyclerview, swipeRefreshLayout and
    // base_collection_layout_text ids, since they are used below without null checks.
    View rootView = inflater.inflate(setLayoutCollection(), container, false);

    // Reset on every view creation. Because onInit runs only until ready, a subclass that wants
    // these after a view rebuild must set them again elsewhere.
    autoHideFab = false;
    hideFabOnTop = false;

    // Records the id of the container's parent, not of the container itself. It stays 0 when there
    // is no parent.
    if (container != null && container.getParent() != null) {
      containerID = ((ViewGroup) container.getParent()).getId();
    }

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
    // Default pull-to-refresh behaviour; setSwipeRefresh replaces this listener.
    swipeRefreshLayout.setOnRefreshListener(
      () -> {
        reloadCollection();
        // The spinner stops as soon as the reload is handed to runAsync, not when the data
        // arrives.
        swipeRefreshLayout.setRefreshing(false);
      }
    );
    mensagem_lista_vazia = (TextView) rootView.findViewById(R.id.base_collection_layout_text);
    mensagem_lista_vazia.setText(R.string.mensagem_lista_vazia);
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(onScrollListener());

    // Example: with no page size set, pageSize becomes 50, and onViewCreated then sets limit to
    // 50.
    if (pageSize == null) {
      setPageSize(50);
    }

    if (!ready) {
      onInit(savedInstanceState);
    }

    if (templateItem == null) {
      templateItem = new TemplateItem(getItemTemplate());
    } else {
      templateItem.setTemplate(getItemTemplate());
    }

    // Used by the scroll listener to hide the FAB and make it unclickable after scrolling stops.
    hideFabOnTopRunnable = () -> {
      if (getFab() != null) {
        getFab().clearAnimation();
        getFab().hide();
        getFab().setClickable(false);
      }
    };

    // The RecyclerView is freshly inflated here, so one divider is added per view creation unless
    // setRemoveLine was called before this point, for example in onInit.
    if (!removeLine) {
      recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    return rootView;
  }

  private void onBeforeCreateView() {}

  public int getContainerId() {
    return containerID;
  }

  public int setLayoutCollection() {
    return R.layout._fragment_base_colletion;
  }

  /**
   * Replaces the default refresh listener, so the caller must stop the spinner itself, for example
   * with stopSwipeAnimator.
   */
  protected void setSwipeRefresh(final SwipeRefreshLayout.OnRefreshListener onRefreshListener) {
    swipeRefreshLayout.setEnabled(true);
    swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
  }

  protected void disableSwipeRefresh() {
    swipeRefreshLayout.setEnabled(false);
  }

  public void stopSwipeAnimator(){
    swipeRefreshLayout.setRefreshing(false);
  }

  protected void setMensagem_lista_vazia(String mensagem_lista_vazia) {
    this.mensagem_lista_vazia.setText(mensagem_lista_vazia);
  }

  /**
   * Unlike the String overload, this one ignores calls made before the view exists.
   */
  public void setMensagem_lista_vazia(int val_string) {
    if(mensagem_lista_vazia != null) {
      this.mensagem_lista_vazia.setText(getString(val_string));
    }
  }

  /**
   * Forwards scroll events to the overridable hooks and hides the soft keyboard on every scroll
   * state change. With hideFabOnTop, it hides the FAB 3 seconds after scrolling stops. With
   * autoHideFab, it shows the FAB when scrolling up and hides it when scrolling down.
   */
  private RecyclerView.OnScrollListener onScrollListener() {
    return new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        onCollectionScrollStateChanged(recyclerView, newState);

        if (getFab() != null && hideFabOnTop && getFab().isShown()) {
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing the pending callback first restarts the 3-second delay, so only the last
            // idle state hides the FAB.
            hideFabOnTopHandler.removeCallbacks(hideFabOnTopRunnable);
            hideFabOnTopHandler.postDelayed(hideFabOnTopRunnable, 3000L);
          }
        }

        if (getActivity() != null && getView() != null) {
          InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          if (mgr != null) mgr.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onCollectionScrolled(recyclerView, dx, dy);

        FloatingActionButton actionButton = getFab();

        if (autoHideFab && actionButton != null) {
          // A negative dy means the content moved down, that is, the user scrolled toward the top.
          if (dy < 0 && !actionButton.isShown()) {
            actionButton.setClickable(true);
            actionButton.clearAnimation();
            actionButton.show();
          } else if (dy > 0 && actionButton.isShown()) {
            actionButton.setClickable(false);
            actionButton.clearAnimation();
            actionButton.hide();
          }
        }
      }
    };
  }

  public void onCollectionScrolled(RecyclerView recyclerView, int dx, int dy) {}

  public void onCollectionScrollStateChanged(RecyclerView recyclerView, int newState) {}

  @Override
  public void beforeItensRender(int visibleItensCount) {}

  @Override
  public void onItemViewDattachFromWindow(CollectionItemHolder viewHolder) {}

  @Override
  public void onItemViewAttachedToWindow(CollectionItemHolder viewHolder) {}

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initRecyclerView(view);

    String select = getSelect();

    if (limit == null) {
      setLimit(pageSize);
    }

    if (select == null && !ready) {
      onReady();
      // Copies the actions added in onReady, so a later adapter rebuild can pass them on through
      // setAcaoList.
      acaoList = adapter.getAcaoList();
      getBarraFiltro().exibirFiltros();
      ready = true;
    } else {
      if (!ready) {
        loadCollection(select);
      } else if (select != null) {
        loadLocal(select, getCondicaoAtual(), orderBy, limit);
      }
    }
  }

  /**
   * Rebuilds the layout manager and adapter when there is no adapter, or when the adapter no
   * longer matches list versus non-list. The RecyclerView is inflated anew in onCreateView, so
   * each view creation rebuilds; switching only among tiles, cards and gallery does not force a
   * rebuild.
   */
  private void initRecyclerView(View view) {
    if (recyclerView.getAdapter() == null
      || (collectionType == CollectionType.SIMPLE_LIST && !(adapter instanceof ListItemAdapter))
      || (collectionType != CollectionType.SIMPLE_LIST && (adapter instanceof ListItemAdapter))) {

      if (collectionType == CollectionType.SIMPLE_LIST) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts from currentCursor, which holds setDatasource rows or the empty
        // initial cursor. Query results come back through the loadLocal call that onViewCreated
        // runs after this.
        adapter = new ListItemAdapter(getActivity(), itemResLayout == null ? R.layout._base_collection_list_item : itemResLayout, currentCursor, templateItem, this, new ItemClickListener());

        // Lists use the divider only, so any grid offset decoration left from an earlier type is
        // removed.
        recyclerView.removeItemDecoration(actualItemDecoration);
      }

      else if (collectionType == CollectionType.GALLERY) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, numberOfColumns));
        // The gallery adapter gets no template item; only the gallery branch here sets the choice
        // mode.
        adapter = new GalleryItemAdapter(getActivity(), itemResLayout == null ? R.layout._base_collection_thumb_gallery_item : itemResLayout, currentCursor, this, new ItemClickListener());
        adapter.setChoiceMode(choiceMode);

        recyclerView.removeItemDecoration(actualItemDecoration);
      }

      else {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
          @Override
          public int getSpanSize(int i) {
            // The marked odd items take the full row width
            if ((ultimoItemSelecionadoImpar >= 0 && i == ultimoItemSelecionadoImpar)
              || (primeiroItemBonificadoImpar >= 0 && i == primeiroItemBonificadoImpar)) {
              if (i == primeiroItemBonificadoImpar && itensBonificadosSize > 1) {
                return 1;
              }
              return 2;
            } else {
              return 1;
            }
          }
        });

        // The span-lookup manager is always built but is used only when useSpanLook is set.
        recyclerView.setLayoutManager(useSpanLook ? gridLayoutManager : new GridLayoutManager(context, numberOfColumns));
        // An explicit itemResLayout wins. Otherwise CARDS gets the card frame and TILES gets the
        // tile frame.
        adapter = new CardItemAdapter(getActivity(), itemResLayout == null ? (collectionType == CollectionType.CARDS ? R.layout._base_collection_card_item_frame : R.layout._base_collection_tile_item_frame) : itemResLayout, currentCursor, view, templateItem, itemContentResLayout, this);

        Log.d(TAG, "--- collectionType " + collectionType);
        Log.d(TAG, "--- getNumberOfColumns " + getNumberOfColumns());
        Log.d(TAG, "--- getNumberOfVisibleRows " + getNumberOfVisibleRows());
        Log.d(TAG, "--- numberOfVisibleRows " + numberOfVisibleRows);

        // With a fixed number of visible rows, auto-measure is turned off so the adapter can size
        // its items. Otherwise the layout manager measures its own content.
        if (numberOfVisibleRows != null) {
          if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().setAutoMeasureEnabled(false);
          }
          ((CardItemAdapter) adapter).setNumberOfVisibleRows(numberOfVisibleRows);
        } else {
          if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            recyclerView.getLayoutManager().setAutoMeasureEnabled(true);
          }
        }

        ((CardItemAdapter) adapter).setAdjustCardSize(adjustCardSize);
        ((CardItemAdapter) adapter).setBanner(banner);
        ((CardItemAdapter) adapter).setScaleType(scaleType);
        // The old decoration is removed before a new one is made, so repeated rebuilds do not
        // stack offsets.
        recyclerView.removeItemDecoration(actualItemDecoration);

        int offsetValue;

        // offsetValue is a dimension resource id. The same id goes to the decoration and to the
        // adapter, so spacing and item sizing agree.
        if (itemOffset != null) {
          offsetValue = itemOffset;
          actualItemDecoration = new ItemOffsetDecoration(context, itemOffset);
        } else {
          if (collectionType == CollectionType.CARDS) {
            offsetValue = R.dimen.card_default_offset;
          } else {
            offsetValue = R.dimen.tile_default_offset;
          }
          actualItemDecoration = new ItemOffsetDecoration(context, offsetValue);
        }

        if (!removeLine) {
          recyclerView.addItemDecoration(actualItemDecoration);
        }

        ((CardItemAdapter) adapter).setItemOffset(offsetValue);
        ((CardItemAdapter) adapter).setLayoutOffset(layoutOffset);
        ((CardItemAdapter) adapter).setOnClickListener(new ItemClickListener());
      }

      // The position listener drives paging and the visibility of the empty-list text.
      adapter.setItemPositionListener(new PagedScrollListener());
      adapter.setAcaoList(acaoList);

      // One-shot listener: it removes itself after the first layout pass, so afterLoadRecyclerView
      // runs once per adapter build from here.
      this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            if (recyclerViewReadyCallback != null) {
              recyclerViewReadyCallback.onLayoutReady();
            }
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
      );

      // Assigned after the listener is registered but before any layout pass can run, so the
      // listener finds it set.
      recyclerViewReadyCallback = () -> afterLoadRecyclerView(recyclerView, adapter);

      recyclerView.setAdapter(adapter);
    }
  }

  /**
   * Hook called after the first layout of a new adapter and again after every completed async
   * load.
   */
  public void afterLoadRecyclerView(RecyclerView recyclerView, CursorCollectionAdapter adapter) {}

  public CursorCollectionAdapter getAdapter() {
    return adapter;
  }

  /**
   * Must be called before onCreateView finishes to suppress the divider, and before
   * initRecyclerView to suppress the grid offset.
   */
  protected void setRemoveLine() {
    removeLine = true;
  }

  /**
   * The short overloads reuse the loader classes and filters from the last load or from
   * setEntityLoaderParams.
   */
  protected void loadCollection(String select) {
    loadCollection(select, null, beanClasses, entityLoaderFilters);
  }

  protected void loadCollection(String select, String condicao) {
    loadCollection(select, condicao, beanClasses, entityLoaderFilters);
  }

  private void loadCollection(String select, String condicao, final Bundle args) {
    loadCollection(select, condicao, beanClasses, args, entityLoaderFilters);
  }

  @Override
  public void onPause() {
    super.onPause();
    activityPaused = true;
  }

  private void loadCollection(String select, String condicao, final Class<? extends SBBean>[] entityLoaderClasses, String... entityLoaderFilters) {
    loadCollection(select, condicao, entityLoaderClasses, null, entityLoaderFilters);
  }

  /**
   * A null select returns before any state changes. Otherwise the method stores the loader
   * classes, filters, select and condition, then runs the entity loader in the background with
   * limit, offset and args. On the UI thread, an exception goes to onLoadCollectionException;
   * otherwise the local query runs now or is deferred to onResume if paused. The two branches
   * differ only in the runAsync variant, chosen by showAsyncDialog.
   */
  private void loadCollection(String select, String condicao, final Class<? extends SBBean>[] entityLoaderClasses, final Bundle args, String... entityLoaderFilters) {
    Log.d(TAG, " INICIO - carregarLista(String select, String condicao)");
    Log.d(TAG, "antes select: " + select);
    Log.d(TAG, "condicao: " + condicao);
    if (select == null)
      return;
    // These fields are overwritten, so later reloadCollection calls reuse these classes and
    // filters.
    beanClasses = entityLoaderClasses;
    this.entityLoaderFilters = entityLoaderFilters;
    Log.d(TAG, "depois select: " + select);
    Log.d(TAG, " MEIO 1 - carregarLista");
    this.selectAsyncTask = select;
    this.condicaAsyncTask = condicao;

    if (!showAsyncDialog) {
      progressDialog = BaseCollectionFragment.this.runAsync(false, new AsyncRunnable() {
        @Override
        public void onBackground(ProgressDialog dialog) throws Exception {
          // With no loader or no classes, the background step does nothing, but the local query
          // still runs.
          if (getEntityLoader() != null && entityLoaderClasses != null) {
            getEntityLoader().load(entityLoaderClasses, limit, offset, args, entityLoaderFilters);
          }
        }

        @Override
        public void onUiThread(Exception backgroundException) {
          if (backgroundException != null) {
            onLoadCollectionException(backgroundException);
          } else {
            // Deferral avoids touching the adapter while paused; onResume runs execultAsyncTask
            // and clears the flag.
            if (!activityPaused) {
              execultAsyncTask();
            } else {
              executarNoOnResume = true;
            }
          }
        }
      });
    } else {
      progressDialog = BaseCollectionFragment.this.runAsync(new JSLAsyncRunnable() {

        @Override
        public void onBackground(JSLProgressDialog dialog) throws Exception {
          if (getEntityLoader() != null && entityLoaderClasses != null) {
            getEntityLoader().load(entityLoaderClasses, limit, offset, args, entityLoaderFilters);
          }
        }

        @Override
        public void onUiThread(Exception backgroundException) {
          if (backgroundException != null) {
            onLoadCollectionException(backgroundException);
          } else {
            if (!activityPaused) {
              execultAsyncTask();
            } else {
              executarNoOnResume = true;
            }
          }
        }

      });
    }
  }

  /**
   * Does nothing until a local query has run once. The select is taken from getSelect again, while
   * the stored condition is reused.
   */
  protected void reloadLocal() {
      if (selectAtual != null) {
          String select = getSelect();
          loadLocal(select, condicaoAtual, orderBy, limit);
      }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Dismisses the dialog handle from the last runAsync call.
    if (progressDialog != null)
      progressDialog.dismiss();
  }

  /**
   * Builds the final SQL and swaps the adapter's cursor. Example, assuming solveBindings leaves
   * the text unchanged: select "SELECT * FROM t", condition "and x = 1", orderBy "order by name",
   * limit 50 give "SELECT * FROM t WHERE x = 1 order by  name limit 50". An empty select leaves
   * the current cursor in place.
   */
  private void loadLocal(String select, String condicao, String orderBy, Integer limit) {
    if (select.equals(""))
      return;
    // Stores the select before bindings are solved, so each reload solves them again.
    selectAtual = select;
    select = solveBindings(select);
    Log.d(TAG, "Select with bindings solved: " + select);
    if (condicao != null && !"".equals(String.valueOf(condicao).trim())) {
      // Only a lower-case or upper-case where surrounded by spaces counts as an existing clause;
      // in every other case WHERE is added.
      select += !select.contains(" where ") && !select.contains(" WHERE ") ? " WHERE" : " AND";

      if (condicao.length() > 5 && "and ".equalsIgnoreCase(condicao.trim().substring(0, 4))) {
        condicao = condicao.trim().substring(4);
      }

      select += " " + condicao;
      // Keeps the condition without its leading "and ", so a later reload builds the same clause
      // again.
      condicaoAtual = condicao;
    }

    select += groupBy != null ? " group by " + groupBy.replace("group by", "") : "";
    select += orderBy != null ? " order by " + orderBy.replace("order by", "") : "";
    select += limit != null ? " limit " + limit : "";
    // Runs on the database passed to setDatabase, which must be set before any query.
    Cursor cursor = this.database.rawQuery(select, null);
    adapter.changeCursor(cursor);

    if(cursor.getCount()>0){
      setMensagemListaVaziaVisible(false);
    }else{
      setMensagemListaVaziaVisible(true);
    }
  }

  /**
   * Scrolls back to the last position reported by the adapter.
   */
  public void stopScroll(){
    recyclerView.scrollToPosition(getPosition());
  }

  /**
   * Full async reload with the last local select and condition. If no local query has run yet,
   * selectAtual is null and loadCollection returns at once.
   */
  protected void reloadCollection() {
    loadCollection(selectAtual, condicaoAtual);
  }

  protected void reloadCollection(final Bundle args) {
    loadCollection(selectAtual, condicaoAtual, args);
  }

  /**
   * Default handling only prints the stack trace; subclasses override this to report failures.
   */
  protected void onLoadCollectionException(Exception e) {
    e.printStackTrace();
  }

  protected void afterCollectionLoaded() {}

  protected void beforeLoadCollection() {}

  protected void onItemClick(CollectionItemHolder viewHolder, String itemId) {}

  /**
   * Passes only the first checked id on to the single-item overload; a null or empty list does
   * nothing.
   */
  protected void aoSelecionarAcao(AcaoItem acao, List<Serializable> checkedItemsIds) {
    if (checkedItemsIds != null && checkedItemsIds.size() > 0) {
      aoSelecionarAcao(acao, checkedItemsIds.get(0));
    }
  }

  protected void aoSelecionarAcao(AcaoItem acao, Serializable checkedItemId) {}

  /**
   * Needs the adapter, so call it after initRecyclerView, for example in onReady. The returned
   * action sends the checked ids to aoSelecionarAcao when clicked.
   */
  protected AcaoItem adicionarAcao(String descricao, int iconeOpcao, SelectionValidator selectionValidator) {
    AcaoItem acaoItem = adapter.adicionarAcao(acaoIdCounter++, descricao, iconeOpcao, null, selectionValidator);
    acaoItem.setClick(new AcaoItemClickListener(acaoItem));
    return acaoItem;
  }

  protected AcaoItem adicionarAcao(String descricao, int iconeOpcao) {
    AcaoItem acaoItem = adapter.adicionarAcao(acaoIdCounter++, descricao, iconeOpcao, null);
    acaoItem.setClick(new AcaoItemClickListener(acaoItem));
    return acaoItem;
  }

  /**
   * This variant and the next use the caller's listener directly, so aoSelecionarAcao is not
   * called for them.
   */
  protected void adicionarAcao(String descricao, int iconeOpcao, View.OnClickListener click) {
    adapter.adicionarAcao(acaoIdCounter++, descricao, iconeOpcao, click);
  }

  protected void adicionarAcao(String descricao, int iconeOpcao, View.OnClickListener click, SelectionValidator selectionValidator) {
    adapter.adicionarAcao(acaoIdCounter++, descricao, iconeOpcao, click, selectionValidator);
  }

  /**
   * Each row needs one value per column; MatrixCursor.addRow rejects rows of the wrong length.
   */
  public void setDatasource(String[] columns, Object[]... rows) {
    setDatasource(columns, Arrays.asList(rows));
  }

  protected void setDatasource(String[] columns, List<Object[]> rows) {
    MatrixCursor newCursor = new MatrixCursor(columns);
    for (Object[] row : rows) {
      newCursor.addRow(row);
    }
    adapter.changeCursor(newCursor);
    adapter.setChoiceMode(choiceMode);
    // Kept in currentCursor, so an adapter rebuilt by initRecyclerView starts from these rows.
    currentCursor = newCursor;
  }

  @Override
  public void onResume() {
    super.onResume();

    String select = getSelect();
    // The query runs only from the second resume on, because the first one follows the load
    // started in onViewCreated.
    if (select != null && hasResumed) {
      loadLocal(select, getCondicaoAtual(), orderBy, limit);
    } else if (!hasResumed) {
      hasResumed = true;
    }

    activityPaused = false;

    // Runs the local query held back while paused; see the field comment on activityPaused.
    if (executarNoOnResume) {
      execultAsyncTask();
      executarNoOnResume = false;
      Log.d("## executarNoOnResume", "fazendo tarefa pasada");
    }
  }

  /**
   * Runs the local query stored by loadCollection. The first time, it marks the fragment ready,
   * calls onReady, shows the FAB and filter bar, applies any active filter and captures the
   * actions. ready is set before onReady and filtrar, so a load they start does not repeat that
   * block.
   */
  private void execultAsyncTask() {
    beforeLoadCollection();

    loadLocal(selectAsyncTask, condicaAsyncTask, orderBy, limit);

    if (!ready) {
      ready = true;
      onReady();

      showFAB();
      getBarraFiltro().exibirFiltros();

      if (getBarraFiltro().temFiltros()) {
        getBarraFiltro().filtrar();
      }

      acaoList = adapter.getAcaoList();
    }

    afterCollectionLoaded();
    afterLoadRecyclerView(recyclerView, adapter);
  }

  @Override
  public void onItemRendering(CollectionItemHolder viewHolder, Context context, Cursor cursor) {}

  @Override
  public void afterItemRender(CollectionItemHolder viewHolder, Context context, Cursor cursor) {}

  /**
   * Resets limit to one page, or to 0 for an empty filter when emptyByDefault is set. It then
   * substitutes the filter parameters and values into the query and condition and starts a full
   * load. Nothing loads until a local query has run once.
   */
  @Override
  public void filtrar(Filtro filtro, Map<String, String> parametros, Object[] valores) {

    if (((filtro.tipo == Filtro.TEXTO) && "".equals(valores[0])) || (filtro.tipo == Filtro.PERIODO && valores[0] == null)) {
      if (emptyByDefault) {
        setLimit(0);
      } else {
        setLimit(pageSize);
      }
    } else {
      setLimit(pageSize);
    }

    if (selectAtual == null)
      return;

    Log.d(TAG, " INICIO - filtrar(Filtro filtro, Object[] valores)");
    String select = getSelect();
    // Prefers the current getSelect result and falls back to the select of the last local query.
    String sql = select != null ? select : selectAtual;
    String where = "";
    if (filtro.where != null) {
      where = filtro.where;
    }

    // Each ":name" in the select and condition is replaced by its parameter value through
    // replaceAll, so a $ or backslash in a value follows regex replacement rules. Null values
    // leave their placeholder untouched.
    for (Map.Entry<String, String> parametro : parametros.entrySet()) {
      Log.d(TAG, "parametro: " + parametro.getKey() + " valor: " + parametro.getValue());
      if (parametro.getValue() == null)
        continue;
      sql = sql.replaceAll(":" + parametro.getKey(), parametro.getValue());
      where = where.replaceAll(":" + parametro.getKey(), parametro.getValue());
    }

    Log.d(TAG, " MEIO - filtrar(Filtro filtro, Object[] valores)");
    // Single quotes in String values are doubled only in this copy before String.format fills the
    // condition. Example: "O'Neil" into "nome = '%s'" gives "nome = 'O''Neil'". The loader filters
    // below use the original values.
    Object[] valoresWhere = valores.clone();
    for (int i = 0; i < valoresWhere.length; i++) {
      if (valoresWhere[i] instanceof String) {
        valoresWhere[i] = ((String) valoresWhere[i]).replace("'", "''");
      }
    }
    where = String.format(where, valoresWhere);
    Log.d(TAG, String.format("sql: %s filtro: %s", sql, where));

    for (int i = 0; i < valores.length; i++) {
      Log.d(TAG, "valores[" + i + "]: " + valores[i]);
    }

    if (filtro.entityLoaderClasses == null) {
      loadCollection(sql, where);
    } else {
      // Each "%N" becomes valores[N], with N as a single digit, and "%%" becomes "%". Example:
      // "codigo = %1 and tipo %% 2" with valores {"a", 7} gives "codigo = 7 and tipo % 2". Dates
      // are quoted and formatted; other values are appended as text. Any other character after %
      // makes Integer.parseInt throw.
      String[] entityLoaderFilters = new String[filtro.entityLoaderFilters.length];

      for (int i = 0; i < filtro.entityLoaderFilters.length; i++) {
        String params = filtro.entityLoaderFilters[i];
        StringBuilder paramsReplaced = new StringBuilder();

        int start;

        // "%N" is replaced by valores[N], "%%" by a literal "%"
        while ((start = params.indexOf("%")) != -1) {
          paramsReplaced.append(params, 0, start);
          String token = params.substring(start + 1, start + 2);

          if (token.equals("%")) {
            paramsReplaced.append("%");
          } else {
            Object valor = valores[Integer.parseInt(token)];

            if (valor instanceof Date) {
              valor = "'" + universalDateFormatter.format((Date) valor) + "'";
            }

            paramsReplaced.append(valor);
          }
          params = params.substring(start + 2);
        }

        paramsReplaced.append(params);
        entityLoaderFilters[i] = paramsReplaced.toString();
      }

      // Replaces the stored loader classes and filters, so later reloads use the ones from this
      // filter.
      loadCollection(sql, where, asBeanClassArray(filtro.entityLoaderClasses), entityLoaderFilters);
    }
  }

  @Override
  public void rebuildView() {
    // Stops any fling before the base class rebuilds the view, so scroll callbacks do not touch
    // the old view.
    if (recyclerView != null) {
      recyclerView.stopScroll();
    }

    super.rebuildView();
  }

  @Override
  public void rebuildFragment() {
    if (recyclerView != null) {
      recyclerView.stopScroll();
    }
    super.rebuildFragment();
  }

  /**
   * Applies at the next initRecyclerView. Changing only among tiles, cards and gallery does not
   * rebuild an existing adapter.
   */
  public void setCollectionType(CollectionType collectionType) {
    this.collectionType = collectionType;
  }

  /**
   * Sent only to the entity loader; paging replaces it with the previous limit.
   */
  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public CollectionType getCollectionType() {
    return collectionType;
  }

  protected void setChoiceMode(ChoiceMode choiceMode) {
    this.choiceMode = choiceMode;
  }


  /**
   * Stores the resource for the next adapter build and, for non-list types, swaps the decoration
   * right away. For a simple list, the old decoration is only removed.
   */
  protected void setCardviewOffset(int resDimensionOffset) {
    if (recyclerView != null) {
      recyclerView.removeItemDecoration(actualItemDecoration);
    }

    ItemOffsetDecoration dec = new ItemOffsetDecoration(context, resDimensionOffset);
    itemOffset = resDimensionOffset;

    if (recyclerView != null && collectionType != CollectionType.SIMPLE_LIST) {
      actualItemDecoration = dec;

      if (!removeLine) {
        recyclerView.addItemDecoration(actualItemDecoration);
      }
    }
  }

  protected void setLayoutOffset(final int layoutOffset) {
    this.layoutOffset = layoutOffset;
  }

  /**
   * Also sets the content layout to null, so call setItemContentResLayout after this if both are
   * needed.
   */
  public void setItemResLayout(int itemResLayout) {
    this.itemResLayout = itemResLayout;
    this.itemContentResLayout = null;

    if (adapter != null) {
      adapter.setItemResLayout(itemResLayout);
    }
  }

  /**
   * Sets the loader classes and filters used by the next loadCollection that does not pass its
   * own.
   */
  public void setEntityLoaderParams(Class beanClass, String... entityLoaderFilters) {
    beanClasses = asBeanClassArray(beanClass);
    this.entityLoaderFilters = entityLoaderFilters;
  }

  public void setEntityLoaderParams(Class[] beanClasses, String... entityLoaderFilters) {
    this.beanClasses = asBeanClassArray(beanClasses);
    this.entityLoaderFilters = entityLoaderFilters;
  }

  public void setAdjustCardSize(boolean adjustCardSize) {
    this.adjustCardSize = adjustCardSize;
  }

  protected void setBanner(boolean banner) {
    this.banner = banner;
  }

  /**
   * Paging, filtrar and the first onViewCreated also write this value.
   */
  public void setLimit(Integer limit) {
    this.limit = limit;
  }

  private void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }

  private String getCondicaoAtual() {
    return condicaoAtual;
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }

  public void setGroupBy(String groupBy) {
    this.groupBy = groupBy;
  }

  public void setItemContentResLayout(Integer itemContentResLayout) {
    this.itemContentResLayout = itemContentResLayout;
  }

  public void setNumberOfVisibleRows(Integer numberOfVisibleRows) {
    this.numberOfVisibleRows = numberOfVisibleRows;
  }

  public void setNumberOfColumns(int numberOfColumns) {
    this.numberOfColumns = numberOfColumns;
  }

  protected Integer getNumberOfVisibleRows() {
    return (numberOfVisibleRows);
  }

  protected int getNumberOfColumns() {
    return (numberOfColumns);
  }

  @Override
  public void setEmptyByDefault(boolean emptyByDefault) {
    this.emptyByDefault = emptyByDefault;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  public void setDatabase(SQLiteDatabase database) {
    super.setDatabase(database);
    this.database = database;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  protected void setAutoHideFab(boolean autoHideFab) {
    this.autoHideFab = autoHideFab;
  }

  protected void setHideFabOnTop(boolean hideFabOnTop) {
    this.hideFabOnTop = hideFabOnTop;
  }

  protected void setUseSpanLook(boolean usarSpanLook) {
    useSpanLook = usarSpanLook;
  }

  /**
   * These values are read each time the span lookup asks for a span size; nothing here triggers a
   * new layout.
   */
  protected void setUltimoItemSelecionadoImpar(int ultimoItemSelecionadoImpar) {
    this.ultimoItemSelecionadoImpar = ultimoItemSelecionadoImpar;
  }

  protected void setItensBonificadosSize(int bonificadosSize) {
    this.itensBonificadosSize = bonificadosSize;
  }

  protected void setMensagemListaVaziaVisible(boolean visible) {
    if(visible){
      this.mensagem_lista_vazia.setVisibility(View.VISIBLE);
    }else{
      this.mensagem_lista_vazia.setVisibility(View.GONE);
    }
  }

  protected void setItensSelecionadosSize(int itensSelecionadosSize) {
    this.itensSelecionadosSize = itensSelecionadosSize;
  }

  protected void setPrimeiroItemBonificadoImpar(int primeiroItemBonificadoImpar) {
    this.primeiroItemBonificadoImpar = primeiroItemBonificadoImpar;
  }

  /**
   * Changes the select that the next execultAsyncTask call runs.
   */
  public void setSelectAsyncTask(String selectAsyncTask) {
    this.selectAsyncTask = selectAsyncTask;
  }

  protected int getUltimoItemSelecionadoImpar() {
    return ultimoItemSelecionadoImpar;
  }

  protected int getPrimeiroItemBonificadoImpar() {
    return primeiroItemBonificadoImpar;
  }

  protected int getItensBonificadosSize() {
    return itensBonificadosSize;
  }

  protected int getItensSelecionadosSize() {
    return itensSelecionadosSize;
  }

  /**
   * Picks the runAsync variant used by loadCollection: the JSLAsyncRunnable one when true, the
   * AsyncRunnable one otherwise.
   */
  public void setShowAsyncDialog(boolean showAsyncDialog) {
    this.showAsyncDialog = showAsyncDialog;
  }

  public void setScaleType(ImageView.ScaleType scaleType) {
    this.scaleType = scaleType;
  }

  private class AcaoItemClickListener implements View.OnClickListener {

    private AcaoItem acaoItem;

    AcaoItemClickListener(AcaoItem acaoItem) {
      this.acaoItem = acaoItem;
    }

    @Override
    public void onClick(View view) {
      // Passes every checked id from the adapter to the list overload of aoSelecionarAcao.
      aoSelecionarAcao(acaoItem, Arrays.asList(adapter.getCheckedItemsIds()));
    }
  }

  private class ItemClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      // The clicked view's tag must be a CollectionItemHolder. Selections are cleared before the
      // subclass sees the click, and the uid is passed as text.
      CollectionItemHolder viewHolder = (CollectionItemHolder) view.getTag();
      adapter.clearSelections();
      recyclerView.stopScroll();
      onItemClick(viewHolder, String.valueOf(viewHolder.uid));
    }
  }

  /**
   * Loads more rows when the reported position comes within 10 of the limit. Example: with limit
   * 50 and pageSize 50, reaching position 40 sets offset to 50 and limit to 100 and reloads;
   * position 90 then moves to limit 150. The local query re-reads every row up to the new limit.
   */
  private class PagedScrollListener implements CollectionAdapter.ItemPositionListener {

    @Override
    public void onPositionChanged(CollectionAdapter adapter, int newPosition) {
      // Keeps the empty-list text in step with the adapter's item count; visibility changes only
      // when the count crosses zero.
      if (adapter.getItemCount() > 0 && mensagem_lista_vazia.getVisibility() == View.VISIBLE) {
        mensagem_lista_vazia.setVisibility(View.GONE);
      } else if (adapter.getItemCount() == 0 && mensagem_lista_vazia.getVisibility() == View.GONE) {
        mensagem_lista_vazia.setVisibility(View.VISIBLE);
      }

      setPosition(newPosition);
      if (newPosition >= (limit - 10)) {
        offset = limit;
        setLimit(limit + pageSize);
        reloadCollection();
      }
    }

  }

}
