/*
 * Renders a text template into styled HTML by filling placeholders from the arguments passed to
 * format. format first turns literal backslash-n into a newline and backslash-t into nine
 * non-breaking spaces. It then replaces, for each argument index i, the markers %i% (raw value),
 * %si% (string resource) and %pi% (BindManager property), and after that the %b...% bindings read
 * straight from the BindManager. Next, formatarDecimal formats each #i and #i:d token. Finally,
 * escaped %# becomes # and Html.fromHtml parses the text. The context and template are fixed at
 * construction, and the BindManager is optional.
 */
package sb.core.view.util;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.evraro.BindManager;

/**
 * Template baseado em HTML para renderização de itens.
 */
public class HtmlTemplateItem {

	private Context context;
	private BindManager bindManager;
	private String template;
	/**
	 * Matches "#" plus the index digits and an optional ":" with the decimal places, such as
	 * "#2:3"; a preceding "%" escapes it and a preceding "&" (an HTML entity) is not a token.
	 */
	private static Pattern pattern = Pattern.compile("(?<![%&])#\\d+(?::\\d+)?");
	/**
	 * Matches "%#" that is not itself preceded by "%". The last step of format turns each match
	 * into "#", so "%#1" shows up as a literal "#1" instead of a decimal token.
	 */
	private static Pattern escapeCross = Pattern.compile("(?<!%)%#"); 
	/**
	 * Matches "%b", a property path of letters, digits, "_" or "." and a closing "%", as in
	 * "%ba.b%". A preceding "%" escapes it.
	 */
	private static Pattern bindingPattern = Pattern.compile("(?<!%)%b[a-zA-Z0-9_.]+%"); 
	/**
	 * Keyed by the number of decimal places, 1 to 9; each format groups thousands and always
	 * prints exactly that many decimals. Any other key makes formatarDecimal throw.
	 */
	private static Map<Integer, DecimalFormat> formatadoresDecimal = new HashMap<Integer, DecimalFormat>();

	static {
		formatadoresDecimal.put(1, new DecimalFormat("###,###,##0.0"));
		formatadoresDecimal.put(2, new DecimalFormat("###,###,##0.00"));
		formatadoresDecimal.put(3, new DecimalFormat("###,###,##0.000"));
		formatadoresDecimal.put(4, new DecimalFormat("###,###,##0.0000"));
		formatadoresDecimal.put(5, new DecimalFormat("###,###,##0.00000"));
		formatadoresDecimal.put(6, new DecimalFormat("###,###,##0.000000"));
		formatadoresDecimal.put(7, new DecimalFormat("###,###,##0.0000000"));
		formatadoresDecimal.put(8, new DecimalFormat("###,###,##0.00000000"));
		formatadoresDecimal.put(9, new DecimalFormat("###,###,##0.000000000"));
	}
	
	public HtmlTemplateItem(Context context, String template) {
		this.context = context;
		this.template = template;
	}

	public HtmlTemplateItem(Context context, BindManager bindManager, String template) {
		this(context, template);
		this.bindManager = bindManager;
	}

	@SuppressWarnings("deprecation")
	public CharSequence format(Object... args) {
		
		String aux = template.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		
		for (int i = 0; i < args.length; i++) {
			// String.valueOf turns a null argument into the text "null".
			String valor = String.valueOf(args[i]);
			
			//Valor
			aux = aux.replaceAll("%" + i + "%", valor == null ? "<null>" : Matcher.quoteReplacement(valor));
			
			//Recurso String
			if(aux.contains("%s" + i + "%")){
				// The argument text is parsed as an int resource id, so non-numeric text throws
				// NumberFormatException here. quoteReplacement keeps any "$" or "\" in the
				// resource text literal.
				aux = aux.replaceAll("%s" + i + "%", valor == null ? "<null>" : Matcher.quoteReplacement(context.getResources().getString(Integer.parseInt(valor))));
			}
			
			//Campo do BindManager
			if(bindManager != null){
				try {
					// The argument text is used as a property name for bindManager.get. If the
					// lookup fails, the trace is printed and the %pi% marker stays in the text.
					aux = aux.replaceAll("%p" + i + "%", valor == null ? "<null>" : Matcher.quoteReplacement(String.valueOf(bindManager.get(valor))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		//Diretamente do BindManager
		try {		
			Matcher matcher = bindingPattern.matcher(aux);
			List<String> allMatches = new ArrayList<String>();
						
			// The matcher keeps scanning the string it was created on, because Strings are
			// immutable. Reassigning aux below therefore does not disturb the search.
			while (matcher.find()) {
				allMatches.add(matcher.group());
			
				for(String match : allMatches){
					// Strips the leading "%b" and the trailing "%": "%ba.b%" gives the property
					// name "a.b". String.replace substitutes literally, so each occurrence of the
					// marker is replaced.
					String binding = match.substring(2, match.length()-1);
					aux = aux.replace(match, String.valueOf(bindManager.get(binding)));
				}
			}
		} catch (Exception e) {
			// Any failure in a binding lookup, including one with no BindManager set, stops format
			// with a RuntimeException.
			throw new RuntimeException(e);
		}
				
		// Tokens are collected from the original template, not from aux. A "#" that arrived inside
		// a substituted value is therefore not formatted.
		Matcher tokenMatcher = pattern.matcher(template); 
		
		//Valores decimais...
		while (tokenMatcher.find()) {
			String token = tokenMatcher.group();
			// The lookahead keeps "#1" from matching inside "#12" or "#1:2". For the template "#1
			// #1:2", the "#1" pass leaves "#1:2" for its own pass.
			aux = aux.replaceAll("(?<![%&])" + token + "(?!\\d|:\\d)", formatarDecimal(token, args));
		}
				
		Matcher crossMatcher = escapeCross.matcher(aux);
		// The deprecated single-argument fromHtml is used, hence the warning suppression on
		// format.
		return Html.fromHtml(crossMatcher.replaceAll("#"));
	}
	
	private String formatarDecimal(String token, Object... args) {
		// "#2:3" splits into ["#2", "3"]; a plain "#2" gives just ["#2"].
		String[] campos = token.split(":");
		int indiceCampo = -1;
		
		if(campos.length > 0){
			// For "#2:3" the field index is 2; the token pattern allows only digits after "#", so
			// the -1 branch below is not reached.
			indiceCampo = Integer.parseInt(campos[0].substring(1));
		}

		//Campo indisponivel
		if(indiceCampo == -1){
			Log.d("TEMPLATE ITEM", "TemplateItem: O campo n\ufffdo foi informado ou n\ufffdo existe. Token \"" + token + "\"");
			return token;
		}
		
		// The index must be within args, or this throws. The value's text must parse as a double
		// on the next line.
		String valorStr = String.valueOf(args[indiceCampo]);
		double valor = Double.parseDouble(valorStr);
		
		//Formato personalizado?
		if(campos.length > 1){
			// For example, "#2:3" with argument 2 equal to 1234.5 picks the three-decimal format
			// and gives "1,234.500" under a locale that uses comma grouping.
			DecimalFormat formatador = formatadoresDecimal.get(Integer.parseInt(campos[1]));
			
			if(formatador == null){
				throw new RuntimeException("TemplateItem: N\ufffdo h\ufffd formatador disponivel! Token \"" + token + "\"");
			}else{
				return formatador.format(valor);
			}
		}else{
			// With no decimal spec, the value goes through BigDecimal.toPlainString so no exponent
			// appears. For example, 1.0E7 prints as "10000000.0".
			return new BigDecimal(Double.toString(valor)).toPlainString();
		}
	}

	public String getTemplate(){
		return template;
	}
}
