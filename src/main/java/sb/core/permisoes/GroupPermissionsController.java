/*
 * Keeps one shared instance that checks and requests Android runtime permissions for
 * GroupPermission groups. getInstance creates it from the first context and later replaces the
 * kept context only with an Activity. Checks go through ContextCompat against the kept context.
 * Every request casts that same context to Activity and calls Activity.requestPermissions, which
 * exists from API 23.
 */
package sb.core.permisoes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPermissionsController {

    private static GroupPermissionsController groupPermissionsController = null;
    private Activity activity;
    private Context context;
    private GroupPermission[] groupPermissions;

    private GroupPermissionsController(Context context) {


        // The cast means the first getInstance call must pass an Activity, or it throws
        // ClassCastException.
        activity = (Activity) context;
        this.context = context;

    }

    /**
     * Each Activity passed here replaces the kept context; other later contexts are ignored unless
     * setContext or setActivity is used.
     */
    public static GroupPermissionsController getInstance(Context context) {


        if (groupPermissionsController == null)
            groupPermissionsController = new GroupPermissionsController(context);
        else if (context instanceof Activity) {
            groupPermissionsController.activity = (Activity) context;
            groupPermissionsController.context = context;
        }

        return groupPermissionsController;
    }

    public void setGroupPermissions(GroupPermission... groupPermissions) {

        this.groupPermissions = new GroupPermission[groupPermissions.length];

        for (int i = 0; i < groupPermissions.length; i++) {

            this.groupPermissions[i] = groupPermissions[i];

        }
    }

    public Map checkAllPermissionsSetted() {

        Map<GroupPermission, Boolean> map = new HashMap<>();

        // groupPermissions is null until setGroupPermissions runs, so calling this earlier throws
        // NullPointerException. Duplicate groups collapse into one map key.
        for(int i=0; i<this.groupPermissions.length; i++){

            if(checkPermission(this.groupPermissions[i])){

                map.put(this.groupPermissions[i], true);
            }
            else{
                map.put(this.groupPermissions[i], false);
            }
        }
        return map;
    }

    public boolean checkPermission(GroupPermission groupPermission) {

        // A group counts as granted only when none of its strings is denied, and the loop returns
        // on the first denied one; e.g. STORAGE with read granted and write denied gives false.
        int countOfPermission = groupPermission.getConstantValuePermissions().length;

        for (int i = 0; i < countOfPermission; i++) {

            if (ContextCompat.checkSelfPermission(context, groupPermission.getConstantValuePermissions()[i]) == PackageManager.PERMISSION_DENIED) {

                return false;
            }
        }

        return true;
    }

    public void requestPermissions(GroupPermission... groupPermission) {

        List<String> permissoes = new ArrayList<>();

        for (int i = 0; i < groupPermission.length; i++) {

            String[] permissions = groupPermission[i].getConstantValuePermissions();

            for (int j = 0; j < permissions.length; j++) {

                String currentPermission = permissions[j];
                permissoes.add(currentPermission);
            }
        }

        // All groups' strings go out in one flat request under RESULTCODE_DEFAULT; e.g. LOCATION
        // and PHONE give three strings with code 999.
        String[] permissoesArray = new String[permissoes.size()];
        permissoesArray = permissoes.toArray(permissoesArray);
        ((Activity) context).requestPermissions(permissoesArray, GroupPermission.RESULTCODE_DEFAULT);


    }

    /**
     * Uses the group's own code, e.g. 200 for LOCATION; groups without an assigned code send 0.
     */
    public void requestPermission(GroupPermission groupPermission) {

        ((Activity) context).requestPermissions(groupPermission.getConstantValuePermissions(), groupPermission.getResultCode());
    }

    public void requestPermissions(String... constantsValueGroupPermission) {

        ((Activity) context).requestPermissions(constantsValueGroupPermission, GroupPermission.RESULTCODE_DEFAULT);
    }

    /**
     * Only the context field changes; checks and requests use it, while the activity field is left
     * as is.
     */
    public void setContext(Context context) {

        this.context = context;
    }

    /**
     * Sets only the activity field, which getActivity returns; requests still use the context
     * field. Throws ClassCastException for a non-Activity.
     */
    public void setActivity(Context context) {

        this.activity = (Activity) context;
    }

    public void setActivity(Activity activity) {

        this.activity = activity;
    }

    public Activity getActivity() {

        return this.activity;
    }


}
