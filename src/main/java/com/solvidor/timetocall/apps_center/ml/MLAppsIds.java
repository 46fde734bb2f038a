package com.solvidor.timetocall.apps_center.ml;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app ids of an ML report, in report order, for the ML workers.
 */
final class MLAppsIds {
    /** How many apps stand in for an empty report. */
    static final int ML_APPS_COUNT = 3;

    private MLAppsIds() {
    }

    static Set<String> of(MLAppNetResponse[] apps) {
        return of(Arrays.asList(apps));
    }

    static Set<String> of(Collection<MLAppNetResponse> apps) {
        Set<String> ids = new LinkedHashSet<>();
        if (apps != null) {
            for (MLAppNetResponse app : apps) {
                if (app != null && app.getName() != null) {
                    ids.add(app.getName());
                }
            }
        }
        return ids;
    }
}
