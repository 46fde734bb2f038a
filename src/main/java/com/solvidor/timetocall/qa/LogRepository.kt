/*
 * Gathers diagnostics into one directory under the app's external files area, which is created
 * when the repository is constructed. getLogcatFile dumps the logcat buffer into a timestamped zip
 * and then clears the buffer. getLogFile hands back the logger's own file. getZippedDatabases
 * copies the selected databases into the directory under timestamped names and packs those copies
 * into one zip. Copies and logcat zips build up across calls until deleteTempFiles removes every
 * entry in the directory.
 */
package com.solvidor.timetocall.qa

import android.content.Context
import android.net.Uri
import storage.StorageChecker
import sqldb.DatabaseHolder
import app.logging.LoggerProvider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Collects diagnostics (logcat dump, log file, database copies) as files in the app's external
 * files directory under Solvidor/logs.
 */
class LogRepository(applicationContext: Context) {
    /**
     * Set once in init from the constructor argument and used for database paths and the external
     * files directory.
     */
    private val appContext: Context
    private fun clearLogcat() {
        val commands = ArrayList<String>()
        commands.addAll(logcatClearCommand)
        try {
            val runtime = Runtime.getRuntime()
            // The process is started but not waited on, so the buffer may still be clearing when
            // this returns.
            runtime.exec(commands.toTypedArray())
        } catch (e: IOException) {
            LoggerProvider.getLogger()
                .error("LogRepository:deleteTempFiles failed to clear logcat: ${e.message}")
        }
    }

    private fun copyDatabase(
        filesMap: HashMap<String, Uri>,
        logsDir: File,
        databaseName: String
    ) {
        try {
            val databaseFile = File(appContext.getDatabasePath(databaseName).path)
            // The copy gets a millisecond timestamp prefix, as in <millis>_contacts.db, while the
            // map key stays the bare name, which later becomes the zip entry name.
            val destinationFile = File(logsDir, Date().time.toString() + "_" + databaseName)
            // Overwrite is on. Any failure, such as a missing database file, is logged, and that
            // database is left out of the map.
            databaseFile.copyTo(destinationFile, true)
            val destinationUri = Uri.fromFile(destinationFile)
            filesMap[databaseName] = destinationUri
        } catch (e: Exception) {
            LoggerProvider.getLogger().logException("LogRepository:copyDB failed to copy $databaseName", e)
        }
    }

