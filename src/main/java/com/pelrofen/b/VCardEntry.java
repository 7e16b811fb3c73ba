package com.pelrofen.b;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a vCard text, as read by VCardReader. Types are numbered as the Contacts data kinds number
 * them (ContactsContract.CommonDataKinds).
 */
public class VCardEntry {
    NameData name;
    final List<String> nicknames = new ArrayList<>();
    final List<PhoneData> phones = new ArrayList<>();
    final List<EmailData> emails = new ArrayList<>();
    final List<PostalData> addresses = new ArrayList<>();
    final List<OrganizationData> organizations = new ArrayList<>();
    final List<ImData> ims = new ArrayList<>();
    final List<WebsiteData> urls = new ArrayList<>();
    final List<EventData> events = new ArrayList<>();
    final List<SocialProfileData> socialProfiles = new ArrayList<>();

    /**
     * The structured name (N), or null when the card has none.
     */
    public NameData getName() {
        return name;
    }

    public List<String> getNicknames() {
        return nicknames;
    }

    public List<PhoneData> getPhones() {
        return phones;
    }

    public List<EmailData> getEmails() {
        return emails;
    }

    public List<PostalData> getAddresses() {
        return addresses;
    }

    public List<OrganizationData> getOrganizations() {
        return organizations;
    }

    public List<ImData> getIms() {
        return ims;
    }

    public List<WebsiteData> getUrls() {
        return urls;
    }

    public List<EventData> getEvents() {
        return events;
    }

    public List<SocialProfileData> getSocialProfiles() {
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
     * Name: family name, given name, middle name.
     */
    public static class NameData {
        public String family;
        public String given;
        public String middle;

        NameData(String family, String given, String middle) {
            this.family = family;
            this.given = given;
            this.middle = middle;
        }
    }

    /**
     * Phone: type (Phone.TYPE_*), number, label of a custom type.
     */
    public static class PhoneData {
        public int type;
        public String number;
        public String label;

        PhoneData(int type, String number, String label) {
            this.type = type;
            this.number = number;
            this.label = label;
        }
    }

    /**
     * Email: type (Email.TYPE_*), address, label of a custom type.
     */
    public static class EmailData {
        public int type;
        public String address;
        public String label;

        EmailData(int type, String address, String label) {
            this.type = type;
            this.address = address;
            this.label = label;
        }
    }

    /**
     * Address: country, region, city, postal code, street (with PO box and extended address),
     * type (StructuredPostal.TYPE_*), label of a custom type.
     */
    public static class PostalData {
        public String country;
        public String region;
        public String city;
        public String postalCode;
        public String street;
        public int type;
        public String label;

        PostalData(String country, String region, String city, String postalCode, String street, int type,
                String label) {
            this.country = country;
            this.region = region;
            this.city = city;
            this.postalCode = postalCode;
            this.street = street;
            this.type = type;
            this.label = label;
        }

        /**
         * The parts joined by spaces, from the street up to the country; a vCard type whose name
         * order is Japanese (0x8 in the name order bits 0xC) lists them from the country down.
         */
        public String getFormattedAddress(int vcardType) {
            return (vcardType & 0xC) == 0x8 ? join(country, postalCode, region, city, street)
                    : join(street, city, region, postalCode, country);
        }
    }

    /**
     * Organisation: company, department, title.
     */
    public static class OrganizationData {
        public String company;
        public String department;
        public String title;

        OrganizationData(String company, String department, String title) {
            this.company = company;
            this.department = department;
            this.title = title;
        }
    }

    /**
     * Event: type (Event.TYPE_*), date as written, label.
     */
    public static class EventData {
        public int type;
        public String date;
        public String label;

        EventData(int type, String date, String label) {
            this.type = type;
            this.date = date;
            this.label = label;
        }
    }

    /**
     * Instant messaging: custom protocol name, protocol (Im.PROTOCOL_*), handle.
     */
    public static class ImData {
        public String customProtocol;
        public int protocol;
        public String handle;

        ImData(String customProtocol, int protocol, String handle) {
            this.customProtocol = customProtocol;
            this.protocol = protocol;
            this.handle = handle;
        }
    }

    /**
     * Social profile: type (0, custom), label (the network named by TYPE), profile.
     */
    public static class SocialProfileData {
        public int type;
        public String label;
        public String profile;

        SocialProfileData(int type, String label, String profile) {
            this.type = type;
            this.label = label;
            this.profile = profile;
        }
    }

    /**
     * Website: type (Website.TYPE_*), URL, label of a custom type.
     */
    public static class WebsiteData {
        public int type;
        public String url;
        public String label;

        WebsiteData(int type, String url, String label) {
            this.type = type;
            this.url = url;
            this.label = label;
        }
    }
}
