/*
 * Renders one cursor row as HTML-styled text from a template string, which must be set before
 * format is called. Literal \n and \t escapes become a newline and nine non-breaking spaces. Each
 * %column is replaced by that column's string value, or "<null>". Each #column or #column:N token
 * is replaced by the column's double value, with N decimals and grouping, or in plain form without
 * N.
 */
package sb.core.view.util;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateItem {

  /**
   * Matches #name or #name:digits tokens; the name is word characters only, so a following ")"
   * or "]" is not part of the token.
   */
  private static Pattern pattern = Pattern.compile("#\\w+(?::\\d+)?");
  /**
   * DecimalFormat instances keyed by decimal count 1 to 9 and shared by all instances; built with
   * the default locale's separators.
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

  private String template;

  public TemplateItem() {
  }

  public TemplateItem(String template) {
    setTemplate(template);
  }

  public CharSequence format(Cursor c) {
    // The regex "\\\\n" matches a backslash followed by n in the template text, not an actual
    // newline.
    String aux = this.template.replaceAll("\\\\n", "\n").replaceAll("\\\\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    for (int i = 0; i < c.getColumnCount(); i++) {
      String valor = c.getString(i);
      // Column names are used as regular expressions and must not be followed by a word
      // character, so %price is not replaced inside %price_total.
      aux = aux.replaceAll("%" + c.getColumnName(i) + "(?!\\w)", valor == null ? "<null>" : Matcher.quoteReplacement(valor));
    }
    // Tokens are searched in the original template, so text inserted by % substitution is never
    // scanned for tokens. However, replace on the next lines changes every occurrence of a found
    // token in aux.
    Matcher m = pattern.matcher(this.template);
    while (m.find()) {
      String token = m.group();
      aux = aux.replace(token, formatarDecimal(token, c));
    }
    Spanned html = Html.fromHtml(aux);
    return html;
  }

  private String formatarDecimal(String token, Cursor c) {
    int indiceCampo;
    // Example: "#price:2" splits into "#price" and "2", and substring(1) drops the "#" to give
    // column "price".
    String[] campos = token.split(":");
    if (campos.length > 0) {
      indiceCampo = c.getColumnIndex(campos[0].substring(1));
    } else {
      indiceCampo = -1;
    }
    if (indiceCampo == -1) {
      Log.d("TEMPLATE ITEM", "TemplateItem: O campo não foi informado ou não existe. Token \"" + token + "\"");
      // An unknown column leaves the token unchanged in the output.
      return token;
    } else {
      double valor = c.getDouble(indiceCampo);
      if (campos.length > 1) {
        // The token pattern allows only digits in the suffix; a number outside 1 to 9 reaches the
        // exception below.
        DecimalFormat formatador = formatadoresDecimal.get(Integer.parseInt(campos[1]));
        if (formatador == null) {
          throw new RuntimeException("TemplateItem: Não há formatador disponivel! Token \"" + token + "\"");
        } else {
          // Example: 1234.5 with suffix 2 gives "1,234.50" in an English locale.
          return formatador.format(valor);
        }
      } else {
        // Going through Double.toString and BigDecimal avoids exponent notation, e.g. 1.0E7
        // becomes "10000000".
        return new BigDecimal(Double.toString(valor)).toPlainString();
      }
    }
  }

  public String getTemplate() {
    return template;
  }

  public void setTemplate(String template) {
    this.template = template;
  }
}
