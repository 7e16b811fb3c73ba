package com.pelrofen.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reader of vCard 2.1 and 3.0 text in UTF-8. Folded lines are joined, TYPE parameters (also the
 * bare 2.1 form) pick the types, and structured values are split at unescaped ';'. Encodings such
 * as QUOTED-PRINTABLE are not decoded.
 */
public class VCardReader {
    /**
     * Instant messaging properties; the index is the Im.PROTOCOL_* value.
     */
    private static final List<String> IM_PROPERTIES = Arrays.asList("X-AIM", "X-MSN", "X-YAHOO",
            "X-SKYPE-USERNAME", "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER", "X-NETMEETING");

    /**
     * Type parameters and the type each gives, per kind; the first one a property names wins.
     */
    private static final String[] PHONE_TYPES = {"CELL", "PAGER", "MAIN", "CAR", "ISDN", "WORK", "HOME"};
    private static final int[] PHONE_TYPE_VALUES = {2, 6, 12, 9, 11, 3, 1};
    private static final String[] EMAIL_TYPES = {"HOME", "WORK", "CELL"};
    private static final int[] EMAIL_TYPE_VALUES = {1, 2, 4};
    private static final String[] ADDRESS_TYPES = {"HOME", "WORK"};
    private static final int[] ADDRESS_TYPE_VALUES = {1, 2};
    private static final String[] URL_TYPES = {"HOME", "WORK", "BLOG", "FTP"};
    private static final int[] URL_TYPE_VALUES = {4, 5, 2, 6};

    /**
     * True when the text is null or empty.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * The cards between BEGIN:VCARD and END:VCARD, in order. Properties outside a card are
     * skipped.
     */
    public static List<VCardEntry> parse(InputStream in) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                text.append(line).append('\n');
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        List<VCardEntry> cards = new ArrayList<>();
        VCardEntry card = null;
        for (String line : text.toString().replaceAll("\n[ \t]", "").split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            // A group prefix such as "item1." is dropped from the property name.
            String name = params[0].substring(params[0].indexOf('.') + 1).toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1);
            if ("BEGIN".equals(name)) {
                card = new VCardEntry();
            } else if ("END".equals(name) && card != null) {
                cards.add(card);
                card = null;
            } else if (card != null) {
                add(card, name, types(params), value);
            }
        }
        return cards;
    }

    private static void add(VCardEntry card, String name, Set<String> types, String value) {
        String[] parts = value.split("(?<!\\\\);", -1);
        String text = unescape(value);
        String label = label(types);
        switch (name) {
            case "N":
                card.name = new VCardEntry.NameData(part(parts, 0), part(parts, 1), part(parts, 2));
                break;
            case "TEL":
                int fax = types.contains("HOME") ? 5 : 4;
                card.phones.add(new VCardEntry.PhoneData(types.contains("FAX") ? fax
                        : type(types, PHONE_TYPES, PHONE_TYPE_VALUES, 7), text, label));
                break;
            case "EMAIL":
                card.emails.add(new VCardEntry.EmailData(type(types, EMAIL_TYPES, EMAIL_TYPE_VALUES, 3), text, label));
                break;
            case "ADR":
                card.addresses.add(new VCardEntry.PostalData(part(parts, 6), part(parts, 4), part(parts, 3), part(parts, 5),
                        VCardEntry.join(part(parts, 0), part(parts, 1), part(parts, 2)),
                        type(types, ADDRESS_TYPES, ADDRESS_TYPE_VALUES, 3), label));
                break;
            case "ORG":
                card.organizations.add(new VCardEntry.OrganizationData(part(parts, 0), part(parts, 1), null));
                break;
            case "TITLE":
                // The title goes to the first organisation that has none.
                for (VCardEntry.OrganizationData organization : card.organizations) {
                    if (organization.title == null) {
                        organization.title = text;
                        return;
                    }
                }
                card.organizations.add(new VCardEntry.OrganizationData(null, null, text));
                break;
            case "NICKNAME":
                for (String nickname : value.split("(?<!\\\\),")) {
                    card.nicknames.add(unescape(nickname));
                }
                break;
            case "URL":
                card.urls.add(new VCardEntry.WebsiteData(type(types, URL_TYPES, URL_TYPE_VALUES, 1), text, label));
                break;
            case "BDAY":
                card.events.add(new VCardEntry.EventData(3, text, null));
                break;
            case "ANNIVERSARY":
            case "X-ANNIVERSARY":
                card.events.add(new VCardEntry.EventData(1, text, null));
                break;
            case "X-SOCIALPROFILE":
                card.socialProfiles.add(new VCardEntry.SocialProfileData(0, types.isEmpty() ? null : types.iterator().next(), text));
                break;
            case "IMPP":
                // "scheme:handle"; the scheme is kept as a custom protocol (-1).
                int colon = text.indexOf(':');
                card.ims.add(new VCardEntry.ImData(colon < 0 ? null : text.substring(0, colon), -1, text.substring(colon + 1)));
                break;
            default:
                if (IM_PROPERTIES.contains(name)) {
                    card.ims.add(new VCardEntry.ImData(null, IM_PROPERTIES.indexOf(name), text));
                }
                break;
        }
    }

    /**
     * Values of the TYPE parameters as written, looked up in any case; vCard 2.1 also names types without "TYPE=".
     */
    private static Set<String> types(String[] params) {
        Set<String> types = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 1; i < params.length; i++) {
            String param = params[i];
            if (param.toUpperCase(Locale.ROOT).startsWith("TYPE=")) {
                types.addAll(Arrays.asList(param.substring("TYPE=".length()).split(",")));
            } else if (!param.contains("=")) {
                types.add(param);
            }
        }
        return types;
    }

    /**
     * A type named "X-..." with no known type is a custom type (0) with that name as its label.
     */
    private static int type(Set<String> types, String[] names, int[] values, int other) {
        for (int i = 0; i < names.length; i++) {
            if (types.contains(names[i])) {
                return values[i];
            }
        }
        return label(types) != null ? 0 : other;
    }

    private static String label(Set<String> types) {
        for (String type : types) {
            if (type.toUpperCase(Locale.ROOT).startsWith("X-")) {
                return type.substring("X-".length());
            }
        }
        return null;
    }

    private static String part(String[] parts, int index) {
        return index < parts.length && !parts[index].isEmpty() ? unescape(parts[index]) : null;
    }

    private static String unescape(String text) {
        return text.replaceAll("\\\\[nN]", "\n").replaceAll("\\\\(.)", "$1");
    }
}
