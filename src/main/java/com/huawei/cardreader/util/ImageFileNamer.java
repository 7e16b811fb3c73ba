/*
 * Builds names like IMG_yyyyMMdd_HHmmss from a millisecond time, appending _1, _2 and so on for
 * further names in the same second. One lazily created namer, guarded by a static lock, remembers
 * the last second across every caller in the process, so suffixes count names from all of them.
 */
package com.huawei.cardreader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ImageFileNamer {
    private static final byte[] FILE_NAME_LOCK = new byte[0];
    private static CustomImageFileNamer sImageFileNamer;

    public static String createJpegName(long timeMillis) {
        String name;
        synchronized (FILE_NAME_LOCK) {
            if (sImageFileNamer == null) {
                sImageFileNamer = new CustomImageFileNamer("'IMG'_yyyyMMdd_HHmmss");
            }
            name = sImageFileNamer.generateName(timeMillis);
        }
        return name;
    }

    private static class CustomImageFileNamer {
        private SimpleDateFormat mFormat;
        private long mLastDate;
        /**
         * Reset to 0 when a new second starts: three calls in one second give the bare name, then
         * _1, then _2.
         */
        private int mSameSecondCount;

        CustomImageFileNamer(String pattern) {
            this.mFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        }

        public String generateName(long timeMillis) {
            Date date = new Date(timeMillis);
            this.mFormat.setTimeZone(TimeZone.getDefault());
            String name = formatData(date);
            // Names within the same second get a running suffix.
            if (timeMillis / 1000 == this.mLastDate / 1000) {
                this.mSameSecondCount++;
                name = name + "_" + this.mSameSecondCount;
            } else {
                this.mLastDate = timeMillis;
                this.mSameSecondCount = 0;
            }
            return name;
        }

        private synchronized String formatData(Date date) {
            return this.mFormat.format(date);
        }
    }
}
