package com.solvidor.timetocall.apps_center.ml;

import java.util.List;

/**
 * The postsell report: the apps recommended for the account.
 */
public class MLRecommendations {
    List<MLAppNetResponse> recommendations;

    public List<MLAppNetResponse> getRecommendations() {
        return recommendations;
    }
}
