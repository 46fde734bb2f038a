/*
 * Holds one typed value of a contact, such as a number or email, with its label and a system
 * identifier. Numbers are sanitized on construction, and equals sanitizes both sides again before
 * comparing; the systemIdentifier takes no part in equality or hashing.
 */
package contacts2;

import androidx.collection.ArrayMap;

import app.util.PhoneNumberSanitizer;

import java.io.Serializable;
import java.util.Map;

public class ContactData implements Serializable {
    private static final transient PhoneNumberSanitizer SANITIZER = new PhoneNumberSanitizer();

    private DataType dataType;
    private String data;
    private String dataLabel;
    private String systemIdentifier;

    /**
     * Only Number values go through the sanitizer; BotNumber and other types keep the given text.
     */
    public ContactData(String data, DataType dataType, String dataLabel, String systemIdentifier) {
        this.dataType = dataType;
        if(dataType == ContactData.DataType.Number) {
            this.data = SANITIZER.sanitize(data);
        } else {
            this.data = data;
        }
        this.dataLabel = dataLabel;
        this.systemIdentifier = systemIdentifier;
    }

    public String getData() {
        return data;
    }

    public String getDataLabel() {
        return dataLabel;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getSystemIdentifier() {
        return systemIdentifier;
    }

    /**
     * Each type has a distinct power-of-two code, resolved back to its constant by fromInt through
     * a map filled in the static block.
     */
    public enum DataType {
        Number(1),
        Email(2),
        SystemIdentifier(4),
        Address(8),
        BotNumber(16);

        private int _value;
        private static final Map<Integer, DataType> map = new ArrayMap(values().length);

        static {
            for (DataType dataType : DataType.values()) {
                map.put(dataType.getIntValue(), dataType);
            }
        }

        DataType(int value) {
            this._value = value;
        }

        /**
         * Throws RuntimeException for codes not in the list, for example 3.
         */
        public static DataType fromInt(int i) {
            DataType DataType = map.get(i);
            if (DataType == null)
                throw new RuntimeException("No corresponding value for: " + i);
            return DataType;
        }

        public int getIntValue() {
            return _value;
        }

        public String getStringifiedIntValue() {
            return String.valueOf(_value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        // Compares exact classes, so an instance of a subclass never equals a plain ContactData.
        if(obj == null || obj.getClass() != ContactData.class)
            return false;

        ContactData otherData = (ContactData)obj;

        if(this.dataType != otherData.dataType)
            return false;

        String thisData = "";
        String thatData = "";
        // Sanitizing both sides makes two numbers equal whenever they sanitize to the same text.
        if(this.dataType == DataType.Number) {
            thisData = SANITIZER.sanitize(this.data);
            thatData = SANITIZER.sanitize(otherData.data);
        } else {
            thisData = this.data;
            thatData = otherData.data;
        }

        if(!thisData.equals(thatData))
            return false;

        // Labels must match exactly, case included.
        if(!this.dataLabel.equals(otherData.dataLabel))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines data, type and label with 31 as multiplier, matching the fields equals checks.
        int result = data.hashCode();
        result = 31 * result + dataType.hashCode();
        result = 31 * result + dataLabel.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ContactData{" +
                "data='" + data + '\'' +
                ", dataType=" + dataType +
                ", dataLabel='" + dataLabel + '\'' +
                ", systemIdentifier='" + systemIdentifier + '\'' +
                '}';
    }
}
