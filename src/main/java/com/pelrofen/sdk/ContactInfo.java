/*
 * Turns a recognition result from BCREngine, or values appended through Builder or parsed from
 * vCard text, into a flat list of typed contact entries held in items. The protected constructor
 * walks the result items once. It adds phones, emails, webs, IMs, SNS entries, nicknames and
 * company numbers straight away. It buffers name parts, company fields and address fields and
 * appends them only after the loop, in that order. Each entry is a ContactItem subclass with a
 * fixed type code, a caller-chosen subType, a value, and a label that typeToLabel may derive from
 * subType by reflection. Builder starts from an empty list, appends in call order, and create
 * hands back the same object it filled.
 */
package com.pelrofen.sdk;

import com.pelrofen.b.VCardEntry;
import com.pelrofen.b.VCardReader;
import com.pelrofen.nativelib.BCREngine;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactInfo implements Serializable {

    /**
     * The engine result this object was built from; the Builder path leaves it null.
     */
    BCREngine.Result result;
    public int rotation;
    private byte[] feature;
    /**
     * Raw list of ContactItem subclasses in insertion order; it stays null when the result
     * constructor returns early.
     */
    public ArrayList items;
    private String personId;

    private boolean isUpdate = false;

    private ContactInfo() {
        this.items = new ArrayList();
    }

    /**
     * Reads rotation and feature from the result, then converts each ResultItem by its AttrbStyle;
     * styles the switch does not handle, such as 14, are ignored.
     */
    protected ContactInfo(BCREngine.Result result) {
        this.result = result;
        // Returns before setting rotation, feature or items only when the result code is negative
        // and there are no items, so a negative code that comes with items is still parsed.
        if (result.getResultCode() < 0 && result.items == null) {
            return;
        }

        this.rotation = result.getRotateAngle();
        this.feature = result.feature;

        this.items = new ArrayList(result.items.length);

        // companys and addresses hold up to 10 grouped records each. Each column fills in arrival
        // order, so the nth value of a style lands in row n-1. An 11th value of one style finds no
        // free row and is dropped.
        int max_count = 10;
        // Column 0 takes style 11, column 1 takes style 17 and column 2 takes style 10, matching
        // CompanyItem's company, department, title order. Example: styles 11, 10, 11 in that order
        // give row 0 = {c1, null, t1} and row 1 = {c2, null, null}, with company_max 1, so two
        // CompanyItems are emitted.
        String[][] companys = new String[max_count][3];
        // Column 0 keeps the whole style-12 item so its Content and extraData can both be read
        // later; column 1 keeps the style-13 item, whose Content becomes the postal code.
        BCREngine.ResultItem[][] addresses = new BCREngine.ResultItem[max_count][2];

        // Highest row index written so far, where -1 means none; the later loops emit rows 0
        // through this index, including rows that have only some columns set.
        int company_max = -1;
        int address_max = -1;

        // When a name style occurs more than once, the last value wins, since each case overwrites
        // the variable.
        String name = null;
        String first_name = null;
        String last_name = null;
        for (BCREngine.ResultItem item : result.items) {
            switch (item.AttrbStyle) {
                case 1:
                    name = item.Content;
                    break;
                case 2:
                    first_name = item.Content;
                    break;
                case 3:
                    last_name = item.Content;
                    break;
                case 4:
                    // Styles 4, 5 and 6 pass through formatExtensionNum and become phone subtypes
                    // 3, 1 and 4; style 7 becomes subtype 2 with its content unchanged.
                    this.items.add(new PhoneItem(3, formatExtensionNum(item.Content), null));
                    break;
                case 5:
                    this.items.add(new PhoneItem(1, formatExtensionNum(item.Content), null));
                    break;
                case 6:
                    this.items.add(new PhoneItem(4, formatExtensionNum(item.Content), null));
                    break;
                case 7:
                    this.items.add(new PhoneItem(2, item.Content, null));
                    break;
                case 8:
                    this.items.add(new EmailItem(2, item.Content, null));
                    break;
                case 9:
                    this.items.add(new WebItem(5, item.Content, null));
                    break;
                case 10:
                    for (int i = 0; i < max_count; i++) {
                        if (companys[i][2] == null) {
                            companys[i][2] = item.Content;
                            if (company_max < i) {
                                company_max = i;
                            }
                            break;
                        }
                    }
                    break;
                case 11:
                    for (int i = 0; i < max_count; i++) {
                        if (companys[i][0] == null) {
                            companys[i][0] = item.Content;
                            if (company_max < i) {
                                company_max = i;
                            }
                            break;
                        }
                    }
                    break;
                case 12:
                    for (int i = 0; i < max_count; i++) {
                        if (addresses[i][0] == null) {
                            addresses[i][0] = item;
                            if (address_max < i) {
                                address_max = i;
                            }
                            break;
                        }
                    }
                    break;
                case 13:
                    for (int i = 0; i < max_count; i++) {
                        if (addresses[i][1] == null) {
                            addresses[i][1] = item;
                            if (address_max < i) {
                                address_max = i;
                            }
                            break;
                        }
                    }
                    break;
                case 15:
                    this.items.add(new IMItem(999, item.Content, null));
                    break;
                case 16:
                    this.items.add(new SNSItem(999, item.Content, null));
                    break;
                case 17:
                    for (int i = 0; i < max_count; i++) {
                        if (companys[i][1] == null) {
                            companys[i][1] = item.Content;
                            if (company_max < i) {
                                company_max = i;
                            }
                            break;
                        }
                    }
                    break;
                case 18:
                    this.items.add(new NickNameItem(item.Content));
                    break;
                case 19:
                    this.items.add(new CompanyNumItem(item.Content));
                    break;
                default:
                    break;
            }
        }
        // 姓名、公司和地址在收集完所有识别结果后再添加
        this.items.add(new NameItem(name, first_name, null, last_name));

        // One CompanyItem per row up to company_max; a field that never arrived is passed as null.
        for (int i = 0; i <= company_max; i++) {
            this.items.add(new CompanyItem(companys[i][0], companys[i][1],
                    companys[i][2]));
        }

        // Each address row becomes an AddressItem with subType 2; a row holding only a postal code
        // gets a null address and null extraData.
        for (int i = 0; i <= address_max; i++) {
            String content = null;
            String postal_code = null;
            String[] extraData = null;

            if (addresses[i][0] != null) {
                content = addresses[i][0].Content;
            }

            if (addresses[i][1] != null) {
                postal_code = addresses[i][1].Content;
            }

            if (addresses[i][0] != null) {
                extraData = addresses[i][0].extraData;
            }

            this.items.add(new AddressItem(2, content, postal_code, extraData,
                    null));
        }
    }

    /**
     * Replaces every "p" with two commas and leaves all other characters alone, so "5550100p23"
     * becomes "5550100,,23". num must be non-null, since contains is called on it.
     */
    private String formatExtensionNum(String num) {

        if (num.contains("p")) {
            return num.replace("p", ",,");
        }

        return num;
    }

    /**
     * Fills a single ContactInfo made by the private constructor; each append adds exactly one
     * item and returns this for chaining.
     */
    public static class Builder {
        ContactInfo con;

        public Builder() {
            con = new ContactInfo();
        }

        public Builder appendName(String firstName, String middleName, String lastName) {
            // A NameItem from the builder has a null fullName, unlike the recognizer path, which
            // passes the whole-name style there.
            con.items.add(new NameItem(null, firstName, middleName, lastName));
            return this;
        }

        public Builder appendCompany(String company, String department, String position) {
            con.items.add(new CompanyItem(company, department, position));
            return this;
        }

        public Builder appendAddress(int subType, String address, String[] extraData, String label) {
            // The postal code argument is always null here, so any post code must already be part
            // of the address text.
            con.items.add(new AddressItem(subType, address, null, extraData, label));
            return this;
        }

        public Builder appendPhone(int subType, String phone, String label) {
            con.items.add(new PhoneItem(subType, phone, label));
            return this;
        }

        public Builder appendEmail(int subType, String email, String label) {
            con.items.add(new EmailItem(subType, email, label));
            return this;
        }

        public Builder appendIM(int subType, String im, String label) {
            con.items.add(new IMItem(subType, im, label));
            return this;
        }

        public Builder appendNickName(String name) {
            con.items.add(new NickNameItem(name));
            return this;
        }

        public Builder appendSNS(int subType, String sns, String label) {
            con.items.add(new SNSItem(subType, sns, label));
            return this;
        }

        public Builder appendEvent(int subType, String event, String label) {
            con.items.add(new EventItem(subType, event, label));
            return this;
        }

        public Builder appendWeb(int subType, String url, String label) {
            con.items.add(new WebItem(subType, url, label));
            return this;
        }

        /**
         * 从vcf中获取名片数据，只读取第一个名片.
         *
         * @param vcf vcf文件的内容
         */
        protected Builder appendVcf(String vcf) {

            // getBytes encodes with the platform default charset before the text reaches the
            // parser.
            byte[] bytes = vcf.getBytes();
            ByteArrayInputStream bs = new ByteArrayInputStream(bytes);

            VCardEntry entry = VCardReader
                    .parse(bs).get(0);

            // 解析姓名
            VCardEntry.NameData contactName = entry.getName();
            if (contactName != null) {
                // given becomes firstName and family becomes lastName; the sections below append
                // in a fixed order, so items end up grouped by kind in that order.
                this.appendName(contactName.given, contactName.middle, contactName.family);
            }

            // 解析电话
            List tels = entry.getPhones();
            if (tels != null && tels.size() > 0) {
                Iterator it = tels.iterator();
                VCardEntry.PhoneData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.PhoneData) it.next();
                    this.appendPhone(rawProperty.type, rawProperty.number,
                            rawProperty.label);
                }
            }

            // 解析邮件
            List emails = entry.getEmails();
            if (emails != null && emails.size() > 0) {
                Iterator it = emails.iterator();
                VCardEntry.EmailData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.EmailData) it.next();
                    this.appendEmail(rawProperty.type, rawProperty.address,
                            rawProperty.label);
                }
            }

            // 解析地址
            List addr = entry.getAddresses();
            if (addr != null && addr.size() > 0) {
                Iterator it = addr.iterator();
                VCardEntry.PostalData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.PostalData) it.next();
                    // The formatted address becomes the item's address text, while the separate
                    // parts go into extraData in the order street, city, region, postal code,
                    // country.
                    String address = rawProperty.getFormattedAddress(-1073741824);
                    String[] extraData = {rawProperty.street, rawProperty.city,
                            rawProperty.region, rawProperty.postalCode, rawProperty.country};
                    this.appendAddress(rawProperty.type, address,
                            extraData, rawProperty.label);
                }
            }

            // 解析公司部门职务
            List companys = entry.getOrganizations();
            if (companys != null && companys.size() > 0) {
                Iterator it = companys.iterator();
                VCardEntry.OrganizationData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.OrganizationData) it.next();
                    this.appendCompany(rawProperty.company, rawProperty
                            .department, rawProperty.title);
                }
            }

            // 解析事件
            List events = entry.getEvents();
            if (events != null && events.size() > 0) {
                Iterator it = events.iterator();
                VCardEntry.EventData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.EventData) it.next();
                    this.appendEvent(rawProperty.type, rawProperty.date,
                            rawProperty.label);
                }
            }

            // 解析即时通讯
            List imslist = entry.getIms();
            if (imslist != null && imslist.size() > 0) {
                Iterator it = imslist.iterator();
                VCardEntry.ImData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.ImData) it.next();
                    // The IM protocol is used as the subType and the custom protocol name as the
                    // label.
                    this.appendIM(rawProperty.protocol, rawProperty.handle,
                            rawProperty.customProtocol);
                }
            }

            // 解析Social Network
            List social = entry.getSocialProfiles();
            if (social != null && social.size() > 0) {
                Iterator it = social.iterator();
                VCardEntry.SocialProfileData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.SocialProfileData) it.next();
                    this.appendSNS(rawProperty.type, rawProperty
                            .profile, rawProperty.label);
                }
            }

            // 解析昵称，只取第一个
            List nick = entry.getNicknames();
            if (nick != null && nick.size() > 0) {
                // Only the first nickname becomes an item; any others are skipped.
                this.appendNickName((String) nick.get(0));
            }

            // 解析网址
            List urllist = entry.getUrls();
            if (urllist != null && urllist.size() > 0) {
                Iterator it = urllist.iterator();
                VCardEntry.WebsiteData rawProperty;
                while (it.hasNext()) {
                    rawProperty = (VCardEntry.WebsiteData) it.next();
                    this.appendWeb(rawProperty.type, rawProperty.url,
                            rawProperty.label);
                }
            }

            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so appends made after create also
         * change the returned ContactInfo.
         */
        public ContactInfo create() {
            return con;
        }
    }

    @Override
    public String toString() {
        // Each entry prints through its own toString, so companies and names show their parts
        // separated by spaces.
        return "ContactInfo [rotation=" + rotation + ", items=" + items
                + ", personId=" + personId + "]";
    }

    // --------- 具体联系人分类内部类----------
    public abstract static class ContactItem implements Serializable {
        /**
         * The single text value; CompanyItem and NameItem pass null and keep their parts in their
         * own fields instead.
         */
        private String value;
        /**
         * Fixed per subclass: 1 name, 2 email, 3 phone, 4 company, 5 address, 6 web, 7 IM, 8
         * event, 9 SNS, 11 nickname, 14 company number.
         */
        public int type;
        public int subType;
        public String label;

        /**
         * The label is computed from subType at construction; the label argument is kept only when
         * that lookup finds no match.
         */
        public ContactItem(int type, int subType, String value, String label) {
            super();
            this.value = value;
            this.type = type;
            this.subType = subType;
            this.label = typeToLabel(subType, label);
        }

        /**
         * 将类型转换为label，取值与之相同的SUBTYPE_常量名的后缀
         */
        private String typeToLabel(int type, String label) {
            // Receives subType as type, and subType 0 skips the lookup and keeps the given label.
            // Otherwise it scans the runtime class's public fields, inherited ones included, for a
            // name containing "SUBTYPE_" whose int value equals the subType. It returns the text
            // after that marker, so a field named X_SUBTYPE_HOME holding 3 turns subType 3 into
            // label "HOME". Any reflection failure, such as getInt on a non-int field, is printed
            // and the given label is returned.
            if (type == 0)
                return label;

            try {
                Field[] fields = this.getClass().getFields();
                for (Field f : fields) {
                    String varName = f.getName();
                    int index = varName.indexOf("SUBTYPE_");
                    if (index != -1) {
                        // For static fields getInt ignores the instance argument, so constants
                        // declared on the subclass match as well.
                        if (f.getInt(this) == type)
                            return varName.substring(index + "SUBTYPE_".length());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return label;
        }

        public int getSubType() {
            return subType;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Prints the simple class name, the subType in brackets, then the value, for example
            // "PhoneItem[3] 5550100".
            return this.getClass().getSimpleName() + "[" + this.subType + "] "
                    + this.value;
        }

    }

    public static class PhoneItem extends ContactItem {
        public PhoneItem(int subType, String phone, String label) {
            super(3, subType, phone, label);
        }
    }

    public static class EmailItem extends ContactItem {
        public EmailItem(int subType, String email, String label) {
            super(2, subType, email, label);
        }
    }

    public static class WebItem extends ContactItem {
        public WebItem(int subType, String url, String label) {
            super(6, subType, url, label);
        }
    }

    public static class AddressItem extends ContactItem {
        public String mAddress;
        public String mPostCode;
        private String[] extraData;

        public AddressItem(int subType, String address, String postCode, String[] extraData,
                           String label) {
            // The value combines address and postCode through merge, while both parts stay
            // readable on their own in mAddress and mPostCode.
            super(5, subType, merge(address, postCode), label);
            this.mAddress = address;
            this.mPostCode = postCode;
            this.extraData = extraData;
        }

        /**
         * A part that VCardReader.isEmpty reports as empty becomes "", and one space is inserted
         * only when both parts are non-empty. Example: "1 Main St" and "10001" give "1 Main St
         * 10001", while an empty address with "10001" gives "10001".
         */
        static String merge(String addr, String post) {
            boolean isAddressEmpty = VCardReader.isEmpty(addr);
            boolean isPostEmpty = VCardReader.isEmpty(post);

            addr = isAddressEmpty ? "" : addr;
            post = isPostEmpty ? "" : post;
            String retAddress = addr + ((isAddressEmpty || isPostEmpty) ? "" : " ") + post;

            return retAddress;
        }

    }

    public static class CompanyItem extends ContactItem {
        private String company;
        private String department;
        private String title;

        public CompanyItem(String company, String department, String title) {
            // With subType 0 the label stays null, and the value is null; callers read the parts
            // through the getters.
            super(4, 0, null, null);
            this.company = company;
            this.department = department;
            this.title = title;
        }

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            // Null parts print as the text "null", for example "Co null Manager".
            return this.company + " " + this.department + " " + this.title;
        }
    }

    public static class NameItem extends ContactItem {
        public String firstName;
        public String middleName;
        public String lastName;
        public String fullName;

        public NameItem(String wholeName, String firstName, String middleName, String lastName) {
            // Like CompanyItem, it carries no value or label, only the separate name parts.
            super(1, 0, null, null);
            this.fullName = wholeName;
            this.firstName = firstName;
            this.lastName = lastName;
            this.middleName = middleName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getMiddleName() {
            return middleName;
        }

        @Override
        public String toString() {
            // fullName is not printed, and any null part shows as "null".
            return this.firstName + " " + this.middleName + " " + this.lastName;
        }
    }

    public static class IMItem extends ContactItem {
        public IMItem(int subType, String im, String label) {
            super(7, subType, im, label);
        }
    }

    public static class NickNameItem extends ContactItem {
        public NickNameItem(String nickName) {
            // Always subType 0, so typeToLabel leaves the label null.
            super(11, 0, nickName, null);
        }
    }

    public static class SNSItem extends ContactItem {
        public SNSItem(int subType, String sns, String label) {
            super(9, subType, sns, label);
        }
    }

    public static class EventItem extends ContactItem {
        public EventItem(int subType, String event, String label) {
            super(8, subType, event, label);
        }
    }

    public static class CompanyNumItem extends ContactItem {
        public CompanyNumItem(String num) {
            // Always subType 0 with a null label; the number is kept as the value.
            super(14, 0, num, null);
        }
    }
}
