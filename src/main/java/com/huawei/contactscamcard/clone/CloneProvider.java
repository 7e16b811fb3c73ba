package com.huawei.contactscamcard.clone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.huawei.contactscamcard.HwLog;
import com.huawei.contactscamcard.bcr.BcrProfile;

import java.util.ArrayList;

/**
 * Backup and restore provider for clone. It moves two preferences, "key_islang_init" and
 * "key_lang", through call, query and insert on one URI.
 */
public class CloneProvider extends ContentProvider {
    private static final String TAG = "CloneProvider";

    // Authority of the URI used for data exchange between the two mobile phones.
    private static final String CAMCARD_CLONE_CONTENT_AUTHORITY = "com.huawei.contactscamcard.clone";

    /* One URI corresponds to one application */
    private static final int CAMCARD_URI = 1;

    /* The last element of the URI represents the preference file in which the data needs to be restored. */
    private static final String CAMCARD_PATH = "settings_sharepref_file";

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);


    private Context mContext;
    private SharedPreferences mPrefs = null;
    private boolean mIsLangInit = false;
    private long mLanguage;
    static {
        // Add a URI. The last element of the URI represents the preferences in which the data needs to be recovered.
        URI_MATCHER.addURI(CAMCARD_CLONE_CONTENT_AUTHORITY, CAMCARD_PATH, CAMCARD_URI);
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Empty and unknown methods both return null.
        if (TextUtils.isEmpty(method)) {
            HwLog.e(TAG, "call: method is null");
            return null;
        }

        // Log the used methods. Do not print the arg in case that some private info is used in this parameter
        HwLog.i(TAG, "call: " + method);

        Bundle bundle = null;
        switch (method) {
            // Obtain the required data from the FM to backup
            case "backup_query":
                bundle = handBackupQuery(arg);
                // Version 1 is added to every query reply, even one with no URIs.
                // handleBackupRecoverStart accepts only this value.
                bundle.putInt("version", 1);
                break;

            // This method is used to transfer the data restoration task to the target. In this method, a new URI is used and various judgment conditions are entered
            case "backup_recover_start":
                bundle = handleBackupRecoverStart(extras);
                break;

            case "backup_recover_complete":
                bundle = backupRecoverComplete(arg, extras);
                break;

            default:
                HwLog.e(TAG, "call: unknown method");
                break;
        }

        return bundle;
    }

    /**
     * If the context or preferences are missing, both fields keep their previous values (false and
     * 0 at first).
     */
    private void getSharePreferenceData(Context context) {
        if (context == null) {
            HwLog.i(TAG, "getSharePreferenceData, context is null");
            return;
        }
        getSharePreference(context);
        if (mPrefs == null) {
            HwLog.i(TAG, "getSharePreferenceData, mPrefs is null");
            return;
        }
        mIsLangInit = mPrefs.getBoolean("key_islang_init", false);
        mLanguage = BcrProfile.getLangFlag(mPrefs, false);
    }

    private void getSharePreference(Context context) {
        if (context == null) {
            HwLog.i(TAG, "getSharePreference, context is null");
            return;
        }
        // The default preferences are looked up once and reused for later calls.
        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private Bundle handBackupQuery(String arg) {
        Bundle bundle = new Bundle();
        // For an empty arg, "restore" or an unknown arg, the reply holds only the version and no
        // URI list.
        if (TextUtils.isEmpty(arg)) {
            HwLog.i(TAG, "handBackupQuery, no parameter arg");
            return bundle;
        }
        // arg indicates the backup scene
        switch (arg) {
            case "backup":
                setDataToBundle(bundle);
                break;
            case "restore":
                HwLog.i(TAG, "do nothing.");
                break;
            default:
                HwLog.e(TAG, "handBackupQuery, unknown arg");
                break;
        }
        return bundle;
    }

    /**
     * Other mobile phones execute this method to trigger the data restoration of this application.
     *
     * @param extras :Carry the version parameter
     * @return bundle
     */
    private Bundle handleBackupRecoverStart(Bundle extras) {
        Bundle bundle = new Bundle();
        boolean permit = true;
        // Extras is used for transferring parameters between two devices. Only the same version can be restored.
        if (extras != null) {
            // Missing extras count as permitted. Extras without "version" read as 0 and are
            // refused.
            int version = extras.getInt("version");
            // The current version can only be restored to the same version.
            if (version != 1) {
                permit = false;
            }
        }

        // The last element in the URI corresponds to the object that needs to be restored.
        ArrayList<String> uriList = new ArrayList<>();
        // A refused restore still returns an empty "uri_list" and never a missing key.
        if (permit) {
            // Currently, only one object needs to be restored.
            uriList.add("content://" + CAMCARD_CLONE_CONTENT_AUTHORITY + "/" + CAMCARD_PATH);
        }

        bundle.putBoolean("permit", permit);
        bundle.putStringArrayList("uri_list", uriList);
        return bundle;
    }

    private Bundle backupRecoverComplete(String arg, Bundle extras) {
        HwLog.i(TAG, "backupRecoverComplete()");
        Bundle bundle = new Bundle();
        // This kills the process before the bundle can be returned to the caller.
        refreshProcess();
        return bundle;
    }

    // Obtain all the data needs to be backup by this FM
    private void setDataToBundle(Bundle bundle) {
        ArrayList<String> uriList = getBackupFileUriList();
        bundle.putStringArrayList("uri_list", uriList);
        // The same list is given both as the files to back up and as the files to count.
        bundle.putStringArrayList("uri_list_need_count", uriList);
    }

    // Obtain the URI of all preference files that need to be restored.
    private ArrayList<String> getBackupFileUriList() {
        ArrayList<String> uriList = new ArrayList<>();
        uriList.add("content://" + CAMCARD_CLONE_CONTENT_AUTHORITY + "/" + CAMCARD_PATH);
        return uriList;
    }

    private void refreshProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override

    /**
     * Insert data to the current database
     * In this method, you need to use the Preferences API to retrieve and store the preference file class.
     *
     * @param uri:modify this uri from ContentProvider to Preference or other.
     * @param values: The data to be inserted
     * @return Uri: the given Uri, or null if the parameters or the preferences are not available.
     */
    public Uri insert(Uri uri, ContentValues values) {
        if (!isParamsValid(uri, values)) {
            return null;
        }

        // An unmatched URI stores nothing but still returns the given uri.
        if (URI_MATCHER.match(uri) == CAMCARD_URI) {
            // The operation of storing the application layer data in preferences
            getSharePreference(mContext);
            if (mPrefs == null) {
                HwLog.i(TAG, "insert:mPrefs is null");
                return null;
            }

            SharedPreferences.Editor editor = mPrefs.edit();
            if (editor == null) {
                HwLog.i(TAG, "insert:editor is null");
                return null;
            }

            restoreLanguageData(values, editor);

            // commit writes synchronously, so the values are on disk before insert returns.
            editor.commit();

        }

        return uri;
    }

    private boolean isParamsValid(Uri uri, ContentValues values) {
        if (values == null || uri == null || mContext == null) {
            HwLog.i(TAG, "isParamsValid:values, uri or mContext is null.");
            return false;
        }
        return true;
    }

    /**
     * This method is used only when the newFM restores the preference file of the application under oldFM without calling the application.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Returns null when the context is missing or the URI does not match.
        MatrixCursor cursor = null;

        if (mContext == null) {
            HwLog.i(TAG, "query: mContext is null");
            return cursor;
        }
        if (URI_MATCHER.match(uri) == CAMCARD_URI) {
            // obtain preference data in initialized mode
            getSharePreferenceData(mContext);
            // Generate the Cursor to be returned when the preference file is queried
            cursor = configCursors();
        } else {
            HwLog.e(TAG, "query, unknown uri");
            HwLog.i(TAG, "query return null ");
        }
        return cursor;
    }

    // Generate a cursor to be returned to the new FM during preference query. The values added in the cursor will be restored by the new FM.
    private MatrixCursor configCursors() {
        // Two pieces of data are returned as columns of a single row.
        // After receiving the record, the new FM stores the record in SharedPreferences by using the inserted method.
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        addLanguageData(columns, values);
        
        // Keep the column name and value in the same sequence
        String[] columnsName = columns.toArray(new String[0]);
        String[] valuesAry = values.toArray(new String[0]);
        // One row, with column names and values in the same order. For example,
        // "key_islang_init"="true" and "key_lang"="3".
        MatrixCursor cursor = new MatrixCursor(columnsName, 1);
        cursor.addRow(valuesAry);

        return cursor;
    }
    
    private void addLanguageData(ArrayList<String> columns, ArrayList<String> values) {
        final String KEY_LANGUAGE = "key_lang";
        final String KEY_ISLANG_INIT = "key_islang_init";
        
        columns.add(KEY_ISLANG_INIT);
        values.add(mIsLangInit ? "true" : "false");

        // The language is sent as a decimal string. restoreLanguageData parses it back with
        // Long.parseLong.
        String lang = Long.toString(mLanguage);
        HwLog.i(TAG, "language " + lang);
        columns.add(KEY_LANGUAGE);
        values.add(lang);
    }
    
    private void restoreLanguageData(ContentValues values, SharedPreferences.Editor editor) {
        final String KEY_LANGUAGE = "key_lang";
        final String KEY_ISLANG_INIT = "key_islang_init";
        
        // Anything other than exactly "true" is stored as false, including a missing key.
        boolean isLangInit = "true".equals(getContentValue(values, KEY_ISLANG_INIT));
        editor.putBoolean(KEY_ISLANG_INIT, isLangInit);

        String language = getContentValue(values, KEY_LANGUAGE);
        // A missing or empty language leaves the stored value unchanged. A non-numeric value is
        // logged and not written.
        if (!TextUtils.isEmpty(language)) {
            try {
                editor.putLong(KEY_LANGUAGE, Long.parseLong(language));
            } catch (NumberFormatException e) {
                HwLog.e(TAG, "NumberFormatException");
            }
        }        
    }
    
    
    private String getContentValue(ContentValues values, String key) {
        // Returns "" when the key is absent, so callers can compare without a null check.
        String value = "";
        if (values == null || key == null) {
            HwLog.i(TAG, "getContentValue: parameter is null");
            return value;
        }
        if (values.containsKey(key)) {
            value = values.getAsString(key);
        }
        
        return value;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update change nothing and always report 0 rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
