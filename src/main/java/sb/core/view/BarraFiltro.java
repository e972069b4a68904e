package sb.core.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The filters of a collection screen and the bar that picks one (shown in the contextual action bar by
 * BarraFiltroActionProvider): a spinner with the filters' names, then a text field (TEXTO) or a spinner
 * with the choices (ESCOLHA_UNICA, read from the database by the filter's SQL). Applying a filter hands
 * it and its values to the Filtrador (the fragment), which rebuilds the list.
 */
public class BarraFiltro {

	/** Rebuilds the list for the filter; valores[i] replaces %s in where and %i in the loader filters. */
	public interface Filtrador {
		void filtrar(Filtro filtro, Map<String, String> parametros, Object[] valores);
	}

	private final Context context;
	private final Filtrador filtrador;
	private final List<Filtro> filtros = new ArrayList<>();
	/**
	 * The same map is passed to every filtrar call.
	 */
	private final Map<String, String> parametros = new LinkedHashMap<>();
	private SQLiteDatabase database;
	/**
	 * Index of the chosen filter. It starts at 0, so the spinner's first selection of position 0
	 * is ignored.
	 */
	private int selecionado;
	/**
	 * Position in the choices spinner; it is reset to 0 each time the choices are filled.
	 */
	private int valorSelecionado;

	private LinearLayout view;
	private Spinner spinnerFiltros;
	private EditText campoTexto;
	private Spinner spinnerValores;

	/** emptyByDefault is applied by the Filtrador (an empty text search shows nothing). */
	public BarraFiltro(Context context, Filtrador filtrador, boolean emptyByDefault) {
		this.context = context;
		this.filtrador = filtrador;
	}

	public Filtro criarFiltro(String nome, int tipo, String where, Class[] entityLoaderClasses, String... entityLoaderFilters) {
		Filtro filtro = new Filtro();
		filtro.nome = nome;
		filtro.tipo = tipo;
		filtro.where = where;
		filtro.entityLoaderClasses = entityLoaderClasses;
		filtro.entityLoaderFilters = entityLoaderFilters;
		return filtro;
	}

	public void adicionarFiltro(String nome, int tipo, String where) {
		// The null fills entityLoaderClasses, and entityLoaderFilters becomes an empty array.
		filtros.add(criarFiltro(nome, tipo, where, null));
	}

	public void adicionarFiltro(String nome, int tipo, String where, Class[] entityLoaderClasses, String... entityLoaderFilters) {
		filtros.add(criarFiltro(nome, tipo, where, entityLoaderClasses, entityLoaderFilters));
	}

	/** sqlValores selects the choices: first column the value, second (if any) the label. */
	public void adicionarFiltroEscolhaUnica(String nome, String sqlValores, String where) {
		adicionarFiltroEscolhaUnica(nome, sqlValores, where, null);
	}

	public void adicionarFiltroEscolhaUnica(String nome, String sqlValores, String where, Class[] entityLoaderClasses, String... entityLoaderFilters) {
		Filtro filtro = criarFiltro(nome, Filtro.ESCOLHA_UNICA, where, entityLoaderClasses, entityLoaderFilters);
		filtro.sqlValores = sqlValores;
		filtros.add(filtro);
	}

	/** Choosing the filter also runs onClick. */
	public void adicionarFiltroFuncao(String nome, String where, View.OnClickListener onClick) {
		adicionarFiltroFuncao(nome, where, onClick, null);
	}

	public void adicionarFiltroFuncao(String nome, String where, View.OnClickListener onClick, Class[] entityLoaderClasses, String... entityLoaderFilters) {
		Filtro filtro = criarFiltro(nome, Filtro.FUNCAO, where, entityLoaderClasses, entityLoaderFilters);
		filtro.onClick = onClick;
		filtros.add(filtro);
	}

	public boolean temFiltros() {
		return !filtros.isEmpty();
	}

	/** Fills the bar with the filters added so far, keeping the chosen one. */
	public void exibirFiltros() {
		// Builds the bar if needed, because mostrarEntrada below uses its fields.
		getView();
		List<String> nomes = new ArrayList<>();
		for (Filtro filtro : filtros) {
			nomes.add(filtro.nome);
		}
		spinnerFiltros.setAdapter(adapter(nomes));
		// Guards the empty list, where position 0 does not exist.
		if (selecionado < filtros.size()) {
			spinnerFiltros.setSelection(selecionado, false);
		}
		mostrarEntrada();
	}

	/** Applies the chosen filter with the value in its field. */
	public void filtrar() {
		if (filtros.isEmpty()) {
			return;
		}
		// Clamped, so an index past the end picks the last filter.
		Filtro filtro = filtros.get(Math.min(selecionado, filtros.size() - 1));
		// FUNCAO and other types pass no values.
		Object[] valores = new Object[0];
		if (filtro.tipo == Filtro.TEXTO) {
			// Before getView has run there is no field, so the search is for an empty text.
			valores = new Object[]{campoTexto != null ? campoTexto.getText().toString() : ""};
		} else if (filtro.tipo == Filtro.ESCOLHA_UNICA) {
			// This is null when no choice is selected or there are no choices.
			valores = new Object[]{valorEscolhido(filtro)};
		}
		filtrador.filtrar(filtro, parametros, valores);
	}

	public void filtrarBusca(Filtro filtro, String texto) {
		filtrador.filtrar(filtro, parametros, new Object[]{texto});
	}

	public void filtrarSpinner(Filtro filtro) {
		filtrador.filtrar(filtro, parametros, new Object[0]);
	}

	public void filtrarSpinner(Filtro filtro, String texto) {
		filtrador.filtrar(filtro, parametros, new Object[]{texto});
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public View getView() {
		// Built once; later calls return the same bar.
		if (view == null) {
			view = new LinearLayout(context);
			view.setOrientation(LinearLayout.HORIZONTAL);

			spinnerFiltros = new Spinner(context);
			spinnerFiltros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// The spinner also reports the selection it makes when laid out: only a change applies.
					if (position == selecionado) {
						return;
					}
					// Updated before mostrarEntrada, which reads it to pick the field to show.
					selecionado = position;
					mostrarEntrada();
					Filtro filtro = filtros.get(position);
					if (filtro.tipo == Filtro.FUNCAO && filtro.onClick != null) {
						// The function runs before the filter is applied.
						filtro.onClick.onClick(v);
					}
					// A text filter waits for an editor action on the field.
					if (filtro.tipo != Filtro.TEXTO) {
						filtrar();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			view.addView(spinnerFiltros);

			campoTexto = new EditText(context);
			campoTexto.setSingleLine(true);
			campoTexto.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Any editor action applies the filter, not only search. Returning true consumes the
			// action.
			campoTexto.setOnEditorActionListener((v, actionId, event) -> {
				filtrar();
				return true;
			});
			// Weight 1 gives the text field the width left over by the spinners.
			view.addView(campoTexto, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			spinnerValores = new Spinner(context);
			spinnerValores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// As above, the selection made when the choices are (re)filled does not apply.
					if (position == valorSelecionado) {
						return;
					}
					valorSelecionado = position;
					filtrar();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			view.addView(spinnerValores);
		}
		return view;
	}

	/** Shows the field that the chosen filter reads. */
	private void mostrarEntrada() {
		// Null when there are no filters, so both inputs are hidden.
		Filtro filtro = selecionado < filtros.size() ? filtros.get(selecionado) : null;
		campoTexto.setVisibility(filtro != null && filtro.tipo == Filtro.TEXTO ? View.VISIBLE : View.GONE);
		boolean escolha = filtro != null && filtro.tipo == Filtro.ESCOLHA_UNICA;
		spinnerValores.setVisibility(escolha ? View.VISIBLE : View.GONE);
		if (escolha) {
			// Choices are read once per filter and kept, so later changes in the table are not
			// shown.
			if (filtro.valores == null) {
				filtro.valores = lerValores(filtro.sqlValores);
			}
			// Reset before the new adapter is set, so its first selection is not taken as a
			// change.
			valorSelecionado = 0;
			// Labels follow the query order, matching the key order that valorEscolhido reads.
			spinnerValores.setAdapter(adapter(new ArrayList<>(filtro.valores.values())));
		}
	}

	private Object valorEscolhido(Filtro filtro) {
		int posicao = spinnerValores != null ? spinnerValores.getSelectedItemPosition() : AdapterView.INVALID_POSITION;
		if (filtro.valores == null || posicao < 0 || posicao >= filtro.valores.size()) {
			return null;
		}
		// A spinner position maps to a value in insertion order, e.g. rows (1, SP) and (2, RJ)
		// show SP and RJ, and choosing RJ gives "2".
		return new ArrayList<>(filtro.valores.keySet()).get(posicao);
	}

	private LinkedHashMap<String, String> lerValores(String sql) {
		LinkedHashMap<String, String> valores = new LinkedHashMap<>();
		// With no database or no SQL there are no choices.
		if (database == null || sql == null) {
			return valores;
		}
		// The cursor is closed even if reading fails.
		try (Cursor cursor = database.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				// In a one-column query the value is its own label. A repeated value keeps its
				// first position and takes the last label.
				valores.put(cursor.getString(0), cursor.getString(cursor.getColumnCount() > 1 ? 1 : 0));
			}
		}
		return valores;
	}

	private ArrayAdapter<String> adapter(List<String> itens) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, itens);
		// The closed spinner and its open list use the platform's standard spinner layouts.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
