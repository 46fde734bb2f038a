/*
 * Holds one note attached to a call, both as stored locally and as exchanged with the notes
 * service as JSON. Instances come from CallNoteDataBuilder, which fills the times and a sync
 * status. The fields are package-private, so code outside this package reads them through getters
 * and cannot change them after building. Gson maps the time fields to the dt-prefixed JSON names
 * and skips syncStatus, which only tracks local upload state.
 */
package com.solvidor.calls.notes;

import com.google.gson.annotations.SerializedName;

public class CallNoteData {
    /**
     * use a builder to construct  CallNoteData object
     *
     */

    String noteId;
    String callId;
    String callNumber;
    String extension;
    String title;
    String text;

    String rowId;  //sqlite rowid field

    //creation/updateTime expressed in milliseconds
    @SerializedName("dtCreated")
    long creationTime;
    @SerializedName("dtUpdated")
    long lastUpdateTime;
    /**
     * Boxed so it can be null, meaning no deletion time; the builder copies whatever it was given,
     * null included.
     */
    @SerializedName("dtDeleted")
    Long deletionTime;
    /**
     * transient keeps it out of Gson's JSON; the field default is SYNCED, but every builder-made
     * note starts as CREATED.
     */
    transient LanvoRixManager.eNoteSyncStatus syncStatus = LanvoRixManager.eNoteSyncStatus.SYNCED;

    public String getCallId() {
        return callId;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public Long getDeletionTime() {
        return deletionTime;
    }

    public String getExtension() {
        return extension;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getRowId() {
        return rowId;
    }

    public LanvoRixManager.eNoteSyncStatus getSyncStatus() {
        return syncStatus;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "CallNoteData(noteId=" + this.getNoteId() + ", callId=" + this.getCallId() + ", callNumber=" + this.getCallNumber() + ", extension=" + this.getExtension() + ", title=" + this.getTitle() + ", text=" + this.getText() + ", rowId=" + this.getRowId() + ", creationTime=" + this.getCreationTime() + ", lastUpdateTime=" + this.getLastUpdateTime() + ", deletionTime=" + this.getDeletionTime() + ", syncStatus=" + this.getSyncStatus() + ")";
    }

    /**
     * builder style constructor (building CallNoteData in order to be uploaded/added)
     */
    public static class CallNoteDataBuilder {

        /**
         * The primitive times start at 0, which buildWithNoteId treats as unset, and deletionTime
         * starts null.
         */
        private String callId;
        private String callNumber;
        private long creationTime;
        private Long deletionTime;
        private String extension;
        private long lastUpdateTime;
        private String rowId;
        private String title;
        private String text;

        /**
         * use this API for new notes, it gerenate temporary noteId (< 0)
         * @return built CallNoteData
         */
        public CallNoteData build() {
            // Example: at clock value 1700 ms the noteId becomes the string "-1700"; two notes
            // built in the same millisecond get the same id.
            long now = System.currentTimeMillis();
            return buildWithNoteId(((-1)*now)+"");
        }

        /**
         * use this API for existing notes
         * @param noteId - noteId of the CallNoteData
         * @return built CallNoteData
         */
        public CallNoteData buildWithNoteId(String noteId) {
            // Marks the note CREATED whatever id is passed, so the status does not tell a
            // temporary id from one already known to the server.
            CallNoteData callNoteData = new CallNoteData();
            callNoteData.noteId = noteId;
            callNoteData.syncStatus = LanvoRixManager.eNoteSyncStatus.CREATED;
            long currentTime = System.currentTimeMillis();
            callNoteData.lastUpdateTime = currentTime;
            callNoteData.creationTime = currentTime;
            callNoteData.callId = this.callId;
            callNoteData.rowId  = this.rowId;
            callNoteData.callNumber = this.callNumber;
            callNoteData.extension = this.extension;
            callNoteData.title = this.title;
            callNoteData.text = this.text;
            // Zero means unset: with creationTime(0) or no call the current time is used, while
            // creationTime(5000) keeps 5000; lastUpdateTime below follows the same rule.
            callNoteData.creationTime = (this.creationTime == 0) ? currentTime : this.creationTime;
            callNoteData.lastUpdateTime = (this.lastUpdateTime == 0) ? currentTime : this.lastUpdateTime;
            // Copied as is, so a builder that never got a deletion time yields null here.
            callNoteData.deletionTime = this.deletionTime;

            return callNoteData;
        }

        /**
         * Each setter returns the builder for chaining, and calling one twice keeps the last
         * value.
         */
        public CallNoteDataBuilder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public CallNoteDataBuilder callNumber(String callNumber) {
            this.callNumber = callNumber;
            return this;
        }

        public CallNoteDataBuilder creationTime(long creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public CallNoteDataBuilder deletionTime(Long deletionTime) {
            this.deletionTime = deletionTime;
            return this;
        }

        public CallNoteDataBuilder extension(String extension) {
            this.extension = extension;
            return this;
        }

        public CallNoteDataBuilder lastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public CallNoteDataBuilder rowId(String rowId) {
            this.rowId = rowId;
            return this;
        }

        public CallNoteDataBuilder text(String text) {
            this.text = text;
            return this;
        }

        public CallNoteDataBuilder title(String title) {
            this.title = title;
            return this;
        }
    }
}
