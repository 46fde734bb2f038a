package contacts2;

import androidx.collection.ArrayMap;

import java.util.Map;

/**
 * Codes are not in declaration order; fromInt looks up by code, not ordinal, so reordering
 * constants keeps the mapping.
 */
public enum ContactType {
    NATIVE_CONTACT(8),
    BUSINESS_CONTACT(2),
    COMPANY_DIRECTORY_CONTACT(4);

    private int _value;
    private static final Map<Integer, ContactType> map = new ArrayMap<>(values().length);

    ContactType(int value) {
        this._value = value;
    }

    static {
        for (ContactType contactType : ContactType.values()) {
            map.put(contactType.getIntValue(), contactType);
        }
    }

    /**
     * Codes other than 8, 2 and 4 throw RuntimeException.
     */
    public static ContactType fromInt(int i) {
        ContactType ContactType = map.get(i);
        if (ContactType == null)
            throw new RuntimeException("No corresponding value for: " + i);
        return ContactType;
    }

    public int getIntValue() {
        return _value;
    }

    public String getStringifiedIntValue() {
        return String.valueOf(_value);
    }
}
