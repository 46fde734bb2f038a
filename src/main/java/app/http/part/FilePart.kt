/*
 * A multipart part backed by a file on disk: its size and file name are read from the file, and it
 * never carries text.
 */
package app.http.part

import java.io.File

class FilePart(
    name: String,
    private val body: File
) : MultipartPart(name) {
    override val size get() = body.length()

    override val file: File
        get() = body

    override val text: String?
        get() = null

    override val fileName: String
        get() = body.name

    override val isFile get() = true
    override val isText get() = false
}
