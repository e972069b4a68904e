/*
 * Holds a filter definition: a type from the int constants, a name, a where string, values in
 * insertion order, entity loader data and a click handler.
 */
package sb.core.view;

import android.view.View;

import java.util.LinkedHashMap;

public class Filtro {
    public static final int SIMPLES = 0;
    public static final int TEXTO = 1;
    public static final int ESCOLHA_UNICA = 2;
    public static final int PERIODO = 3;
    public static final int COMPOSTO = 4;
    public static final int FUNCAO = 5;
    public int tipo;
    public LinkedHashMap<String, String> valores;
    public String nome;
    public String where;
    public String sqlValores;

    public Class[] entityLoaderClasses;
    public String[] entityLoaderFilters;

    public View.OnClickListener onClick;
}
