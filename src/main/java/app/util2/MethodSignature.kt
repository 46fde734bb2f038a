package app.util2

import java.lang.reflect.Method

/**
 * Returns a "signature" of the given Java [Method],
 * made of its name, the string forms of its parameter types in parentheses
 * and the string form of its return type.
 *
 * The signature does not include whitespace.
 */
internal val Method.signature: String
    get() = computeSignature()

// Reconstructs the signature from the method's name, parameter types and return type.
private fun Method.computeSignature(): String {
    val name = this.name
    val parameterTypes = this.parameterTypes
    // The empty separator joins parameter types with no delimiter, and a method with no parameters
    // gets "()".
    val args = parameterTypes.joinToString(separator = "", prefix = "(", postfix = ")") {
        am.d_2.b(it)
    }
    val returnString = am.d_2.b(this.returnType)
    // For a method named run with no parameters, this is "run()" followed by the return type
    // string.
    return "$name$args$returnString"
}
