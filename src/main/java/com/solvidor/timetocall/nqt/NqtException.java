/*
 * Unchecked exception that carries only a reason message.
 */
package com.solvidor.timetocall.nqt;

class NqtException extends RuntimeException {
    NqtException(String _reason) {
        super(_reason);
    }
}
