/*
 * Tests ContactInfo.Builder on vCard text: appendVcf reads it, and create builds a ContactInfo
 * whose items list, compared through toString, holds one item per field of the first card only.
 * Line folding, escaped commas, name parts, custom type labels and multi-value nicknames are
 * covered.
 */
package com.pelrofen.sdk;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ContactInfoTest {
    @Test
    public void vcardFieldsKeepTheirPartsAndTypes() {
        // Two cards; Bob Jones's card gives no item in the expected list. The address line is
        // folded, with "Spring" continued as "field" on the next line.
        ContactInfo card = new ContactInfo.Builder().appendVcf("BEGIN:VCARD\r\nVERSION:2.1\r\n"
                + "N:Smith;Alice;Marie;;\r\n"
                + "TEL;CELL:+1 555 0101\r\n"
                + "TEL;WORK;FAX:+1 555 0102\r\n"
                + "TEL;type=home,fax:+1 555 0103\r\n"
                + "item1.TEL;TYPE=X-Assistant:+1 555 0104\r\n"
                + "EMAIL;TYPE=INTERNET,WORK:alice@work.example\r\n"
                + "ADR;TYPE=HOME:;Apt 4;1 Main St;Spring\r\n field;IL;62701;USA\r\n"
                + "ORG:Acme\\, Inc.;R&D\r\nTITLE:Engineer\r\n"
                + "BDAY:1990-01-01\r\nX-QQ:12345\r\nNICKNAME:Ally,Al\r\nURL:https://alice.example\r\n"
                + "X-SOCIALPROFILE;TYPE=twitter:https://twitter.example/alice\r\n"
                + "END:VCARD\r\nBEGIN:VCARD\r\nN:Jones;Bob\r\nEND:VCARD\r\n").create();

        // N parts come out as given, middle, family name, "Alice Marie Smith"; "Acme\, Inc." loses
        // its escape, and NICKNAME keeps only "Ally".
        assertEquals("[Alice Marie Smith, PhoneItem[2] +1 555 0101, PhoneItem[4] +1 555 0102, "
                + "PhoneItem[5] +1 555 0103, PhoneItem[0] +1 555 0104, EmailItem[2] alice@work.example, "
                + "AddressItem[1] Apt 4 1 Main St Springfield IL 62701 USA, Acme, Inc. R&D Engineer, "
                + "EventItem[3] 1990-01-01, IMItem[4] 12345, SNSItem[0] https://twitter.example/alice, "
                + "NickNameItem[0] Ally, WebItem[1] https://alice.example]", card.items.toString());
        // Items 4 and 10 are the X-Assistant phone and the twitter profile; the label drops the
        // "X-" prefix.
        assertEquals(Arrays.asList("Assistant", "twitter"), Arrays.asList(((ContactInfo.ContactItem) card.items.get(4))
                .label, ((ContactInfo.ContactItem) card.items.get(10)).label));
    }
}
