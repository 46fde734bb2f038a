/*
 * A mutable pair of page name and id, mapped to JSON keys, with value equality over both fields.
 * The no-argument constructor and setters allow an instance to be filled after creation.
 * TelneLixData holds these in an array, and its deep equality and hash code call through to this
 * class's equals and hashCode.
 */
package com.solvidor.messaging.network.bi;

import serialization.JsonName;

public class FacebookPage {

    @JsonName("page_name")
    private String pageName;

    @JsonName("id")
    private String id;

    public FacebookPage() {
    }

    public FacebookPage(String pageName, String id) {
        this.pageName = pageName;
        this.id = id;
    }

    /**
     * A subclass can override this to refuse equality with plain FacebookPage objects, which keeps
     * equals symmetric across the hierarchy.
     */
    protected boolean canEqual(Object other) {
        return other instanceof FacebookPage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FacebookPage)) return false;
        final FacebookPage other = (FacebookPage) o;
        // The check is made from the other object's side, so a subclass that narrows canEqual
        // makes the comparison false in both directions.
        if (!other.canEqual(this)) return false;
        final Object this$pageName = this.getPageName();
        final Object other$pageName = other.getPageName();
        if (this$pageName == null ? other$pageName != null : !this$pageName.equals(other$pageName))
            return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        return true;
    }

    public String getId() {
        return this.id;
    }

    public String getPageName() {
        return this.pageName;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $pageName = this.getPageName();
        // Uses the same scheme as TelneLixData: each field is folded in with factor 59, and a
        // null counts as 43.
        result = result * PRIME + ($pageName == null ? 43 : $pageName.hashCode());
        final Object $id = this.getId();
        // With both fields null the result is (1*59+43)*59+43 = 6061, so any two empty pages hash
        // alike, which matches equals treating them as equal.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String toString() {
        return "FacebookPage(pageName=" + this.getPageName() + ", id=" + this.getId() + ")";
    }
}
