/*
 * States a transfer task reports: pending, in progress, or cancelled.
 */
package app.transfer;

public enum TransactionState {
    PENDING,
    IN_PROGRESS,
    CANCELLED
}
