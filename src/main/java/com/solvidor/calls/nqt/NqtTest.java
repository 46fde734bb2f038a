/*
 * Holds one NQT test built from a description: fixed identity fields copied once, plus a state, a
 * result and result details that start as WAITING, NONE and null. Package-private setters update
 * those three mutable fields. equals and hashCode compare every field, mutable ones included.
 */
package com.solvidor.calls.nqt;

//NQT Testing related class
public class NqtTest {

    /**
     * Each test starts in WAITING; setState replaces the value with no order enforced.
     */
    public enum TestState {WAITING, RUNNING, FINISHED}

    /**
     * NONE stands for "no outcome yet" and is the value until setResult is called.
     */
    public enum TestResult { SUCCESS, FAILURE, NONE }

    private final int estimatedLength;
    private final String name;
    private final String readableName;
    private final int index;
    private final boolean visible;

    /**
     * These three fields change after construction, so the hash code of a test changes with them.
     * A test stored in a hash-based collection should not be updated while it is there.
     */
    private TestState state;
    private TestResult result;
    private NqtTestResultsInfo resultsInfo;

    /**
     * Package-private, so tests are created from descriptions inside this package. name and
     * readableName must be non-null, because equals and hashCode call methods on them.
     */
    NqtTest(NqtTestsDescription nqtTestsDescription) {
        estimatedLength = nqtTestsDescription.getEstimatedLength();
        name = nqtTestsDescription.getName();
        readableName = nqtTestsDescription.getReadableName();
        index = nqtTestsDescription.getIndex();
        visible = nqtTestsDescription.getVisible();
        state = TestState.WAITING;
        result = TestResult.NONE;
        resultsInfo = null;
    }

    public int getIndex() {
        return index;
    }

    public int getEstimatedLength() {
        return estimatedLength;
    }

    public String getReadableName() {
        return readableName;
    }

    public TestResult getResult() {
        return result;
    }

    public NqtTestResultsInfo getResultsInfo() {
        return resultsInfo;
    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        // The exact class check makes a subclass instance never equal to an NqtTest.
        if ((obj == null) || (obj.getClass() != NqtTest.class)) {
            return false;
        }

        NqtTest test = (NqtTest) obj;

        if (estimatedLength != test.estimatedLength) {
            return false;
        }

        if (index != test.index) {
            return false;
        }

        if (visible != test.visible) {
            return false;
        }

        if (!name.equals(test.name)) {
            return false;
        }

        if (!readableName.equals(test.readableName)) {
            return false;
        }

        if (state != test.state) {
            return false;
        }

        if (result != test.result) {
            return false;
        }

        // Two tests with null details are equal. Otherwise the details' own equals decides.
        return resultsInfo != null ? resultsInfo.equals(test.resultsInfo) : test.resultsInfo == null;
    }

    public TestState getState() {
        return state;
    }

    public boolean isVisible() {
        return visible;
    }

    void setResult(TestResult result) {
        this.result = result;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over the same fields equals uses, so equal tests get
        // equal hashes.
        int result = estimatedLength;
        result = 31 * result + name.hashCode();
        result = 31 * result + readableName.hashCode();
        result = 31 * result + (index);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + state.hashCode();
        result = 31 * result + this.result.hashCode();
        return 31 * result + (resultsInfo != null ? resultsInfo.hashCode() : 0);
    }

    void setResultsInfo(NqtTestResultsInfo resultsInfo) {
        this.resultsInfo = resultsInfo;
    }

    void setState(TestState state) {
        this.state = state;
    }
}
