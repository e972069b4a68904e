/*
 * Writes the class, method and message entries of an error bundle to the debug log under the tag
 * "### Exception". A missing entry is logged as an empty string. A null bundle logs nothing.
 */
package sb.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import sb.core.foundation.SBApplication;

public class ReportError {
    private boolean status;

    public ReportError() {
        SBApplication.injectDependencies(this);
    }

    public void send(Activity activity, Bundle param) {

        // Reads each key on its own, so a bundle missing some keys still logs the others.
        if (param != null) {
            String className = param.getString("class");

            if (className == null)
                className = "";

            Log.d("### Exception", " --- class: " + className);

            String methodName = param.getString("method");

            if (methodName == null)
                methodName = "";

            Log.d("### Exception", " --- method: " + methodName);

            String messege = param.getString("messege");

            if (messege == null)
                messege = "";

            Log.d("### Exception", " --- messege: " + messege);
        }
    }
}
