/*
 * Holds a page name and id in public fields and gives them value semantics. equals compares the id
 * and then the name, and hashCode hashes the same two fields, so equal pages land in the same hash
 * bucket.
 */
package com.solvidor.vbs.account.network.login;

import java.util.Objects;

public class FacebookPage {
    public String facebookPageName;
    public String facebookPageId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            FacebookPage that = (FacebookPage) o;
            // Objects.equals treats two nulls as equal, so two pages with both fields null are
            // equal.
            if (!Objects.equals(facebookPageId, that.facebookPageId)) {
                return false;
            } else {
                return Objects.equals(facebookPageName, that.facebookPageName);
            }
        }
    }

    public String getFacebookPageId() {
        return this.facebookPageId;
    }

    public String getFacebookPageName() {
        return this.facebookPageName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(facebookPageId, facebookPageName);
    }

    @Override
    public String toString() {
        return "FacebookPage{" +
                "facebookPageId='" + facebookPageId + '\'' +
                ", facebookPageName='" + facebookPageName + '\'' +
                '}';
    }
}
