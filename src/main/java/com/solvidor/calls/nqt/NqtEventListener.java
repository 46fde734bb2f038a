package com.solvidor.calls.nqt;

/**
 * Callbacks from various NQT events.
 */
interface NqtEventListener {

    /**
     * Callback when detailed results of a test are available.
     *
     * @param uuid Uniquely identifies the test for which the notification is received.
     * @param nqtTestResultInfo NqtTestResult (Name/Bullets/main) of the test.
     */
    void onTestResultsAvailable(String uuid, NqtTestResultsInfo nqtTestResultInfo);

    /**
     * Callback when a test finishes.
     *
     * @param testIndex index of test, {@link NqtTest#getIndex()}
     * @param result Result of test.
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    void onFinishTest(int testIndex, NqtTest.TestResult result, String uuid);

    /**
     * Callback when a test starts
     *
     * @param testIndex index of test, e.g. index of current test is {@link NqtTest#getIndex()}
     * @param uuid Uniquely identifies the test for which the notification is received.
     */
    void onStartTest(int testIndex, String uuid);

    /**
     * Callback when tests complete.
     *
     * @param uuid Uniquely identifies the test for which the notification is received.
     * @param reason Completion reason string.
     */
    void onTestsCompleted(String uuid, String reason);

    /**
     * Callback on an incoming GSM call.
     */
    void onIncomingGsmCall();

}
