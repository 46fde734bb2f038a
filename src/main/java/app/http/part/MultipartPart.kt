/*
 * Common shape for multipart parts, each of which reports whether it carries text or a file.
 */
package app.http.part

import java.io.File

abstract class MultipartPart(val name: String) {
    abstract val size: Long
    abstract val text: String?
    abstract val file: File?
    abstract val fileName: String?
    abstract val isFile: Boolean
    abstract val isText: Boolean
}
