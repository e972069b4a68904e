/*
 * Base fragment that adds a filter bar (BarraFiltro) to a screen and shows it inside a contextual
 * action mode. The bar is created in onCreate, so setEmptyByDefault must come before onCreate,
 * while the adicionarFiltro overloads and setDatabase must come after it. The first
 * adicionarFiltro call also creates a single search option through adicionarOpcao and keeps it.
 * Choosing that option lets aoSelecionarOpcao show the filters and call showFilterBar. That method
 * starts the action mode and fills the contextual menu with an item whose action provider hosts
 * the bar. The action mode is finished by hideFilterBar, chain and onStop, and the callback clears
 * the field when the mode ends.
 */
package sb.core.view;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

import sb.core.R;
import sb.core.view.support.BarraFiltroActionProvider;

public abstract class BaseFilteredFragment extends BaseFragment implements BarraFiltro.Filtrador {

	/**
	 * Replaceable through setActionModeCallback; showFilterBar relies on the callback storing the
	 * mode's menu via setContextualMenu.
	 */
	private ActionMode.Callback actionModeCallback = new DefaultActionModeCallback();
	private BarraFiltro barraFiltro;
	/**
	 * Read only when onCreate builds the bar, so changing it later has no effect on the existing
	 * BarraFiltro.
	 */
	private boolean emptyByDefault;
	private ActionMode actionMode;
	/**
	 * Created by whichever adicionarFiltro call runs first, then reused; aoSelecionarOpcao matches
	 * it by identity.
	 */
	private OpcaoItem barraFiltroOpcaoItem;
	private Menu contextualMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built here rather than in a field initializer because it needs getContext() and the
		// emptyByDefault value that was set before onCreate.
		barraFiltro = new BarraFiltro(getContext(), this, emptyByDefault);
		super.onCreate(savedInstanceState);
	}

	public void showFilterBar() {
		if(getActivity() != null) {
			// With the default callback, startActionMode invokes onCreateActionMode, which stores
			// the mode's menu in contextualMenu before that menu is used below.
			actionMode = getActivity().startActionMode(actionModeCallback);
		}
		// Clearing first means repeated calls leave exactly one filter-bar item in the menu
		// instead of stacking several.
		contextualMenu.clear();
		// Group 0, id 12, order 12 and an empty title; the item's view comes from the action
		// provider, which wraps the fragment's BarraFiltro.
		MenuItem actionItem = contextualMenu.add(0, 12, 12, "");
		actionItem.setActionProvider(new BarraFiltroActionProvider(getContext(), barraFiltro));
		actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	public void hideFilterBar() {
		if(actionMode != null) {
			actionMode.finish();
		}
	}


	/**
	 * The varargs filters become a list and go through solveFiltersBindings before BarraFiltro
	 * receives them.
	 */
	protected void adicionarFiltro(String conditionName,
								   int autoCompleteSourceType,
								   String whereClause,
								   Class[] entityLoaderClasses, // parametros para o EntityLoader
								   String... entityLoaderFilters // binds para o EntityLoader
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		barraFiltro.adicionarFiltro(
				conditionName,
				autoCompleteSourceType,
				whereClause,
				entityLoaderClasses,
				solveFiltersBindings(Arrays.asList(entityLoaderFilters))
		);
	}

	protected void adicionarFiltro(String conditionName,
								   int autoCompleteSourceType,
								   String whereClause,
								   Class entityLoaderClass, // parametros para o EntityLoader
								   String... entityLoaderFilters // binds para o EntityLoader
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		barraFiltro.adicionarFiltro(
				conditionName,
				autoCompleteSourceType,
				whereClause,
				new Class[]{entityLoaderClass},
				solveFiltersBindings(Arrays.asList(entityLoaderFilters))
		);
	}


	/**
	 * The icon applies only if this call is the first to create the search option; otherwise the
	 * existing option keeps its icon, the blue search icon if another overload ran first.
	 */
	protected void adicionarFiltro(int filterIconResId, String conditionName, int filterType, String whereClause) {

		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), filterIconResId);
		}
		
		barraFiltro.adicionarFiltro(conditionName, filterType, whereClause);
	}



	/**
	 * versoes dos metodos anteriores com listas ao inves de vararg
	 */
	protected void adicionarFiltro(String conditionName,
								   int autoCompleteSourceType,
								   String whereClause,
								   Class[] entityLoaderClasses, // parametros para o EntityLoader
								   List<String> entityLoaderFilters // binds para o EntityLoader
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		// Same as the varargs version, except the list is passed to solveFiltersBindings directly,
		// so it must be non-null.
		barraFiltro.adicionarFiltro(
				conditionName,
				autoCompleteSourceType,
				whereClause,
				entityLoaderClasses,
				solveFiltersBindings(entityLoaderFilters)
		);
	}

	protected void adicionarFiltro(String conditionName,
								   int autoCompleteSourceType,
								   String whereClause,
								   Class entityLoaderClass, // parametros para o EntityLoader
								   List<String> entityLoaderFilters // binds para o EntityLoader
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		barraFiltro.adicionarFiltro(
				conditionName,
				autoCompleteSourceType,
				whereClause,
				new Class[]{entityLoaderClass},
				solveFiltersBindings(entityLoaderFilters)
				);
	}

	protected void adicionarFiltro(String conditionName,
								   int autoCompleteSourceType,
								   String whereClause
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		// A filter with an autocomplete source type but no entity loaders.
		barraFiltro.adicionarFiltro(
				conditionName,
				autoCompleteSourceType,
				whereClause
		);
	}

	/**
	 * A String source list selects the single-choice filters (adicionarFiltroEscolhaUnica); unlike
	 * the int-source overloads, the single-choice and function overloads pass the loader filters
	 * on without solveFiltersBindings.
	 */
	protected void adicionarFiltro(String conditionName,
								   String autoCompleteSourceList,
								   String whereClause
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		barraFiltro.adicionarFiltroEscolhaUnica(conditionName, autoCompleteSourceList, whereClause);
	}

	/**
	 * Adiciona filtro de escolha unica, através de EntityLoaders.
	 */
	protected void adicionarFiltro(
			String conditionName,
			String autoCompleteSourceList,
			String whereClause,
			Class[] entityLoaderClasses, // parametros para o EntityLoader
			String... entityLoaderFilters // binds para o EntityLoader
	) {

		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}

		barraFiltro.adicionarFiltroEscolhaUnica(
				conditionName,
				autoCompleteSourceList,
				whereClause,
				entityLoaderClasses,
				entityLoaderFilters
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String autoCompleteSourceList,
			String whereClause,
			Class entityLoaderClass, // parametros para o EntityLoader
			String... entityLoaderFilters // binds para o EntityLoader
	) {
		// A single loader class is wrapped in a one-element array and handed to the array
		// overload.
		adicionarFiltro(
				conditionName,
				autoCompleteSourceList,
				whereClause,
				new Class[]{entityLoaderClass},
				entityLoaderFilters
		);
	}

	/**
	 * Adiciona filtro de escolha unica, através de EntityLoaders.
	 * Metodo com assinatura utilizando lista para os filtros do EntityLoader
	 */
	protected void adicionarFiltro(
			String conditionName,
			String autoCompleteSourceList,
			String whereClause,
			Class[] entityLoaderClasses, // parametros para o EntityLoader
			List<String> entityLoaderFilters // binds para o EntityLoader
	) {
		// Calls size on the list, so it must be non-null; the list is copied into an array and
		// sent to the varargs overload, which creates the search option if needed.
		adicionarFiltro(
				conditionName,
				autoCompleteSourceList,
				whereClause,
				entityLoaderClasses,
				entityLoaderFilters.toArray(new String[entityLoaderFilters.size()]
				)
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String autoCompleteSourceList,
			String whereClause,
			Class entityLoaderClass, // parametros para o EntityLoader
			List<String> entityLoaderFilters // binds para o EntityLoader
	) {
		adicionarFiltro(
				conditionName,
				autoCompleteSourceList,
				whereClause,
				new Class[]{entityLoaderClass},
				entityLoaderFilters.toArray(new String[entityLoaderFilters.size()]
				)
		);
	}

	/**
	 * Adiciona um filtro associado a uma funcao (OnClickListener).
	 */
	protected void adicionarFiltro(
			String conditionName,
			String whereClause,
			View.OnClickListener onFilterClick
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		// The listener runs when this filter is clicked in the bar, instead of an autocomplete
		// source.
		barraFiltro.adicionarFiltroFuncao(
				conditionName,
				whereClause,
				onFilterClick
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String whereClause,
			View.OnClickListener onFilterClick,
			Class[] entityLoaderClasses, // parametros para o EntityLoader
			String... entityLoaderFilters // binds para o EntityLoader
	) {
		if(barraFiltroOpcaoItem == null) {
			barraFiltroOpcaoItem = adicionarOpcao(getString(R.string._search), R.drawable.ic_search_blue_24dp);
		}
		barraFiltro.adicionarFiltroFuncao(
				conditionName,
				whereClause,
				onFilterClick,
				entityLoaderClasses,
				entityLoaderFilters
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String whereClause,
			View.OnClickListener onFilterClick,
			Class entityLoaderClass, // parametros para o EntityLoader
			String... entityLoaderFilters // binds para o EntityLoader
	) {
		adicionarFiltro(
				conditionName,
				whereClause,
				onFilterClick,
				new Class[]{entityLoaderClass},
				entityLoaderFilters
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String whereClause,
			View.OnClickListener onFilterClick,
			Class[] entityLoaderClasses, // parametros para o EntityLoader
			List<String> entityLoaderFilters // binds para o EntityLoader
	) {

		adicionarFiltro(
				conditionName,
				whereClause,
				onFilterClick,
				entityLoaderClasses,
				entityLoaderFilters.toArray(new String[entityLoaderFilters.size()])
		);
	}

	protected void adicionarFiltro(
			String conditionName,
			String whereClause,
			View.OnClickListener onFilterClick,
			Class entityLoaderClass, // parametros para o EntityLoader
			List<String> entityLoaderFilters // binds para o EntityLoader
	) {
		adicionarFiltro(
				conditionName,
				whereClause,
				onFilterClick,
				new Class[]{entityLoaderClass},
				entityLoaderFilters.toArray(new String[entityLoaderFilters.size()])
		);
	}


	@Override
	protected void aoSelecionarOpcao(OpcaoItem opcao) {
		super.aoSelecionarOpcao(opcao);

		// Every option reaches the superclass hook first; only the search option also opens the
		// filter bar.
		if(opcao == barraFiltroOpcaoItem) {
			// The filters are shown in the bar before the action mode that hosts it is started.
			barraFiltro.exibirFiltros();
			showFilterBar();
		}
	}


	@Override
	public void chain(Fragment _fragment, String tag) {
		// Ending the action mode before switching fragments keeps the filter bar from staying on
		// screen over the next fragment.
		if (actionMode != null) {
			actionMode.finish();
		}
		super.chain(_fragment, tag);
	}


	@Override
	public void onStop() {
		// Ends the action mode when the fragment stops, before the superclass stop logic runs.
		if (actionMode != null) {
			actionMode.finish();
		}
		super.onStop();
	}


	/**
	 * Stores the menu on creation and clears the mode reference on destruction; it handles no item
	 * clicks.
	 */
	private class DefaultActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			BaseFilteredFragment.this.setContextualMenu(menu);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells Android that the menu was not changed here.
			return false;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the field stops hideFilterBar, chain and onStop from finishing a mode that
			// has already ended.
			BaseFilteredFragment.this.actionMode = null;			
		}
	}

	public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
		this.actionModeCallback = actionModeCallback;
	}
	
	public void setContextualMenu(Menu contextualMenu) {
		this.contextualMenu = contextualMenu;
	}
	
	public Menu getContextualMenu() {
		return contextualMenu;
	}

	public BarraFiltro getBarraFiltro() {
		return barraFiltro;
	}

	public void setEmptyByDefault(boolean emptyByDefault) {
		this.emptyByDefault = emptyByDefault;
	}

	public boolean isEmptyByDefault() {
		return emptyByDefault;
	}

	/**
	 * Forwarded to the bar, so it must be called after onCreate has created barraFiltro.
	 */
	public void setDatabase(SQLiteDatabase database) {
		barraFiltro.setDatabase(database);
	}
}
