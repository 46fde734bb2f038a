/*
 * Result of updateAddressBook: a lastModified string plus an array of Onnet entries, each tying a
 * cuid and userKey to a value. Only toString does real work here, building a readable dump of both
 * fields.
 */
package com.solvidor.contacts.network.directory;

public class UpdateAddressBookResponse {

    // Instance variables
    private String lastModified;
    private Onnet[] onnet;

    public String getLastModified() {
        return lastModified;
    }

    public Onnet[] getOnnet() {
        return onnet;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setOnnet(Onnet[] onnet) {
        this.onnet = onnet;
    }

    @Override
    public String toString() {
        StringBuilder bodyBuilder = new StringBuilder("UpdateAddressBookResponse. ");
        bodyBuilder.append("Last Modified: ").append(getLastModified()).append(". ");
        // A null or empty onnet array yields the single phrase "No onnets at response". Otherwise
        // each index gets its own line, so a null entry is reported instead of throwing.
        if(onnet != null && onnet.length > 0){
            for(int i = 0; i<onnet.length; i++){
                // For two entries where index 1 is null, the text after the header reads "Onnet in
                // index: 0: Onnet{cuid='a', userKey='b', value='c'}" and a newline, then "Onnet in
                // index: 1 is null." and a newline.
                if(onnet[i] != null){
                    bodyBuilder.append("Onnet in index: ")
                            .append(i)
                            .append(": ")
                            .append(onnet[i].toString())
                            .append("\n");
                } else {
                    bodyBuilder.append("Onnet in index: ")
                            .append(i)
                            .append(" is null.\n");
                }
            }
        } else {
            bodyBuilder.append("No onnets at response");
        }
        return bodyBuilder.toString();

    }

    /**
     * Onnet has no no-argument constructor and exposes only getCuid; userKey and value show up
     * only through toString.
     */
    public static class Onnet{

        // Instance variables
        private String cuid;
        private String userKey;
        private String value;

        public Onnet(String cuid, String userKey, String value) {
            this.cuid = cuid;
            this.userKey = userKey;
            this.value = value;
        }
        public String getCuid() {
            return cuid;
        }

        @Override
        public String toString() {
            return "Onnet{" +
                    "cuid='" + cuid + '\'' +
                    ", userKey='" + userKey + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
