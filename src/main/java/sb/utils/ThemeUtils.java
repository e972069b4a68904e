/*
 * Reports dark theme when the system configuration is in night mode, or else when the saved
 * "theme_night" preference is true.
 */
package sb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import sb.core.foundation.SBApplication;

public class ThemeUtils {

    public static boolean isDarkTheme(){

        // Masking keeps only the night-mode bits of uiMode before comparing.
        int mode = SBApplication.getContext().getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;

        if(mode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }

        // Checked only when the system is not in night mode; a missing preference counts as false.
        SharedPreferences pref = SBApplication.getContext().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
        boolean nightTheme = pref.getBoolean("theme_night", false);

        if(nightTheme)
            return true;

        return false;
    }
}
