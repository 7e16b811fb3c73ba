package com.pelrofen.b;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a vCard text, as read by b. Types are numbered as the Contacts data kinds number
 * them (ContactsContract.CommonDataKinds).
 */
public class e {
    e_2 name;
    final List<String> nicknames = new ArrayList<>();
    final List<i> phones = new ArrayList<>();
    final List<b> emails = new ArrayList<>();
    final List<k> addresses = new ArrayList<>();
    final List<h> organizations = new ArrayList<>();
    final List<d> ims = new ArrayList<>();
    final List<m> urls = new ArrayList<>();
    final List<c> events = new ArrayList<>();
    final List<l> socialProfiles = new ArrayList<>();

    /**
     * The structured name (N), or null when the card has none.
     */
    public e_2 b() {
        return name;
    }

    public List<String> c() {
        return nicknames;
    }

    public List<i> d() {
        return phones;
    }

    public List<b> e() {
        return emails;
    }

    public List<k> f() {
        return addresses;
    }

    public List<h> g() {
        return organizations;
    }

    public List<d> h() {
        return ims;
    }

    public List<m> i() {
        return urls;
    }

    public List<c> j() {
        return events;
    }

    public List<l> k() {
        return socialProfiles;
    }

    /**
     * The parts that are neither null nor empty, joined by spaces; null when there are none.
     */
    static String join(String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : " ").append(part);
            }
        }
        return joined.length() == 0 ? null : joined.toString();
    }

    /**
     * Name: f family name, g given name, h middle name.
     */
    public static class e_2 {
        public String f;
        public String g;
        public String h;

        e_2(String family, String given, String middle) {
            f = family;
            g = given;
            h = middle;
        }
    }

    /**
     * Phone: f type (Phone.TYPE_*), g number, h label of a custom type.
     */
    public static class i {
        public int f;
        public String g;
        public String h;

        i(int type, String number, String label) {
            f = type;
            g = number;
            h = label;
        }
    }

    /**
     * Email: f type (Email.TYPE_*), g address, h label of a custom type.
     */
    public static class b {
        public int f;
        public String g;
        public String h;

        b(int type, String address, String label) {
            f = type;
            g = address;
            h = label;
        }
    }

    /**
     * Address: f country, g region, h city, i postal code, j street (with PO box and extended
     * address), k type (StructuredPostal.TYPE_*), l label of a custom type.
     */
    public static class k {
        public String f;
        public String g;
        public String h;
        public String i;
        public String j;
        public int k;
        public String l;

        k(String country, String region, String city, String postalCode, String street, int type,
                String label) {
            f = country;
            g = region;
            h = city;
            i = postalCode;
            j = street;
            k = type;
            l = label;
        }

        /**
         * The parts joined by spaces, from the street up to the country; a vCard type whose name
         * order is Japanese (0x8 in the name order bits 0xC) lists them from the country down.
         */
        public String a(int vcardType) {
            return (vcardType & 0xC) == 0x8 ? join(f, i, g, h, j) : join(j, h, g, i, f);
        }
    }

    /**
     * Organisation: f company, g department, h title.
     */
    public static class h {
        public String f;
        public String g;
        public String h;

        h(String company, String department, String title) {
            f = company;
            g = department;
            h = title;
        }
    }

    /**
     * Event: f type (Event.TYPE_*), g date as written, h label.
     */
    public static class c {
        public int f;
        public String g;
        public String h;

        c(int type, String date, String label) {
            f = type;
            g = date;
            h = label;
        }
    }

    /**
     * Instant messaging: f custom protocol name, g protocol (Im.PROTOCOL_*), h handle.
     */
    public static class d {
        public String f;
        public int g;
        public String h;

        d(String customProtocol, int protocol, String handle) {
            f = customProtocol;
            g = protocol;
            h = handle;
        }
    }

    /**
     * Social profile: f type (0, custom), g label (the network named by TYPE), h profile.
     */
    public static class l {
        public int f;
        public String g;
        public String h;

        l(int type, String label, String profile) {
            f = type;
            g = label;
            h = profile;
        }
    }

    /**
     * Website: f type (Website.TYPE_*), g URL, h label of a custom type.
     */
    public static class m {
        public int f;
        public String g;
        public String h;

        m(int type, String url, String label) {
            f = type;
            g = url;
            h = label;
        }
    }
}
