/*
 * Turns a parsed address-book result into an Intent carrying the contact's fields as extras,
 * leaving the mapping itself to addContact in the base class.
 */
package com.huawei.cardreader.qrcode.result;

import android.content.Intent;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

public final class AddressBookResultHandler extends ResultHandler {

    public AddressBookResultHandler(ParsedResult result) {
        super(result);
    }

    /**
     * to handle the addressbook parse result.
     * @return  Intent
     */
    public Intent handleResult() {
        Intent intent = null;
        ParsedResult result = getResult();
        // Any other parsed type gives null.
        if (result instanceof AddressBookParsedResult) {
            intent = addContact((AddressBookParsedResult) result);
        }

        return intent;
    }
}
