/*
 * Holds settings for one auto attendant: its id and name, an array of dids, linked FacebookPage
 * entries, and a flag saying whether messages may be deleted. The class is mutable through setters
 * and can also be made through a nested builder. The no-argument constructor and the builder both
 * use defaultCanDeleteMessages when the flag is not given. The all-arguments constructor takes the
 * flag exactly as passed. equals, hashCode and toString treat both arrays by content through the
 * Arrays deep helpers.
 */
package com.solvidor.messaging.network.bi;

import serialization.JsonName;

import java.util.Arrays;

public class TelneLixData {

    @JsonName("auto_attendant_id")
    private String autoAttendantId;
    @JsonName("auto_attendant_name")
    private String autoAttendantName;
    /**
     * Arrays are kept by reference in the constructor, setters and builder. Later changes to the
     * caller's array elements therefore show up here and change the results of equals and
     * hashCode.
     */
    @JsonName("dids")
    private String[] dids;
    @JsonName("facebook_pages")
    private FacebookPage[] facebookPages;
    @JsonName("can_delete_messages")
    private boolean canDeleteMessages;

    /**
     * No default is applied here: passing false gives false, unlike the builder, which uses the
     * default when the flag was never set.
     */
    public TelneLixData(String autoAttendantId, String autoAttendantName, String[] dids, FacebookPage[] facebookPages, boolean canDeleteMessages) {
        this.autoAttendantId = autoAttendantId;
        this.autoAttendantName = autoAttendantName;
        this.dids = dids;
        this.facebookPages = facebookPages;
        this.canDeleteMessages = canDeleteMessages;
    }

    /**
     * Without this assignment the flag would start at the boolean default of false. Setting it
     * here means an object created empty and filled field by field starts with true.
     */
    public TelneLixData() {
        this.canDeleteMessages = defaultCanDeleteMessages();
    }

    // Messages may be deleted unless stated otherwise
    private static boolean defaultCanDeleteMessages() {
        return true;
    }

    public static TelneLixDataBuilder builder() {
        return new TelneLixDataBuilder();
    }

