/*
 * Keeps a session-to-vid table in memory and mirrors it into SettingsStore. The table is loaded
 * once at construction, and every mutating call writes the whole table back afterwards.
 */
package app.session2

import app.vidhash.VidHashTable

class SessionVidHolder {
    /**
     * Starts from a new VidHashTable(null) when nothing is stored under the table key.
     */
    val vidHashTable = SettingsStore.getVidHashTable() ?: VidHashTable(null)

    private fun persistTable() = SettingsStore.saveVidHashTable(vidHashTable)

    fun createVidHash() = SettingsStore.setLatestVidHash(IdGenerator.generateShortId())

    fun ensureSessionKey(sessionKey: String) {
        // Creates a latest vid hash on first use so that the session key always has one to pair
        // with. Later calls reuse the stored value.
        if (SettingsStore.getLatestVidHash() == null) {
            createVidHash()
        }
        SettingsStore.getLatestVidHash()?.let {
            vidHashTable.addSession(sessionKey, it)
            persistTable()
        }
    }

    fun addVidSession(vid: String, sessionKey: String) {
        vidHashTable.addVid(vid, sessionKey)
        persistTable()
    }

    fun getVid(sessionKey: String): String = vidHashTable.getVid(sessionKey)

    fun removeSession(sessionKey: String) {
        vidHashTable.removeSession(sessionKey)
        persistTable()
    }
}
