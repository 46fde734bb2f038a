/*
 * Holds the detail one NQT test reports: name, index, main text and bullet lines.
 * NqtSession.updateFinalTestResults uses the index to find the test it belongs to, and
 * getFinalResults prints the main text.
 */
package com.solvidor.calls.nqt;

import java.util.List;

/**
 * Detailed results of a single NQT test.
 */
public class NqtTestResultsInfo {
    private String testName;

    private int testIndex;

    private String main;

    private List<String> bullets;

    NqtTestResultsInfo(String testName, int testIndex, String main, List<String> bullets) {
        this.testName = testName;
        this.testIndex = testIndex;
        this.main = main;
        this.bullets = bullets;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NqtTestResultsInfo that = (NqtTestResultsInfo) o;

        // All four fields take part; main and bullets may be null, and two nulls count as equal.
        if (testIndex != that.testIndex) return false;
        if (!testName.equals(that.testName)) return false;
        if (main != null ? !main.equals(that.main) : that.main != null)
            return false;
        return bullets != null ? bullets.equals(that.bullets) : that.bullets == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal objects hash alike: each step
        // multiplies by 31 and adds the next field's hash, with a null main or bullets adding 0.
        int result = testName.hashCode();
        result = 31 * result + testIndex;
        result = 31 * result + (main != null ? main.hashCode() : 0);
        result = 31 * result + (bullets != null ? bullets.hashCode() : 0);
        return result;
    }

    public List<String> getBullets() {
        return bullets;
    }

    public String getMain() {
        return main;
    }

    public int getTestIndex() {
        return testIndex;
    }

    public String getTestName() {
        return testName;
    }
}