    protected boolean canEqual(Object other) {
        return other instanceof TelneLixData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TelneLixData)) return false;
        final TelneLixData other = (TelneLixData) o;
        if (!other.canEqual(this)) return false;
        // The flag is compared first, then the two strings, where null equals only null. Last come
        // the two arrays, compared element by element, with FacebookPage.equals deciding for page
        // entries.
        if (this.isCanDeleteMessages() != other.isCanDeleteMessages()) return false;
        final Object this$autoAttendantId = this.getAutoAttendantId();
        final Object other$autoAttendantId = other.getAutoAttendantId();
        if (this$autoAttendantId == null ? other$autoAttendantId != null : !this$autoAttendantId.equals(other$autoAttendantId))
            return false;
        final Object this$autoAttendantName = this.getAutoAttendantName();
        final Object other$autoAttendantName = other.getAutoAttendantName();
        if (this$autoAttendantName == null ? other$autoAttendantName != null : !this$autoAttendantName.equals(other$autoAttendantName))
            return false;
        // deepEquals counts two null arrays as equal but a null and an empty array as unequal. It
        // compares in order, so the same dids listed in another order make the objects unequal.
        if (!Arrays.deepEquals(this.getDids(), other.getDids())) return false;
        if (!Arrays.deepEquals(this.getFacebookPages(), other.getFacebookPages()))
            return false;
        return true;
    }

    public String getAutoAttendantId() {
        return this.autoAttendantId;
    }

    public String getAutoAttendantName() {
        return this.autoAttendantName;
    }

    public String[] getDids() {
        return this.dids;
    }

    public FacebookPage[] getFacebookPages() {
        return this.facebookPages;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The flag adds 79 for true and 97 for false. For an object from the no-argument
        // constructor, with strings and arrays null, the steps give 138, 8185, 482958, 28494522
        // and finally 1681176798. Larger inputs wrap around silently in int arithmetic.
        result = result * PRIME + (this.isCanDeleteMessages() ? 79 : 97);
        final Object $autoAttendantId = this.getAutoAttendantId();
        result = result * PRIME + ($autoAttendantId == null ? 43 : $autoAttendantId.hashCode());
        final Object $autoAttendantName = this.getAutoAttendantName();
        result = result * PRIME + ($autoAttendantName == null ? 43 : $autoAttendantName.hashCode());
        // Arrays.deepHashCode returns 0 for a null array and depends on element order, which keeps
        // it consistent with the deepEquals check above.
        result = result * PRIME + Arrays.deepHashCode(this.getDids());
        result = result * PRIME + Arrays.deepHashCode(this.getFacebookPages());
        return result;
    }

    public boolean isCanDeleteMessages() {
        return this.canDeleteMessages;
    }

    public void setAutoAttendantId(String autoAttendantId) {
        this.autoAttendantId = autoAttendantId;
    }

    public void setAutoAttendantName(String autoAttendantName) {
        this.autoAttendantName = autoAttendantName;
    }

    public void setCanDeleteMessages(boolean canDeleteMessages) {
        this.canDeleteMessages = canDeleteMessages;
    }

    public void setDids(String[] dids) {
        this.dids = dids;
    }

    public void setFacebookPages(FacebookPage[] facebookPages) {
        this.facebookPages = facebookPages;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints "null" for a missing array and shows page entries through
        // FacebookPage.toString.
        return "TelneLixData(autoAttendantId=" + this.getAutoAttendantId() + ", autoAttendantName=" + this.getAutoAttendantName() + ", dids=" + Arrays.deepToString(this.getDids()) + ", facebookPages=" + Arrays.deepToString(this.getFacebookPages()) + ", canDeleteMessages=" + this.isCanDeleteMessages() + ")";
    }


    /**
     * The flag uses a value field plus a separate $set field, because a plain boolean defaulting
     * to false could not tell "never set" from an explicit false.
     */
    public static class TelneLixDataBuilder {
        private String autoAttendantId;
        private String autoAttendantName;
        private String[] dids;
        private FacebookPage[] facebookPages;
        private boolean canDeleteMessages$value;
        private boolean canDeleteMessages$set;

        /**
         * Package-private, so outside this package builders come only from TelneLixData.builder().
         */
        TelneLixDataBuilder() {
        }

        public TelneLixDataBuilder autoAttendantId(String autoAttendantId) {
            this.autoAttendantId = autoAttendantId;
            return this;
        }

        public TelneLixDataBuilder autoAttendantName(String autoAttendantName) {
            this.autoAttendantName = autoAttendantName;
            return this;
        }

        public TelneLixData build() {
            boolean canDeleteMessages$value = this.canDeleteMessages$value;
            // For example, builder().build() yields true through the default, while
            // builder().canDeleteMessages(false).build() yields false because $set is now true.
            if (!this.canDeleteMessages$set) {
                canDeleteMessages$value = TelneLixData.defaultCanDeleteMessages();
            }
            // The arrays are handed over as they are, so the built object, the builder and the
            // caller all share the same array instances.
            return new TelneLixData(this.autoAttendantId, this.autoAttendantName, this.dids, this.facebookPages, canDeleteMessages$value);
        }

        public TelneLixDataBuilder canDeleteMessages(boolean canDeleteMessages) {
            this.canDeleteMessages$value = canDeleteMessages;
            this.canDeleteMessages$set = true;
            return this;
        }

        public TelneLixDataBuilder dids(String[] dids) {
            this.dids = dids;
            return this;
        }

        public TelneLixDataBuilder facebookPages(FacebookPage[] facebookPages) {
            this.facebookPages = facebookPages;
            return this;
        }

        @Override
        public String toString() {
            // Prints the raw $value even when $set is false, so an untouched builder shows false
            // although build would produce true.
            return "TelneLixData.TelneLixDataBuilder(autoAttendantId=" + this.autoAttendantId + ", autoAttendantName=" + this.autoAttendantName + ", dids=" + Arrays.deepToString(this.dids) + ", facebookPages=" + Arrays.deepToString(this.facebookPages) + ", canDeleteMessages$value=" + this.canDeleteMessages$value + ")";
        }
    }
}
