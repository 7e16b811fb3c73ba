// Stand-in for the phone maker's framework exception NoExtAPIException (an extension API is absent).
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
}
