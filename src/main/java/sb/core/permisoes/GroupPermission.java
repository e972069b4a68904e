/*
 * Maps each Android permission group to the manifest permission strings it requests and to a
 * request code. The static block fills both after all constants exist; only CONTACTS, LOCATION,
 * STORAGE and PHONE get codes (100 to 400), so the rest report 0.
 */
package sb.core.permisoes;

public enum GroupPermission {

    CALENDAR,
    CAMERA,
    CONTACTS,
    LOCATION,
    MICROPHONE,
    PHONE,
    SENSORS,
    SMS,
    STORAGE;
    /**
     * Request code used when several groups or raw permission strings are requested together.
     */
    public static final int RESULTCODE_DEFAULT=999;
    private String[]constantValuePermissions;
    private  int resultCode;

    static {

        CONTACTS.setConstantValuePermissions(android.Manifest.permission.READ_CONTACTS);
        CONTACTS.setResultCode(100);
        LOCATION.setConstantValuePermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LOCATION.setResultCode(200);
        STORAGE.setConstantValuePermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        STORAGE.setResultCode(300);
        PHONE.setConstantValuePermissions(android.Manifest.permission.READ_PHONE_STATE);
        PHONE.setResultCode(400);
        CALENDAR.setConstantValuePermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        CAMERA.setConstantValuePermissions(android.Manifest.permission.CAMERA);
        MICROPHONE.setConstantValuePermissions(android.Manifest.permission.RECORD_AUDIO);
        SENSORS.setConstantValuePermissions(android.Manifest.permission.BODY_SENSORS);
        SMS.setConstantValuePermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS);

    }

    /**
     * Copies the varargs into a fresh array, so later writes to the caller's array don't reach the
     * enum.
     */
    private void setConstantValuePermissions(String... permissions) {


        String[] permissionsFinal = new String[permissions.length];

        for (int i = 0; i < permissions.length; i++) {

            permissionsFinal[i] = permissions[i];
        }
        this.constantValuePermissions = permissionsFinal;
    }

    public String[] getConstantValuePermissions() {


        // Returns the stored array itself, not a copy; writing into it changes the permissions
        // every later caller sees.
        return constantValuePermissions;
    }

    private void setResultCode(int code) {

        this.resultCode=code;
    }

    public int getResultCode(){

        return resultCode;
    }

}
