/*
 * Fixed catalogue of server environments, each with a name, dashboard URL, API URL and guest API
 * URL, plus a parallel list of display labels. The constructor fills both lists in the same order,
 * so a label's index is also its environment's index. Each lookup scans the labels for an exact
 * match and returns that environment's URL, or null when none matches. Labels come from name and
 * API URL, so entries sharing both produce the same label and only the first of them can be found.
 */
package app.environment;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentList {


    private List<String> displayNames = new ArrayList<String>();

    private List<Environment2> environments = new ArrayList<Environment2>();

    public EnvironmentList() {

        environments.add(new Environment2("",
                "https://dashboard.service.example/",
                "https://api.service.example/",
                "https://guest-api.service.example/"));


        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("", "", "",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));

        environments.add(new Environment2("","","",
                "https://guest-api.qa7.test-env.example/"));


        // Labels are built after every environment is added, keeping displayNames index i paired
        // with environments index i. Each test entry has an empty name and API URL, so its label
        // is ": " and a lookup of ": " returns the entry at index 1.
        displayNames = new ArrayList<>(environments.size());
        for (Environment2 environment : environments) {
            displayNames.add(describe(environment));
        }
    }

    /**
     * Label is the name, a colon, a space and the API URL; an empty name and URL give ": ".
     */
    private String describe(Environment2 environment) {
        return environment.name + ": " + environment.apiUrl;
    }

    /**
     * Linear scan where the first match wins; a null or unknown name matches nothing and returns
     * null.
     */
    public String getGuestApiUrl(String environmentName) {
        for(int i =0; i < displayNames.size(); i++) {
            if (displayNames.get(i).equals(environmentName)) {
                return environments.get(i).guestApiUrl;
            }
        }
        return null;
    }


    /**
     * Returns the internal list itself, so changes made by a caller also change what the lookups
     * match against.
     */
    public List<String> getDisplayNames() {
        return displayNames;
    }

    /**
     * Checks by displayName name to get apiUrl.
     *
     * @param environmentName name to check
     * @return apiUrl if it there
     */
    public String getApiUrl(String environmentName) {
        for (int i = 0; i < displayNames.size(); i++) {
            if (displayNames.get(i).equals(environmentName)) {
                return environments.get(i).apiUrl;
            }
        }
        return null;
    }

    public String getDashboardUrl(String environmentName) {
        for (int i = 0; i < displayNames.size(); i++) {
            if (displayNames.get(i).equals(environmentName)) {
                return environments.get(i).dashboardUrl;
            }
        }
        return null;
    }

    /**
     * Ignores baseName and always returns the same constant name.
     */
    public static String getDefaultEnvironmentName(String baseName) {
        return "production_env_name";
    }

    private class Environment2 {
        String name;
        String apiUrl;
        String dashboardUrl;
        String guestApiUrl;

        /**
         * Parameter order is name, dashboard, API, guest, which differs from the field order; the
         * calls above rely on that order.
         */
        public Environment2(String name, String dashboardUrl, String apiUrl,String guestApiUrl) {
            this.name = name;
            this.dashboardUrl = dashboardUrl;
            this.apiUrl = apiUrl;
            this.guestApiUrl = guestApiUrl;
        }

    }
    
}
