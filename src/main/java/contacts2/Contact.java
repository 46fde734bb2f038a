/*
 * Holds one contact record together with its list of ContactData entries such as numbers and
 * emails. The shorter main-style constructors funnel into the full one, which replaces null text
 * fields with defaults and rejects a null hash, while a separate four-argument constructor builds
 * a business contact marked as social. Lookups sanitize phone numbers before comparing, so
 * searches line up with the sanitized values ContactData stores. Equality and hashing cover one
 * set of fields, while buildKey concatenates a different set into a single string.
 */
package contacts2;

import androidx.annotation.NonNull;

import app.util.PhoneNumberSanitizer;

import java.io.Serializable;
import java.util.ArrayList;

public class Contact implements Serializable {
    /**
     * Shared by all instances; as a static field it is never part of the serialized state.
     */
    private static final transient PhoneNumberSanitizer SANITIZER = new PhoneNumberSanitizer();

    private String contactId;
    private String firstName;
    private String lastName;
    private String displayName;
    private String lookupKey;
    private String company;
    private String jobTitle;
    private SyncState syncStatus;
    private Availability status;
    private String loginName;
    private String contactHash;
    private ContactType contactType;
    /**
     * Mutable list of entries; addData appends to it and getData returns this same list.
     */
    private ArrayList<ContactData> data;

    /**
     * These three flags take part in equals and hashCode; social is set to true only by the
     * four-argument constructor.
     */
    private boolean favorite;
    private boolean bot;
    private boolean social;

    private String imageUrl;

    /**
     * Delegates with favorite and bot false and, through the next constructor, a null imageUrl.
     */
    public Contact(String contactId, String firstName, String lastName, String displayName,
                   String lookupKey, SyncState syncStatus, Availability status, String loginName,
                   String contactHash, ContactType contactType, ArrayList<ContactData> data, String company, String jobTitle) {

        this(contactId, firstName, lastName, displayName, lookupKey, syncStatus, status,
                loginName, contactHash, contactType, data, company, jobTitle, false, false);
    }

    public Contact(String contactId, String firstName, String lastName, String displayName,
                   String lookupKey, SyncState syncStatus, Availability status, String loginName,
                   String contactHash, ContactType contactType, ArrayList<ContactData> data, String company, String jobTitle,
                   boolean favorite, boolean bot) {
        this(contactId, firstName, lastName, displayName, lookupKey, syncStatus, status, loginName, contactHash, contactType, data, company, jobTitle, favorite, bot, null);
    }

    /**
     * Null contactId, names, lookupKey and loginName become empty strings and a null displayName
     * becomes "No Name", while syncStatus, status, company, jobTitle and imageUrl are kept as
     * given, null included. A null contactHash throws IllegalArgumentException, and a null data
     * list is replaced by an empty one so later loops and addData calls have a list to work on.
     */
    public Contact(String contactId, String firstName, String lastName, String displayName,
                   String lookupKey, SyncState syncStatus, Availability status, String loginName,
                   String contactHash, ContactType contactType, ArrayList<ContactData> data, String company, String jobTitle,
                   boolean favorite, boolean bot, String imageUrl) {

        this.contactId = (contactId != null ? contactId : "");
        this.firstName = (firstName != null ? firstName : "");
        this.lastName = (lastName != null ? lastName : "");
        this.displayName = (displayName != null ? displayName : "No Name");
        this.lookupKey = (lookupKey != null ? lookupKey : "");
        this.syncStatus = syncStatus;
        this.status = status;
        this.loginName = (loginName != null ? loginName : "");
        if (contactHash == null) {
            throw new IllegalArgumentException("Contact ID / Hash cannot be null");
        }
        this.contactHash = contactHash;
        this.contactType = contactType;
        this.data = data;
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.company = company;
        this.jobTitle = jobTitle;
        this.favorite = favorite;
        this.bot = bot;
        this.imageUrl = imageUrl;
    }

    /**
     * Builds a social business contact with an empty data list; firstName, lastName, lookupKey,
     * loginName, contactHash and the remaining fields keep Java defaults (null or false), without
     * the main constructor's substitutions.
     */
    public Contact(String id, String firstname, String company, String imgUrl) {
        this.contactId = id;
        this.displayName = firstname;
        this.company = company;
        this.imageUrl = imgUrl;
        this.social = true;
        this.contactType = ContactType.BUSINESS_CONTACT;
        this.data = new ArrayList<>();
        this.imageUrl = imgUrl;
    }