    private fun ensureLogDirectory() {
        val logDirectory = getLogDirectory()
        val dir = File(logDirectory)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    private fun getLogDirectory(): String {
        // Every file this class writes or deletes lives under this path, which is rebuilt on each
        // call.
        return "${appContext.getExternalFilesDir(null)}/Solvidor/logs/"
    }

    private fun zipDatabases(getZippedDBsFileMap: HashMap<String, Uri>): File? {
        val output: File?
        try {
            // The name is fixed, so each call replaces the previous database zip.
            output = File(getLogDirectory(), "zipped_dbs.zip")
            val outputStream = FileOutputStream(output)
            val zipOutputStream =
                ZipOutputStream(BufferedOutputStream(outputStream))
            val data = ByteArray(10240)
            for (fileName in getZippedDBsFileMap.keys) {
                val uri = getZippedDBsFileMap[fileName]
                val path = uri?.path
                if (path != null) {
                    val fileInputStream = FileInputStream(File(path))
                    val inputStream =
                        BufferedInputStream(fileInputStream, 10240)
                    val entry = ZipEntry(fileName)
                    zipOutputStream.putNextEntry(entry)
                    var count: Int
                    // Copies in 10240-byte chunks. read returns -1 at end of file, and only count
                    // bytes of the last partial chunk are written.
                    while (inputStream.read(data, 0, 10240).also { count = it } != -1) {
                        zipOutputStream.write(data, 0, count)
                    }
                    zipOutputStream.closeEntry()
                    inputStream.close()
                }
            }
            zipOutputStream.close()
        } catch (e: IOException) {
            LoggerProvider.getLogger().error("LogRepository:zipDBs() Failed to zip DBs: ${e.message}")
            return null
        }
        return output
    }

    fun deleteTempFiles() {
        val dir = File(getLogDirectory())
        // listFiles gives null when the path is missing or not a directory, in which case nothing
        // is deleted.
        val files = dir.listFiles()
        if (files != null) {
            for (file in files) {
                // A failed delete is only logged, and the loop carries on with the remaining
                // files.
                if (file != null && !file.delete()) {
                    LoggerProvider.getLogger()
                        .warn("LogRepository:deleteTempFiles failed to delete temp file $file")
                }
            }
        }
    }

    fun getLogcatFile(): File? {
        val timestamp = Date().time.toString()
        val filename = "logcat_log_$timestamp"
        // The timestamp makes each dump a new file, and these files build up until deleteTempFiles
        // runs.
        val logcatFile = File(getLogDirectory(), "$filename.zip")
        try {
            val outputStream =
                ZipOutputStream(BufferedOutputStream(FileOutputStream(logcatFile)))
            outputStream.putNextEntry(ZipEntry("$filename.txt"))
            val out = PrintWriter(outputStream)
            val commands = ArrayList<String>()
            commands.addAll(logcatDumpCommand)
            // logcat -d dumps the current buffer and exits, so the read loop ends when its output
            // closes.
            val p = Runtime.getRuntime().exec(commands.toTypedArray())
            val inputReader = BufferedReader(InputStreamReader(p.inputStream))
            var line: String?
            while (inputReader.readLine().also { line = it } != null) {
                out.println(line)
            }
            out.close()
            outputStream.close()
        } catch (e: IOException) {
            LoggerProvider.getLogger().error("LogRepository:getLogcatFile failed " + e.message)
            // The finally block runs on this path too, so the buffer is cleared even when no file
            // is returned.
            return null
        } finally {
            // The logcat buffer is emptied once it has been dumped
            clearLogcat()
        }
        return logcatFile
    }

    fun getLogFile(): File? {
        return LoggerProvider.getLogger().logFile
    }

    fun getZippedDatabases(dbToGetsArray: BooleanArray): File? {
        val filesDir = File(getLogDirectory())
        // An empty selection, or too little free space in the log directory, returns null before
        // anything is copied.
        if (dbToGetsArray.isEmpty() || !StorageChecker().hasSpace(filesDir)) {
            LoggerProvider.getLogger()
                .error("LogRepository:getZippedDBs failed to get zipped DBs")
            return null
        }
        val filesMap = HashMap<String, Uri>()
        // Each flag is read at its CallCategory position, so the array must be long enough for
        // every position checked here.
        if (dbToGetsArray[CallCategory.MEETINGS.position]) {
            copyDatabase(filesMap, filesDir, "meetings-database")
        }
        if (dbToGetsArray[CallCategory.MESSAGING.position]) {
            // The messaging database name is read from DatabaseHolder at call time rather than
            // fixed.
            val databaseName = DatabaseHolder.get().databaseName
            copyDatabase(filesMap, filesDir, databaseName)
        }
        if (dbToGetsArray[CallCategory.CONTACTS.position]) {
            copyDatabase(filesMap, filesDir, "contacts.db")
        }
        if (dbToGetsArray[CallCategory.CALLS.position]) {
            copyDatabase(filesMap, filesDir, "recent_calls.db")
        }
        if (dbToGetsArray[CallCategory.VOICEMAILS.position]) {
            copyDatabase(filesMap, filesDir, "voicemails.db")
        }
        return zipDatabases(filesMap)
    }

    companion object {
        // Dumps the logcat buffer with thread and time details
        private val logcatDumpCommand: List<String> =
            listOf("logcat", "-d", "-v", "threadtime")
        // Clears the logcat buffer
        private val logcatClearCommand: List<String> = listOf("logcat", "-c")
    }

    /**
     * This runs after the declaration of appContext, so the context is already set when the
     * directory is created, and the directory exists before any file is written.
     */
    init {
        appContext = applicationContext
        ensureLogDirectory()
    }
}
