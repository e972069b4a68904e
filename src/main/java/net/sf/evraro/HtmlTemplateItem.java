package net.sf.evraro;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats the template with the text and html elements receive 
 *
 */
public class HtmlTemplateItem {
	
	private String template;		
	/**
	 * A token is '#' followed by the index digits and an optional ':' with the decimal places,
	 * for example "#0:2" or "#1"; a '#' preceded by '&' is not a token.
	 */
	private static Pattern pattern = Pattern.compile("(?<!&)#\\d+(?::\\d+)?");
	/**
	 * The key is the number of decimal places; a width outside 1 to 9 has no formatter.
	 */
	private static Map<Integer, DecimalFormat> formatadoresDecimal = new HashMap<Integer, DecimalFormat>();
	private Context context;
	private BindManager bindManager;

	static {
		// The grouping and decimal separators come from the default locale of the DecimalFormat.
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
	
	/**
	 * 
	 * @param context 
	 * @param bindManager Used to format the template with the values of the properties on this manager
	 * @param template The template
	 */
	public HtmlTemplateItem(Context context, BindManager bindManager, String template) {
		this.context = context;
		this.bindManager = bindManager;
		this.template = template;
	}
	
	/**
	 * Default template is "" so you will be required to use the format(Object ... args)
	 * @param context
	 * @param bindManager Used to format the template with the values of the properties on this manager
	 */
	public HtmlTemplateItem(Context context, BindManager bindManager) {
		this.context = context;
		this.bindManager = bindManager;
		this.template = "";
	}

	/**
	 * Formats the template
	 * 
	 * %<index>% -> Return the toString() value or null (should return a String formated)
	 * %p<index>% -> Return the value of the property %<index>% on bindManager or return null (should return a String formated)
	 * %s<index>% -> Return the value of the id of values object on the resources (should return a String formated)
	 *
	 * Format numbers
	 * #<index> -> Return the same value formated like period(.) for every 3 numbers and coma (,) for the integer
	 * 			part and the decimal part and default decimal places
	 * #<index>:3 -> Return the same value with 3 decimal places
	 * 				If you need change the format of the decimal pattern you can use the static property <b>formatadoresDecimal<\b>
	 * 
	 * @param template
	 * @param args
	 * @return the formatted html
	 */
	public CharSequence formatTemplate(String template, Object ... args) {
		// Literal backslash-n becomes a newline, and backslash-t becomes nine non-breaking spaces.
		String aux = template.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		for(int i = 0; i < args.length; i++) {
			// String.valueOf never returns null, so a null argument becomes "null" and the
			// "<null>" branches are not reached.
			String valor = String.valueOf(args[i]);
			// The placeholder is used as a regex and the value is quoted as a literal replacement.
			aux = aux.replaceAll("%"+i+"%", valor == null? "<null>" : Matcher.quoteReplacement(valor));
			if(aux.contains("%s" +i+ "%")){
				// The argument must be the decimal text of a resource id, and the context must not
				// be null.
				aux = aux.replaceAll("%s" +i+ "%", valor == null? "<null>" : Matcher.quoteReplacement(context.getResources().getString(Integer.parseInt(valor))));
			}
			if(bindManager!=null){
				try {
					// The argument is evaluated as an expression on the BindManager; a lookup
					// error is printed and leaves the placeholder in place.
					aux = aux.replaceAll("%p"+i+"%", Matcher.quoteReplacement(String.valueOf((valor==null? "<null>" : bindManager.get(valor)))));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Tokens are found in the original template, not in the already replaced text.
		Matcher m = pattern.matcher(template);
		   
	    while (m.find()) {
    		String token = m.group();
    		aux = aux.replaceAll("(?<!&)" + token + "(?!\\d|:\\d)", formatarDecimal(token, args));
	    }
	
		Spanned html = Html.fromHtml(aux);
		return html;
	}
	
	public CharSequence format(Object ... args) {
		return formatTemplate(template, args);
	}

	/**
	 * Formats the decimal property
	 */
	private String formatarDecimal(String token, Object ... args) {
		String[] campos = token.split(":");
		int indiceCampo = -1;
		
		if(campos.length > 0) {
			indiceCampo = Integer.parseInt(campos[0].substring(1));
		}
		if(indiceCampo == -1) {
			Log.d("TEMPLATE ITEM", "TemplateItem: O campo n\ufffdo foi informado ou n\ufffdo existe. Token \""+token+"\"");
			return token;
		}
		// The argument must parse as a double; an index beyond args throws
		// ArrayIndexOutOfBoundsException.
		double valor = Double.parseDouble(String.valueOf(args[indiceCampo]));
		if(campos.length > 1) {
			// For example "#0:2" with 1234.5 gives "1,234.50" in an English locale.
			DecimalFormat formatador = formatadoresDecimal.get(Integer.parseInt(campos[1]));
			if(formatador == null) {
				throw new RuntimeException("TemplateItem: N\ufffdo h\ufffd formatador disponivel! Token \""+token+"\"");
			}
			return formatador.format(valor);
		}
		// Without a width the plain decimal is kept, for example 1.0E7 becomes "10000000.0".
		return new BigDecimal(Double.toString(valor)).toPlainString();
	}

	public String getTemplate() {
		return template;
	}

}
