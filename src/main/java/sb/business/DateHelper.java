package sb.business;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date in the formats the order screens store.
 */
public class DateHelper {

    /** Today as dd/MM/yyyy, the format of Pedido.data_pedido and ItemPedido.data. */
    public String getCurrendDateInString() {
        // Fixed locale so the digits do not follow the device's locale. The date is taken in the
        // default time zone.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.GERMANY).format(new Date());
    }

    /** The current year, e.g. "2025". */
    public String getCurrentYear() {
        // Makes a new formatter on each call, because SimpleDateFormat instances are not
        // thread-safe to share.
        return new SimpleDateFormat("yyyy", Locale.GERMANY).format(new Date());
    }
}
