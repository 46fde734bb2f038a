package com.solvidor.timetocall.apps_center.ml;

/**
 * One app of an ML report (presell populars, postsell related), named by its App Center app id.
 */
public class MLAppNetResponse {
    String name;

    public String getName() {
        return name;
    }
}
