/*
 * Holds a parsed barcode result and builds a contact-insert Intent from an
 * AddressBookParsedResult, using ContactsContract.Intents.Insert extra keys. addContact fills in
 * the name, phones, emails, notes, IM, first postal address, company and title as plain extras. It
 * collects a nickname, a website and a birthday as ContentValues rows placed under the DATA extra.
 * Type labels from the scanned code are mapped to ContactsContract type constants by matching
 * prefixes against string tables whose indices line up with int tables.
 */
package com.huawei.cardreader.qrcode.result;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ResultHandler {
    /**
     * Each string pairs with the entry at the same index in the matching _VALUES table, so both
     * tables must keep the same order and length.
     */
    private static final String[] EMAIL_TYPE_STRINGS = { "home", "work", "mobile" };
    private static final String[] PHONE_TYPE_STRINGS = { "home", "work", "mobile", "fax", "pager", "main" };
    private static final String[] ADDRESS_TYPE_STRINGS = { "home", "work" };

    /**
     * Extra keys for up to three entries; the length of EMAIL_KEYS and PHONE_KEYS caps how many
     * are copied, and the type keys are indexed by the same position.
     */
    private static final String[] EMAIL_TYPE_KEYS = { "email_type",
            "secondary_email_type", "tertiary_email_type" };
    private static final String[] EMAIL_KEYS = { "email",
            "secondary_email", "tertiary_email" };
    private static final String[] PHONE_TYPE_KEYS = { "phone_type",
            "secondary_phone_type", "tertiary_phone_type" };
    private static final String[] PHONE_KEYS = { "phone",
            "secondary_phone", "tertiary_phone" };

    private static final int[] EMAIL_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.Email.TYPE_HOME,
            ContactsContract.CommonDataKinds.Email.TYPE_WORK,
            ContactsContract.CommonDataKinds.Email.TYPE_MOBILE,
    };
    /**
     * "fax" maps to TYPE_FAX_WORK, so any fax type becomes a work fax.
     */
    private static final int[] PHONE_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
            ContactsContract.CommonDataKinds.Phone.TYPE_WORK,
            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,

            ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK,
            ContactsContract.CommonDataKinds.Phone.TYPE_PAGER,
            ContactsContract.CommonDataKinds.Phone.TYPE_MAIN,
    };
    private static final int[] ADDRESS_TYPE_VALUES = {
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME,
            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK,
    };

    private final ParsedResult result;
    private final Result rawResult;

    ResultHandler(ParsedResult result) {
        this(result, null);
    }

    ResultHandler(ParsedResult result, Result rawResult) {
        this.result = result;
        this.rawResult = rawResult;
    }

    public final ParsedResult getResult() {
        return result;
    }

    final Intent addContact(AddressBookParsedResult contact) {
        Intent contactIntent = null;
        if (contact != null) {
            contactIntent = new Intent();
            // Rows for the DATA extra; at most three are added, namely one nickname, one website
            // and one birthday.
            ArrayList<ContentValues> data = new ArrayList<>(3);

            addNameExtra(contactIntent, contact.getNames(), contact.getNicknames(),
                    contact.getPronunciation(), data);

            addPhoneAndEmailExtra(contactIntent, contact.getPhoneNumbers(), contact.getPhoneTypes(),
                    contact.getEmails(), contact.getEmailTypes());

            addUrlAndBirthDay(contact.getURLs(), contact.getBirthday(), data);

            // DATA is put only when at least one row exists.
            if (!data.isEmpty()) {
                contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            }
            addNoteExtra(contactIntent, contact.getNote(), contact.getGeo());

            String[] addresses = contact.getAddresses();
            // Only the first address and the first address type are used.
            String address = (addresses == null || addresses.length == 0) ? null : addresses[0];
            String[] addressTypes = contact.getAddressTypes();
            String addressType = (addressTypes == null || addressTypes.length == 0) ?
                    null : addressTypes[0];
            putExtra(contactIntent, ContactsContract.Intents.Insert.IM_HANDLE, contact.getInstantMessenger());
            putExtra(contactIntent, ContactsContract.Intents.Insert.POSTAL, address);
            addOtherExtra(contactIntent, addressType, contact.getOrg(), contact.getTitle());
        }

        return contactIntent;
    }

    private static void addNameExtra(Intent intent, String[] names, String[] nicknames,
                                     String pronunciation, ArrayList<ContentValues> data) {
        // Only the first name is used, and the nickname list goes into a data row instead.
        String name = (names == null || names.length == 0) ? null : names[0];
        putExtra(intent, ContactsContract.Intents.Insert.NAME, name);
        putExtra(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
        if (nicknames != null) {
            // Only the first non-empty nickname becomes a row, because the loop breaks after
            // adding it.
            for (String nickname : nicknames) {
                if (nickname != null && !nickname.isEmpty()) {
                    ContentValues nick = new ContentValues(3);
                    nick.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                    nick.put(ContactsContract.CommonDataKinds.Nickname.TYPE,
                            ContactsContract.CommonDataKinds.Nickname.TYPE_DEFAULT);
                    nick.put(ContactsContract.CommonDataKinds.Nickname.NAME, nickname);
                    data.add(nick);
                    break;
                }
            }
        }
    }

    private static void addPhoneAndEmailExtra(Intent intent, String[] phoneNumbers, String[] phoneTypes,
                                  String[] emails, String[] emailTypes) {
        if (phoneNumbers != null) {
            int size = phoneNumbers.length;
            int maxData = PHONE_KEYS.length;
            // Example: five numbers are cut to three, which go to phone, secondary_phone and
            // tertiary_phone.
            if (size > maxData) {
                size = maxData;
            }

            for (int iNumber = 0; iNumber < size; iNumber++) {
                putExtra(intent, PHONE_KEYS[iNumber], phoneNumbers[iNumber]);
                // A missing or unrecognised type leaves that type extra unset, while the number
                // itself is still added.
                if (phoneTypes != null && iNumber < phoneTypes.length) {
                    int type = toPhoneContractType(phoneTypes[iNumber]);
                    if (type >= 0) {
                        intent.putExtra(PHONE_TYPE_KEYS[iNumber], type);
                    }
                }
            }
        }

        if (emails != null) {
            int size = emails.length;
            int maxData = EMAIL_KEYS.length;
            if (size > maxData) {
                size = maxData;
            }

            for (int iEmail = 0; iEmail < size; iEmail++) {
                putExtra(intent, EMAIL_KEYS[iEmail], emails[iEmail]);
                if (emailTypes != null && iEmail < emailTypes.length) {
                    int type = toEmailContractType(emailTypes[iEmail]);
                    if (type >= 0) {
                        intent.putExtra(EMAIL_TYPE_KEYS[iEmail], type);
                    }
                }
            }
        }
    }

    private static void addUrlAndBirthDay(String[] urls, String birthday, ArrayList<ContentValues> data) {
        if (urls != null) {
            // Only the first non-empty URL becomes a Website row.
            for (String url : urls) {
                if (url != null && !url.isEmpty()) {
                    ContentValues values = new ContentValues(2);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Website.URL, url);
                    data.add(values);
                    break;
                }
            }
        }

        // The birthday is passed through unchanged as the event start date, in whatever form the
        // parser gave it.
        if (birthday != null) {
            ContentValues values = new ContentValues(3);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Event.TYPE,
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            values.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday);
            data.add(values);
        }

    }

    private static void addNoteExtra(Intent intent, String note, String[] geo) {
        StringBuilder aggregatedNotes = new StringBuilder();
        // Each part is preceded by a line separator, so the parts end up on separate lines.
        if (note != null) {
            aggregatedNotes.append(System.lineSeparator());
            aggregatedNotes.append(note);
        }
        // Geo is added only when it has at least two values, written as "first,second".
        if (geo != null && geo.length >= 2) {
            aggregatedNotes.append(System.lineSeparator());
            aggregatedNotes.append(geo[0]);
            aggregatedNotes.append(',');
            aggregatedNotes.append(geo[1]);
        }
        if (aggregatedNotes.length() > 0) {
            // Example: note "hi" and geo 1.5, 2.5 build "\nhi\n1.5,2.5", and substring(1) drops
            // the leading one-character Android separator.
            putExtra(intent, ContactsContract.Intents.Insert.NOTES, aggregatedNotes.substring(1));
        }
    }

    private static void addOtherExtra(Intent intent, String addressType, String org, String title) {
        if (addressType != null) {
            int postalType = toAddressContractType(addressType);
            if (postalType >= 0) {
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, postalType);
            }
        }
        putExtra(intent, ContactsContract.Intents.Insert.COMPANY, org);
        putExtra(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
    }

    private static int toEmailContractType(String emailType) {
        return doToContractType(emailType, EMAIL_TYPE_STRINGS, EMAIL_TYPE_VALUES);
    }

    private static int toPhoneContractType(String phoneType) {
        return doToContractType(phoneType, PHONE_TYPE_STRINGS, PHONE_TYPE_VALUES);
    }

    private static int toAddressContractType(String addressType) {
        return doToContractType(addressType, ADDRESS_TYPE_STRINGS, ADDRESS_TYPE_VALUES);
    }

    /**
     * Returns -1 for null or unmatched types, and callers then leave the type extra unset.
     */
    private static int doToContractType(String type, String[] types, int[] values) {
        if (type == null) {
            return -1;
        }

        for (int iType = 0; iType < types.length; iType++) {
            String typeString = types[iType];
            // Matches a prefix in lowercase or fully uppercase only, and the first table entry
            // that matches wins; for example "WORK" and "work-cell" give TYPE_WORK, but "Work"
            // gives -1.
            if (type.startsWith(typeString) || type.startsWith(typeString.toUpperCase(Locale.ENGLISH))) {
                return values[iType];
            }
        }

        return -1;
    }

    private static void putExtra(Intent intent, String key, String value) {
        // Null or empty strings are skipped, so blank fields are never put as extras.
        if (value != null && !value.isEmpty()) {
            intent.putExtra(key, value);
        }
    }
}
