/*
 * Tells whether the file at a path matches the SHA-256 fingerprint held in isSame. getSha256Code
 * streams the file through a digest in 10 KB chunks, toHexString renders the digest as lowercase
 * hex, and isSame compares that text exactly. An empty path, a missing file or a digest that
 * cannot be computed all give false.
 */
package com.huawei.contactscamcard;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSameFile {
    private static final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
        'b', 'c', 'd', 'e', 'f' };

    public static boolean isSame(String path) {
        String checkAgainst = "47ad03212d77a89bd35ce9cf79bb4d9f96650157686766dfa83b3e789c250cd9";
        String realSha256 = "";
        if (TextUtils.isEmpty(path)) {
            HwLog.w("CheckSameFile", "path is empty");
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            HwLog.w("CheckSameFile", "file is not exists");
            return false;
        }
        realSha256 = getSha256Code(path);
        // Comparison is case-sensitive; toHexString emits lowercase, so the expected value must be
        // lowercase too.
        return checkAgainst.equals(realSha256);
    }

    private static String toHexString(byte[] byteArray) {
        // Two hex characters per byte: a 32-byte SHA-256 digest gives 64 characters.
        StringBuilder stringBuilder = new StringBuilder(byteArray.length << 1);
        for (int i = 0; i < byteArray.length; i++) {
            // Masking before shifting avoids sign extension: byte 0xA7 (-89) gives (0xA0 >>> 4) =
            // 10, 'a', then 0x07 gives '7'.
            stringBuilder.append(HEX_CHAR[(byteArray[i] & 0xf0) >>> 4]);
            stringBuilder.append(HEX_CHAR[byteArray[i] & 0x0f]);
        }
        return stringBuilder.toString();
    }

    private static String getSha256Code(String path) {
        FileInputStream inputStream = null;
        MessageDigest digest = null;
        try {
            inputStream = new FileInputStream(path);
            byte[] buffer = new byte[10 * 1024];
            digest = MessageDigest.getInstance("SHA-256");
            int length = inputStream.read(buffer);
            while (length > 0) {
                digest.update(buffer, 0, length);
                length = inputStream.read(buffer);
            }
        } catch (FileNotFoundException exp) {
            HwLog.e("CheckSameFile", "file is invaild.");
        } catch (NoSuchAlgorithmException exp) {
            HwLog.e("CheckSameFile", "no such method error.");
        } catch (IOException exp) {
            HwLog.e("CheckSameFile", "input error in read.");
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException exp) {
                    HwLog.e("CheckSameFile", "file close failed.");
                }
            }
        }

        // digest is null when the file cannot be opened or SHA-256 is unavailable, and the
        // resulting "" never equals a 64-character digest.
        return digest == null ? "" : toHexString(digest.digest());
    }
}
