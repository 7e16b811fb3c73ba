/*
 * Picks a locale-specific asset subfolder for an HTML file, reads asset HTML with its style blocks
 * stripped, and builds locale-dependent URLs from string resources. getFolderName packs the
 * default locale into a mutable LocalEntry and hands it to getAssetFolderName, which tries
 * language_COUNTRY, then the bare language, and may recurse after normalizing the country,
 * clearing it, or switching to English, changing the same entry each time. The URL getters choose
 * Chinese or English resources by the default locale's lowercased language and, except for the
 * third-party list, pass the result through GrsUtil.getGrsHtml.
 */
package com.huawei.contactscamcard;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.huawei.contactscamcard.grs.GrsUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

public class HtmlUtil {
    private static final String[] CHINESE_LANGUAGE_LIST = {"zh", "bo", "ug"};

    private static final String[] CHINESE_LANGUAGE_THIRD_LIST =
            {"zh", "bo", "ug", "TW", "tw", "hk"};

    /**
     * calculates the folder name of the html depends on the Local language setting.
     * @param context context
     * @param folderName folderName
     * @param fileName fileName
     * @return folderName
     */
    public static String getFolderName(Context context, String folderName, String fileName) {
        // Without a context or file name there is nothing to look up, so the empty folder name is
        // returned.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }

        // get lowercase language and country code.
        AssetManager assets = context.getAssets();
        Locale locale = Locale.getDefault();
        // Language and country are lowercased here; getAssetFolderName uppercases the country
        // again when it builds folder names.
        String language = locale.getLanguage().toLowerCase(Locale.ENGLISH);
        String country = locale.getCountry().toLowerCase(Locale.ENGLISH);
        String script = locale.getScript();
        LocalEntry entry = new LocalEntry(language, country, script);
        return getAssetFolderName(folderName, assets, fileName, entry);
    }

