/*
 * Reports whether an app package is installed on the device and picks one package to open.
 * Candidates are tried in priority order: Google Maps, then Maps Go, then Chrome. An empty string
 * means none of them is installed.
 */
package sb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class JSLPackageManager {

    public final String GOOGLE_MAPAS_PACKAGE = "com.google.android.apps.maps";  //Pacote google mapas.
    public final String GOOGLE_MAPASGO_PACKAGE = "com.google.android.apps.mapslite";
    public final String GOOGLE_CHROME_PACKAGE = "com.android.chrome";

    private Context context = null;

    public JSLPackageManager(Context context) {
        this.context = context;
    }

    public boolean isPackageInstalled(final String packagename) {

        PackageManager pm = context.getPackageManager();

        boolean installed = false;

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that
            // exception is the only signal of a missing app.
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public String getPackage(){

       // Returns the first installed package in this order. Each call queries the package manager
       // again and stops at the first match.
       if(isPackageInstalled(GOOGLE_MAPAS_PACKAGE))
           return GOOGLE_MAPAS_PACKAGE;
       else if(isPackageInstalled(GOOGLE_MAPASGO_PACKAGE))
           return GOOGLE_MAPASGO_PACKAGE;
       else if(isPackageInstalled(GOOGLE_CHROME_PACKAGE))
           return GOOGLE_CHROME_PACKAGE;
       else
           return "";
    }
}
