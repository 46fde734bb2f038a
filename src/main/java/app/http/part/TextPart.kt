/*
 * A multipart part holding an in-memory string; its size is the string's character count, not the
 * length of its encoded bytes.
 */
package app.http.part

import java.io.File

class TextPart(
    name: String,
    private val body: String
) : MultipartPart(name) {
    override val size get() = body.length.toLong()
    override val text: String get() = body
    override val file: File? get() = null
    override val fileName: String? get() = null
    override val isFile get() = false
    override val isText get() = true
}
