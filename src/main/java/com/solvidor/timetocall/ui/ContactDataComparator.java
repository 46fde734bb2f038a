package com.solvidor.timetocall.ui;

import app.util.StringUtils;
import contacts2.ContactData;

import java.util.Comparator;

/**
 * ContactDataComparator is an implementation of Comparator that is used to compare or order two ContactData
 * instances.
 */
public class ContactDataComparator implements Comparator<ContactData> {

    /**
     * Compares the provided ContactData instances. Instances with a system identifier come first and are
     * ordered by it. Remaining ties are broken by DataType, then DataLabel (extensions first), then data.
     *
     * @param contactData1 is the first contactData instance.
     * @param contactData2 is the second contactData instance.
     * @return a negative number when less than, 0 when equal or a positive number when greater than
     *
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compare(ContactData contactData1, ContactData contactData2) {
        String contactId1 = contactData1.getSystemIdentifier();
        String contactId2 = contactData2.getSystemIdentifier();

        int result;

        // Entries with a non-empty identifier sort first. Two entries without one fall through to
        // the field comparisons.
        if ((StringUtils.isEmpty(contactId1) == false) && (StringUtils.isEmpty(contactId2) == false)) {
            result = contactId1.compareTo(contactId2);

            if (result != 0) {
                return result;
            }
        } else if (StringUtils.isEmpty(contactId1) == false) {
            return -1;
        } else if (StringUtils.isEmpty(contactId2) == false) {
            return 1;
        }

        result = contactData1.getDataType().compareTo(contactData2.getDataType());

        if (result != 0) {
            return result;
        }

        // Labels and data must be non-null; calling methods on a null one throws
        // NullPointerException.
        String label1 = contactData1.getDataLabel();
        String label2 = contactData2.getDataLabel();

        // extension entries come before all other labels
        if (label1.equalsIgnoreCase("extension") && label2.equalsIgnoreCase("extension") == false) {
            return -1;
        } else if (label1.equalsIgnoreCase("extension") == false && label2.equalsIgnoreCase("extension")) {
            return 1;
        }

        // Case-sensitive, so "Mobile" sorts before "home" ('M' is 77, 'h' is 104).
        result = label1.compareTo(label2);

        if (result != 0) {
            return result;
        }

        String data1 = contactData1.getData();
        String data2 = contactData2.getData();
        return data1.compareTo(data2);
    }
}