    /**
     * get HTML content of an asset file without its style blocks
     * @param context Context
     * @param fileName for file name
     * @return string
     */
    public static String getStringFromHtmlFile(Context context, String fileName) {
        // Lines from one containing "<style" up to one containing "</style" are dropped; the
        // closing-tag line itself is kept, as is a line holding both tags.
        String result = "";
        if (context == null || fileName == null) {
            return result;
        }

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        boolean isOutsideStyle = true;
        try {
            is = context.getAssets().open(fileName);
            isr = new InputStreamReader(is, "utf-8");
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains("<style")) {
                    isOutsideStyle = line.contains("</style");
                } else if (line.contains("</style")) {
                    isOutsideStyle = true;
                } else {
                    // This info log fires for every line that contains neither tag.
                    HwLog.i("HtmlUtils", "getStringFromHtmlFile: no style tag.");
                }
                if (isOutsideStyle) {
                    sb.append(line).append(System.lineSeparator());
                }
            }
            // result is assigned only after the whole file is read, so an IOException partway
            // through leaves the empty string.
            result = sb.toString();
        } catch (FileNotFoundException ex) {
            HwLog.e("HtmlUtils", "getStringFromHtmlFile: failed to read file");
        } catch (IOException ex) {
            HwLog.e("HtmlUtils", "IOException!");
        } finally {
            // close ignores null, so the chain can be closed even when opening failed partway.
            close(br);
            close(isr);
            close(is);
        }
        return result;
    }

    /**
     * get contact hw Url
     * @param context Context
     * @return string
     */
    public static String getContactHwUrl(Context context) {
        if (context == null) {
            return "";
        }
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        // The lowercased language code is appended after the base URL, e.g. language fr gives the
        // base followed by "fr/contact-us".
        return GrsUtil.getGrsHtml(context.getString(R.string.contact_huawei_base_url)) + language + "/contact-us";
    }

    /**
     * get privacy policy Url
     * @param context Context
     * @return string
     */
    public static String getPrivacyPolicyUrl(Context context) {
        if (context == null) {
            return "";
        }
        String privacyPolicyUrlCn = context.getString(R.string.huawei_privacy_policy_url_cn);
        String privacyPolicyUrlEn = context.getString(R.string.huawei_privacy_policy_url_en);
        // Languages zh, bo and ug select the Chinese resource; all others get the English one.
        return GrsUtil.getGrsHtml(isChineseLanguage() ? privacyPolicyUrlCn : privacyPolicyUrlEn);
    }

    /**
     * get question Url
     * @param context Context
     * @return string
     */
    public static String getQuestionUrl(Context context) {
        if (context == null) {
            return "";
        }
        String contactQuestionUrlCn = context.getString(R.string.contact_question_url_cn);
        String contactQuestionUrlEn = context.getString(R.string.contact_question_url_en);
        return GrsUtil.getGrsHtml(isChineseLanguage() ? contactQuestionUrlCn : contactQuestionUrlEn);
    }

    /**
     * get third party list Url
     * @param context Context
     * @return string
     */
    public static String getThirdListUrl(Context context) {
        if (context == null) {
            HwLog.i("HtmlUtils", "getThirdListUrl context is null");
            return "";
        }
        String pelrofenCardSdkLinkCn = context.getString(R.string.pelrofen_card_sdk_link_cn);
        String pelrofenCardSdkLinkEn = context.getString(R.string.pelrofen_card_sdk_link_en);
        // Unlike the other URL getters, this link is returned as stored, without going through
        // GrsUtil.
        return isThirdListChineseLanguage() ? pelrofenCardSdkLinkCn : pelrofenCardSdkLinkEn;
    }

    private static boolean isChineseLanguage() {
        return Arrays.asList(CHINESE_LANGUAGE_LIST)
                .contains(Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
    }

    private static boolean isThirdListChineseLanguage() {
        // The language is lowercased before lookup, so only the lowercase entries of the list can
        // match.
        return Arrays.asList(CHINESE_LANGUAGE_THIRD_LIST)
                .contains(Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
    }

    private static boolean isFileExist(String folderName, AssetManager assets,
                                      String fileName, String subFolder) {
        // folderName and subFolder are concatenated directly, so any path separator must already
        // end folderName.
        String fullAssetPath = folderName + subFolder;
        try {
            // Only the direct listing of that folder is searched; an IOException counts as the
            // file being absent.
            return Arrays.asList(assets.list(fullAssetPath)).contains(fileName);
        } catch (IOException e) {
            HwLog.e("HtmlUtils", "IOException!");
            return false;
        }
    }

    private static String getAssetFolderName(String folderName, AssetManager assets,
                                            String fileName, LocalEntry entry) {
        String originalCountry = entry.getCountry();
        // An empty country adds no suffix, so the candidate is the bare language code.
        String countryWaysInFolder = TextUtils.isEmpty(originalCountry) ? "" : "_" + originalCountry.toUpperCase(Locale.ENGLISH);
        // Unsupported combinations map to "en" here, e.g. language fr with country fr gives
        // "fr_FR", which getLangCountryString turns into "en".
        String realFolderName =
                getLangCountryString(entry.getLanguage() + countryWaysInFolder);

        // If the candidate folder lacks the file, the bare language folder is tried; an empty
        // result means neither had it.
        if (!isFileExist(folderName, assets, fileName, realFolderName)) {
            if (isFileExist(folderName, assets, fileName, entry.getLanguage())) {
                realFolderName = entry.getLanguage();
            } else {
                HwLog.w("HtmlUtils", "getAssetFolderName: using default folderName");
                realFolderName = "";
            }
        }

        String country = originalCountry;
        // Empty results and zh, my or en folders trigger country normalization. Example: zh with
        // country sg and script Hans first yields the candidate "en"; normalization gives CN,
        // which differs from sg, so the entry is set to CN and the recursion looks for zh_CN.
        if (TextUtils.isEmpty(realFolderName) || realFolderName.contains("zh")
                || realFolderName.contains("my") || realFolderName.contains("en")) {
            country = normalizeCountry(entry, originalCountry);

            // Recursion happens only when normalization actually changed the country, and the
            // recursive result replaces the current one.
            if (!originalCountry.equalsIgnoreCase(country)) {
                entry.setCountry(country);
                realFolderName = getAssetFolderName(folderName, assets,
                        fileName, entry);
            }
        }

        // Still nothing found, so retry with the country cleared.
        if (TextUtils.isEmpty(realFolderName) && !TextUtils.isEmpty(country)) {
            entry.setCountry("");
            realFolderName = getAssetFolderName(folderName, assets, fileName, entry);
        }

        // Last resort: English with no country, unless that was just tried.
        if (TextUtils.isEmpty(realFolderName) && !"en".equals(entry.getLanguage())) {
            // entry may already have been changed by the recursive calls above, so the check reads
            // its current language.
            entry.setLanguage("en");
            entry.setCountry("");
            realFolderName = getAssetFolderName(folderName, assets, fileName, entry);
        }
        return realFolderName;
    }

    private static String getLangCountryString(final String langCountryString) {
        String langCountry = langCountryString;
        // default language = en;
        String lang = "en";
        // Only en, zh_CN, zh_HK, zh_TW and strings containing bo or ug are kept; anything else,
        // including an empty string, falls back to "en".
        if (!TextUtils.isEmpty(langCountry) && (isSupportLanguageTypeOne(langCountry) ||
                isSupportLanguageTypeMore(langCountry))) {
            // Any string containing bo maps to bo_CN and any containing ug maps to ug, whatever
            // the country part is.
            if (langCountry.contains("bo")) {
                lang = "bo_CN";
            } else if (langCountry.contains("ug")) {
                lang = "ug";
            } else {
                lang = langCountry;
                HwLog.i("HtmlUtils", "use support language");
            }
        }

        return lang;
    }

    private static boolean isSupportLanguageTypeMore(final String langCountryString) {
        return langCountryString.equals("zh_TW") || langCountryString.contains("bo")
                || langCountryString.contains("ug");
    }

    private static boolean isSupportLanguageTypeOne(final String langCountryString) {
        return langCountryString.equals("en") || langCountryString.equals("zh_CN")
                || langCountryString.equals("zh_HK");
    }

    /**
     * Maps countries onto the variants the folder names use: for es, GQ or PH become ES and all
     * else US; pt becomes PT unless BR; zh becomes CN for script Hans, HK for HK or MO, and TW
     * otherwise; my and en with script Qaag become ZG and GB.
     */
    private static String normalizeCountry(LocalEntry entry, String country) {
        String newCountry = country;
        if ("es".equals(entry.getLanguage())) {
            if ("GQ".equalsIgnoreCase(newCountry) || "PH".equalsIgnoreCase(newCountry)) {
                newCountry = "ES";
            } else {
                newCountry = "US";
            }
        } else if ("pt".equals(entry.getLanguage()) && !"BR".equalsIgnoreCase(newCountry)) {
            newCountry = "PT";
        } else if ("zh".equals(entry.getLanguage())) {
            if ("Hans".equals(entry.getScript())) {
                newCountry = "CN";
            } else if ("HK".equalsIgnoreCase(newCountry) || "MO".equalsIgnoreCase(newCountry)) {
                newCountry = "HK";
            } else {
                newCountry = "TW";
            }
        } else if ("my".equals(entry.getLanguage()) && "Qaag".equals(entry.getScript())) {
            newCountry = "ZG";
        } else if ("en".equals(entry.getLanguage()) && "Qaag".equals(entry.getScript())) {
            newCountry = "GB";
        } else {
            // Other languages keep their country unchanged, so the caller's equality check does
            // not recurse.
            HwLog.w("HtmlUtils", "getAssetPath: invalid language, so using default value.");
        }

        return newCountry;
    }

    /**
     * Closes quietly: null is ignored and an IOException is only logged.
     */
    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            HwLog.e("HtmlUtils", "close IOException!");
        }
    }

    /**
     * Mutable locale holder shared by every recursive getAssetFolderName call, so a country or
     * language set in one call stays visible to its callers afterwards.
     */
    private static class LocalEntry {
        private String mLanguage;
        private String mCountry;
        private String mScript;

        /**
         *
         * @param language language
         * @param country country
         * @param script script
         */
        LocalEntry(final String language, final String country, final String script) {
            this.mLanguage = language;
            this.mCountry = country;
            this.mScript = script;
        }

        public String getLanguage() {
            return mLanguage;
        }

        /**
         *
         * @param language language
         */
        public void setLanguage(final String language) {
            this.mLanguage = language;
        }

        public String getCountry() {
            return mCountry;
        }

        /**
         *
         * @param country country
         */
        public void setCountry(final String country) {
            this.mCountry = country;
        }

        public String getScript() {
            return mScript;
        }
    }
}
