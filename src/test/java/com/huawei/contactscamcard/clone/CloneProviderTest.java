/*
 * Tests the backup provider at the clone authority through the app's ContentResolver: its call
 * methods, plus query and insert on one preference URI. backup_query and backup_recover_start
 * answer in Bundles that carry a version and the URIs to copy, and recovery is permitted only for
 * version 1. The preference URI maps two default-preference keys, key_islang_init and key_lang, to
 * one cursor row of strings on query, and back from string values on insert.
 */
package com.huawei.contactscamcard.clone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloneProviderTest {
    private static final Uri AUTHORITY = Uri.parse("content://com.huawei.contactscamcard.clone");
    private static final Uri PREFS_URI = Uri.withAppendedPath(AUTHORITY, "settings_sharepref_file");

    /**
     * Resolves to the provider registered under AUTHORITY in the test app.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The default shared preferences, the store the provider reads and writes.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void backupQueryListsThePreferenceUri() {
        // The arg chooses the mode: "backup" lists PREFS_URI under both list keys, "restore" lists
        // none, and both report version 1.
        Bundle backup = resolver.call(AUTHORITY, "backup_query", "backup", null);
        List<String> uris = Collections.singletonList(PREFS_URI.toString());
        assertEquals(uris, backup.getStringArrayList("uri_list"));
        assertEquals(uris, backup.getStringArrayList("uri_list_need_count"));
        assertEquals(1, backup.getInt("version"));

        Bundle restore = resolver.call(AUTHORITY, "backup_query", "restore", null);
        assertNull(restore.getStringArrayList("uri_list"));
        assertEquals(1, restore.getInt("version"));
    }

    @Test
    public void recoverStartPermitsOnlyVersionOne() {
        Bundle same = resolver.call(AUTHORITY, "backup_recover_start", null, version(1));
        assertTrue(same.getBoolean("permit"));
        assertEquals(Collections.singletonList(PREFS_URI.toString()), same.getStringArrayList("uri_list"));

        // Version 2 and a Bundle with no version are both refused, with an empty but present list.
        for (Bundle extras : new Bundle[] {version(2), new Bundle()}) {
            Bundle other = resolver.call(AUTHORITY, "backup_recover_start", null, extras);
            // The default is true, so a missing "permit" key fails.
            assertFalse(other.getBoolean("permit", true));
            assertTrue(other.getStringArrayList("uri_list").isEmpty());
        }
    }

    @Test
    public void queryGivesTheLanguagePrefsAndInsertWritesThemBack() {
        // commit writes synchronously, so the values are stored before the query runs.
        prefs.edit().putBoolean("key_islang_init", true).putLong("key_lang", 6L).commit();
        try (Cursor cursor = resolver.query(PREFS_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // Values come back as strings: the boolean as "true" and the long as "6".
            assertEquals("true", cursor.getString(cursor.getColumnIndexOrThrow("key_islang_init")));
            assertEquals("6", cursor.getString(cursor.getColumnIndexOrThrow("key_lang")));
        }

        ContentValues values = new ContentValues();
        values.put("key_islang_init", "true");
        values.put("key_lang", "257");
        // Insert returns the same URI and parses the strings into a boolean and a long.
        assertEquals(PREFS_URI, resolver.insert(PREFS_URI, values));
        assertTrue(prefs.getBoolean("key_islang_init", false));
        assertEquals(257L, prefs.getLong("key_lang", 0L));

        // Unparsable text: "yes" reads as false, and "many" leaves the stored 257 in place.
        values.put("key_islang_init", "yes");
        values.put("key_lang", "many");
        resolver.insert(PREFS_URI, values);
        assertFalse(prefs.getBoolean("key_islang_init", true));
        assertEquals(257L, prefs.getLong("key_lang", 0L));
    }

    @Test
    public void queryBeforeLanguagesAreSetGivesTheLocalesDefaultWithoutStoringIt() {
        // With fresh preferences, key_islang_init reads "false" and key_lang reads "1" here.
        try (Cursor cursor = resolver.query(PREFS_URI, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("false", cursor.getString(cursor.getColumnIndexOrThrow("key_islang_init")));
            assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("key_lang")));
        }
        // The query does not store those defaults.
        assertFalse(prefs.contains("key_islang_init"));
        assertFalse(prefs.contains("key_lang"));
    }

    private static Bundle version(int version) {
        // Extras for backup_recover_start, carrying only "version".
        Bundle extras = new Bundle();
        extras.putInt("version", version);
        return extras;
    }
}
