package com.huawei.contactscamcard.bcr;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.pelrofen.sdk.ContactInfo;

import java.util.ArrayList;

/**
 * Turns a recognized card into the extras of a Contacts insert intent: every item of the card
 * becomes one row of ContactsContract.Intents.Insert.DATA, in the card's order.
 */
public class BcrInfoParser {
    /**
     * Row kinds by ContactItem.type: 1 name, 2 email, 3 phone, 4 company, 5 address, 6 website,
     * 7 IM, 8 event, 9 social profile (a profile website), 11 nickname, 14 company number (a
     * phone).
     */
    private static final String[] MIME_TYPES = {null, StructuredName.CONTENT_ITEM_TYPE,
        Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
        StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE,
        Event.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE, null, Nickname.CONTENT_ITEM_TYPE, null, null,
        Phone.CONTENT_ITEM_TYPE};

    /**
     * Parse the card.
     *
     * @param info the recognized card
     * @return the bundle with the DATA rows
     */
    public Bundle parse(ContactInfo info) {
        ArrayList<ContentValues> data = new ArrayList<>(info.items.size());
        for (Object object : info.items) {
            ContactInfo.ContactItem item = (ContactInfo.ContactItem) object;
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, MIME_TYPES[item.type]);
            if (item instanceof ContactInfo.NameItem) {
                ContactInfo.NameItem name = (ContactInfo.NameItem) item;
                values.put(StructuredName.DISPLAY_NAME, name.fullName);
                values.put(StructuredName.GIVEN_NAME, name.firstName);
                values.put(StructuredName.MIDDLE_NAME, name.middleName);
                values.put(StructuredName.FAMILY_NAME, name.lastName);
            } else if (item instanceof ContactInfo.CompanyItem) {
                ContactInfo.CompanyItem company = (ContactInfo.CompanyItem) item;
                values.put(Organization.COMPANY, company.getCompany());
                values.put(Organization.DEPARTMENT, company.getDepartment());
                values.put(Organization.TITLE, company.getTitle());
            } else if (item instanceof ContactInfo.IMItem) {
                values.put(Im.DATA, item.getValue());
                values.put(Im.PROTOCOL, item.subType);
                values.put(Im.CUSTOM_PROTOCOL, item.label);
            } else {
                // These kinds share their columns: DATA1 the value, DATA2 its type, DATA3 the label
                // of a custom type. Kinds without a subtype of their own take a fixed type.
                int type = item instanceof ContactInfo.SNSItem ? Website.TYPE_PROFILE
                        : item instanceof ContactInfo.NickNameItem ? Nickname.TYPE_DEFAULT
                        : item instanceof ContactInfo.CompanyNumItem ? Phone.TYPE_COMPANY_MAIN : item.subType;
                values.put(ContactsContract.Data.DATA1, item.getValue());
                values.put(ContactsContract.Data.DATA2, type);
                values.put(ContactsContract.Data.DATA3, item.label);
            }
            data.add(values);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ContactsContract.Intents.Insert.DATA, data);
        return bundle;
    }
}
