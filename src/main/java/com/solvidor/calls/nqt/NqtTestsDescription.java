/*
 * Holds one test description that Gson fills in NqtSession.loadTestsInfo by matching JSON keys to
 * these field names. Numbers arrive as strings and are parsed on each get.
 */
package com.solvidor.calls.nqt;

/**
 * Description of an NQT test, deserialized from JSON.
 */
public class NqtTestsDescription {
    private String EstimatedLength;

    private String Index;

    private String Name;

    private String ReadableName;

    private Boolean visible;

    public int getEstimatedLength() {
        // A missing length gives 0 and a missing index gives -1, which loadTestsInfo then uses as
        // the test's key. Integer.valueOf throws NumberFormatException on a non-numeric string.
        return EstimatedLength != null ? Integer.valueOf(EstimatedLength) : 0;
    }

    public int getIndex() {
        return Index != null ? Integer.valueOf(Index) : -1;
    }

    public String getName() {
        return Name;
    }

    public String getReadableName() {
        return ReadableName;
    }

    public boolean getVisible() {
        return visible != null && visible;
    }

    public void setEstimatedLength(String estimatedLength) {
        EstimatedLength = estimatedLength;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setReadableName(String readableName) {
        ReadableName = readableName;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