    /**
     * Only Number values go through the sanitizer, so findData compares a number in the form
     * ContactData stored it; other types come back unchanged.
     */
    private String normalize(ContactData.DataType type, String value) {
        String normalized = value;
        if (type == ContactData.DataType.Number) {
            normalized = SANITIZER.sanitize(value);
        }
        return normalized;
    }

    //region Properties
    public void setContactHash(String contactHash) {
        this.contactHash = contactHash;
    }

    public void setImageUrl(String path) { this.imageUrl = path; }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setSyncStatus(SyncState state) {
        this.syncStatus = state;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Appends without a duplicate check; containsData can be called first to test for an equal
     * entry.
     */
    public void addData(ContactData nd) {
        data.add(nd);
    }
    //endregion

    public String buildKey() {
        String key = "NATIVE" + firstName + lastName + displayName + lookupKey + loginName + company + jobTitle;
        for(ContactData cnd : data) {
            key += (cnd.getData() + cnd.getDataType() + cnd.getDataLabel());
        }
        return key;
    }

    /**
     * Compares the three flags, then contactId, names, displayName, company, jobTitle,
     * contactHash, contactType, data and imageUrl; lookupKey, loginName, syncStatus and status are
     * ignored. The data lists compare element by element with ContactData.equals, so entry order
     * matters.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Contact)) return false;
        final Contact other = (Contact) o;
        // canEqual lets a subclass that overrides it refuse equality with plain contacts, keeping
        // the comparison symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.isFavorite() != other.isFavorite()) return false;
        if (this.isBot() != other.isBot()) return false;
        if (this.isSocial() != other.isSocial()) return false;
        final Object this$contactId = this.getContactId();
        final Object other$contactId = other.getContactId();
        if (this$contactId == null ? other$contactId != null : !this$contactId.equals(other$contactId))
            return false;
        final Object this$firstName = this.getFirstName();
        final Object other$firstName = other.getFirstName();
        if (this$firstName == null ? other$firstName != null : !this$firstName.equals(other$firstName))
            return false;
        final Object this$lastName = this.getLastName();
        final Object other$lastName = other.getLastName();
        if (this$lastName == null ? other$lastName != null : !this$lastName.equals(other$lastName))
            return false;
        final Object this$displayName = this.getDisplayName();
        final Object other$displayName = other.getDisplayName();
        if (this$displayName == null ? other$displayName != null : !this$displayName.equals(other$displayName))
            return false;
        final Object this$company = this.getCompany();
        final Object other$company = other.getCompany();
        if (this$company == null ? other$company != null : !this$company.equals(other$company))
            return false;
        final Object this$jobTitle = this.getJobTitle();
        final Object other$jobTitle = other.getJobTitle();
        if (this$jobTitle == null ? other$jobTitle != null : !this$jobTitle.equals(other$jobTitle))
            return false;
        final Object this$contactHash = this.getContactHash();
        final Object other$contactHash = other.getContactHash();
        if (this$contactHash == null ? other$contactHash != null : !this$contactHash.equals(other$contactHash))
            return false;
        final Object this$contactType = this.getContactType();
        final Object other$contactType = other.getContactType();
        if (this$contactType == null ? other$contactType != null : !this$contactType.equals(other$contactType))
            return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        final Object this$imageUrl = this.getImageUrl();
        final Object other$imageUrl = other.getImageUrl();
        if (this$imageUrl == null ? other$imageUrl != null : !this$imageUrl.equals(other$imageUrl))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Contact;
    }

    /**
     * Mixes the same fields equals compares, using 59 as multiplier, 79 or 97 for true or false
     * and 43 for null, so equal contacts hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isFavorite() ? 79 : 97);
        result = result * PRIME + (this.isBot() ? 79 : 97);
        result = result * PRIME + (this.isSocial() ? 79 : 97);
        final Object $contactId = this.getContactId();
        result = result * PRIME + ($contactId == null ? 43 : $contactId.hashCode());
        final Object $firstName = this.getFirstName();
        result = result * PRIME + ($firstName == null ? 43 : $firstName.hashCode());
        final Object $lastName = this.getLastName();
        result = result * PRIME + ($lastName == null ? 43 : $lastName.hashCode());
        final Object $displayName = this.getDisplayName();
        result = result * PRIME + ($displayName == null ? 43 : $displayName.hashCode());
        final Object $company = this.getCompany();
        result = result * PRIME + ($company == null ? 43 : $company.hashCode());
        final Object $jobTitle = this.getJobTitle();
        result = result * PRIME + ($jobTitle == null ? 43 : $jobTitle.hashCode());
        final Object $contactHash = this.getContactHash();
        result = result * PRIME + ($contactHash == null ? 43 : $contactHash.hashCode());
        final Object $contactType = this.getContactType();
        result = result * PRIME + ($contactType == null ? 43 : $contactType.hashCode());
        final Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        final Object $imageUrl = this.getImageUrl();
        result = result * PRIME + ($imageUrl == null ? 43 : $imageUrl.hashCode());
        return result;
    }

    /*
    * Find a specific entry
    * */
    public ContactData findData(ContactData.DataType dataType, String data) {
        // Returns the first entry whose type matches and whose stored value equals the normalized
        // argument ignoring case, or null when none does; a Number argument is sanitized first so
        // it matches entries sanitized at construction.
        ContactData result = null;

        String dataToLook = normalize(dataType, data);

        for(ContactData cnd : this.data) {
            if(cnd.getDataType() == dataType && cnd.getData().equalsIgnoreCase(dataToLook)) {
                result = cnd;
                break;
            }
        }

        return result;
    }

    /*
    * Get all data related to a particular type
    * */
    public ArrayList<ContactData> getDataOfType(ContactData.DataType dataType) {
        // Collects matching entries in list order into a new list, empty when none match; the
        // entry objects themselves are shared with this contact.
        ArrayList<ContactData> out = new ArrayList<>();

        for( ContactData item : data ) {
            if( item.getDataType().equals(dataType) ) {
                out.add(item);
            }
        }

        return out;
    }

    //region Properties
    public String getCompany() {
        return company;
    }

    public String getContactHash() {
        return contactHash;
    }

    public String getContactId() {
        return contactId;
    }

    public ContactType getContactType() {
        return contactType;
    }

    /**
     * Returns the live list, so changes made through it alter this contact's equality, hash and
     * key.
     */
    public ArrayList<ContactData> getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Appends "-sm" to imageUrl; a null imageUrl yields "null-sm".
     */
    public String getSmallImageUrl() {
        return imageUrl + "-sm";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public Availability getStatus() {
        return status;
    }

    public SyncState getSyncStatus() {
        return syncStatus;
    }

    /**
     * Relies on ContactData.equals, so numbers match after sanitizing and labels must be equal.
     */
    public boolean containsData(@NonNull ContactData matching) {
        return data.contains(matching);
    }

    public boolean isBot() {
        return bot;
    }

    /**
     * Whether one of the contact's numbers is on the extension's blocked numbers.
     */
    public boolean isBlocked() {
        // Checks only Number entries with non-null data, asking the call block manager obtained
        // through the account manager about each in turn and stopping at the first blocked one;
        // BotNumber entries are not checked.
        if (data == null) return false;
        for (ContactData d : data) {
            if (d.getDataType() == ContactData.DataType.Number && d.getData() != null
                    && account.AccountManager.getInstance().getCallBlockManager().isNumberBlocked(d.getData())) {
                return true;
            }
        }
        return false;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSocial() {
        return social;
    }

    /**
     * Lists every field, including lookupKey, loginName, syncStatus and status, which equals
     * ignores.
     */
    public String toString() {
        return "Contact(contactId=" + this.getContactId() + ", firstName=" + this.getFirstName() + ", lastName=" + this.getLastName() + ", displayName=" + this.getDisplayName() + ", lookupKey=" + this.getLookupKey() + ", company=" + this.getCompany() + ", jobTitle=" + this.getJobTitle() + ", syncStatus=" + this.getSyncStatus() + ", status=" + this.getStatus() + ", loginName=" + this.getLoginName() + ", contactHash=" + this.getContactHash() + ", contactType=" + this.getContactType() + ", data=" + this.getData() + ", favorite=" + this.isFavorite() + ", bot=" + this.isBot() + ", isSocial=" + this.isSocial() + ", imageUrl=" + this.getImageUrl() + ")";
    }
    //endregion
}
