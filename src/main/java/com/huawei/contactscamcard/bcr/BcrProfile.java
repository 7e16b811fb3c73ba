/*
 * Turns the device's default language into a bit mask of recognition modes, keeps it in
 * SharedPreferences, and converts it into an array of mode values from LANGS. getInputLang calls
 * getLangFlag. On the first call, getLangFlag builds the mask through getSystemLang and
 * getLocaleByLanguage and saves it along with an init flag. Later calls read the saved mask back.
 * Bit i of the mask selects LANGS[i].
 */
package com.huawei.contactscamcard.bcr;

import android.content.SharedPreferences;

import com.huawei.contactscamcard.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * BcrProfile,BcrProfile related methods 
 * 
 */
public class BcrProfile {
    private BcrProfile() {
    }
    private static final String TAG = BcrProfile.class.getSimpleName();
    // Precise recognition is requested only in the China area
    public static final boolean IS_REQUEST_PRECISE_ENABLE = CommonUtils.isChinaArea();

    // Recognition modes, indexed by the bits of the language flag
    private static final int[] LANGS = new int[] {
            11, 5, 6, 22, 23, 49, 55, 54, 50, 52, 47, 56, 48, 46, 53, 61, 59 };

    /**
     * A null prefs gives 0. When save is false and the init flag is unset, the mask is computed
     * but not stored, so every such call derives it again from the locale.
     */
    public static long getLangFlag(SharedPreferences prefs, boolean save) {
        if (prefs == null) {
            return 0L;
        }
        long result = 0L;
        boolean isLangInit = prefs.getBoolean("key_islang_init", false);
        if (!isLangInit) {
            result = getSystemLang();
            if (save) {
                // The mask is written before the init flag, so the flag is never set without a
                // mask beside it.
                prefs.edit().putLong("key_lang", result).apply();
                prefs.edit().putBoolean("key_islang_init", true).apply();
            }
        } else {
            result = prefs.getLong("key_lang", 0L);
        }
        return result;
    }

    /**
     * Example: a Chinese locale sets bits 0 to 2, giving mask 7, which yields {LANGS[0], LANGS[1],
     * LANGS[2]} = {11, 5, 6}.
     */
    public static int[] getInputLang(SharedPreferences prefs) {
        int[] inputlang = null;
        long langFlag = getLangFlag(prefs, true);
        List<Integer> inputLangList = new ArrayList<>(17);
        for (int i = 0; i < 17; i++) {
            // This is an int shift, which is enough because i stays below 17.
            long langBit = 1 << i;
            if ((langBit & langFlag) != 0) {
                inputLangList.add(LANGS[i]);
            }
        }
        inputlang = new int[inputLangList.size()];
        final Iterator<Integer> iterator = inputLangList.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            inputlang[i++] = iterator.next();
        }
        // An empty mask, for example from null prefs, falls back to the first two modes, so the
        // result is never empty.
        if (inputlang.length == 0) {
            inputlang = new int[2];
            inputlang[0] = LANGS[0];
            inputlang[1] = LANGS[1];
        }
        return inputlang;
    }

    /**
     * Packs the boolean array into a mask. Example: Japanese sets indexes 0 and 3, giving 1 + 8 =
     * 9.
     */
    private static long getSystemLang() {
        long result = 0L;
        String lang = Locale.getDefault().getLanguage();
        boolean[] flag = getLocaleByLanguage(lang);
        for (int i = 0; i < flag.length; i++) {
            if (flag[i]) {
                result |= 1 << i;
            }
        }
        return result;
    }

    private static boolean[] getLocaleByLanguage(String lang) {
        boolean[] flag = new boolean[17];
        // Index 0 is set for every language, so every derived mask includes the first mode,
        // including for languages not listed below.
        flag[0] = true;
        if (Locale.CHINESE.getLanguage().equals(lang)) {
            flag[1] = true;
            flag[2] = true;
        } else if (Locale.JAPANESE.getLanguage().equals(lang)) {
            flag[3] = true;
        } else if (Locale.KOREAN.getLanguage().equals(lang)) {
            flag[4] = true;
        } else if (Locale.FRENCH.getLanguage().equals(lang)) {
            flag[5] = true;
        } else if ("es".equals(lang)) {
            flag[6] = true;
        } else if ("pt".equals(lang)) {
            flag[7] = true;
        } else if (Locale.GERMANY.getLanguage().equals(lang)) {
            flag[8] = true;
        } else if ("nl".equals(lang)) {
            flag[10] = true;
        } else if ("it".equals(lang)) {
            flag[9] = true;
        } else if ("sv".equals(lang)) {
            flag[11] = true;
        } else if ("fi".equals(lang)) {
            flag[12] = true;
        } else if ("da".equals(lang)) {
            flag[13] = true;
        } else if ("nb".equals(lang)) {
            flag[14] = true;
        } else if ("hu".equals(lang)) {
            flag[15] = true;
        } else if ("ru".equals(lang)) {
            flag[16] = true;
        }
        return flag;
    }
}
