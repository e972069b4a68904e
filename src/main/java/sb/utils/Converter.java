package sb.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pixel and date conversions for the screens (not the binders' net.sf.evraro.Converter).
 */
public class Converter {

    private final Context context;

    public Converter(Context context) {
        this.context = context;
    }

    public int pixelFromDP(int dp) {
        // Rounded to the nearest pixel: at density 1.5, 15 dp gives 22.5, so 23 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The date in the given SimpleDateFormat pattern, e.g. "yyyyMMddHH" gives "2025071409". */
    public String formateData(Date data, String formato) {
        // The locale is fixed, so month and day names come out in Portuguese whatever the device
        // locale.
        return new SimpleDateFormat(formato, new Locale("pt", "BR")).format(data);
    }
}
