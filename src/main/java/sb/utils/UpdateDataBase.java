/*
 * Creates SQLite tables for model classes that are declared in an asset file but absent from the
 * database. update runs three steps in a fixed order. readFileClasses fills classList from the
 * asset, readTableList fills tableList from sqlite_master, and compareAndUpdate creates each
 * missing table with a single updated column and records its sb.model class. Callers read those
 * classes through getMissingTables after update returns.
 */
package sb.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import sb.core.bean.SBBean;
import sb.core.foundation.SBApplication;

public class UpdateDataBase {
    private ArrayList<String> classList = new ArrayList<>();
    private ArrayList<String> tableList = new ArrayList<>();
    private Activity activity;
    private ArrayList<Class<? extends SBBean>> missingTables = new ArrayList<>();

    /**
     * Fetched from the IoC container when the object is built, so the container must already hold
     * a "database" entry at construction time.
     */
    private SQLiteDatabase database = (SQLiteDatabase) SBApplication.getIocContainer().get("database");


    public UpdateDataBase(Activity activity) {
        this.activity = activity;
    }

    private void readFileClasses() throws IOException {
        String php = IOUtils.toString(activity.getAssets().open("buildconfig/model/global.epp"), "utf-8");

        Pattern pattern = Pattern.compile("class ([a-zA-Z]+)", Pattern.MULTILINE);

        // The asset text is split wherever a newline, a blank line and a tab meet. Each piece
        // contributes at most one name: the first "class X" match in it.
        for (String table : php.split("\n\n\t")) {
            Matcher matcher = pattern.matcher(table);
            if (matcher.find()) {
                // The pattern has one group, so groupCount is 1 and only i = 0 runs. group(0) is
                // the whole match, for example "class Foo", and stripping the prefix leaves "Foo".
                for (int i = 0; i < matcher.groupCount(); i++) {
                    classList.add(matcher.group(i).replace("class ", ""));
                }
            }
        }
    }

    private void readTableList() {
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (cursor.moveToNext()) {
            tableList.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void compareAndUpdate() {
        for (String classe : classList) {
            // List.contains compares exactly and case-sensitively, so a class name must equal the
            // table name character for character.
            if (!tableList.contains(classe)) {
                // The table is created before the class lookup, so it exists even when the lookup
                // below fails.
                database.execSQL("CREATE TABLE " + classe + " (updated VARCHAR)");
                try {
                    // If no sb.model class has this name, the stack trace is printed and the name
                    // is left out of missingTables, while its table stays created.
                    Class<?> act = Class.forName("sb.model." + classe);
                    missingTables.add((Class<? extends SBBean>) act);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<Class<? extends SBBean>> getMissingTables() {
        return missingTables;
    }


    /**
     * Order matters: compareAndUpdate reads both lists, and they are filled only by the two calls
     * before it.
     */
    public void update() throws IOException {
        readFileClasses();
        readTableList();
        compareAndUpdate();
    }
}
