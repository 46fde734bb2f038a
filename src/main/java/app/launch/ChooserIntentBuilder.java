/*
 * Builds a system chooser intent that lists every activity able to handle a template intent, minus
 * excluded packages, ordered by label. Matching activities are collected as maps of package, class
 * and label, sorted by label, and each is turned into an explicit clone of the template. The last
 * clone becomes the chooser's target and the rest are added as initial intents. When nothing
 * resolves, or every match is excluded, the template itself is returned unchanged.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * ChooserIntentBuilder is used to list intents and their activity based on
 * some intent template such as Intent.ACTION_VIEW, Intent.ACTION_SEND etc.
 */
class ChooserIntentBuilder {

    /**
     * create chooser of intents
     *
     * @param context context
     * @param intent intent
     * @param excludedPackages package names to be excluded from the chooser device apps list
     * @return chooser
     */
    static Intent createAppChooser(Context context, Intent intent,String[] excludedPackages)
    {
        List<Intent> intents = new ArrayList<>();
        List<HashMap<String, String>> packages = new ArrayList<>();

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list.isEmpty()) {
            return intent;
        } else {
            for (ResolveInfo resolveInfo : list) {
                // Entries without activityInfo are skipped, and exclusion needs an exact
                // package-name match.
                if (resolveInfo.activityInfo != null && !Arrays.asList(excludedPackages).contains(resolveInfo.activityInfo.packageName)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("package_name", resolveInfo.activityInfo.packageName);
                    map.put("class_name", resolveInfo.activityInfo.name);
                    map.put("simple_name", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                    packages.add(map);
                }
            }

            if (packages.isEmpty()) {
                return intent;
            } else {
                // String.compareTo is case-sensitive, so a label such as "Zeta" sorts before
                // "alpha" because uppercase letters have lower code points.
                Collections.sort(packages, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(final HashMap<String, String> map1, final HashMap<String, String> map2) {
                        return map1.get("simple_name").compareTo(map2.get("simple_name"));
                    }
                });

                for (HashMap<String, String> map : packages) {
                    // Cloning keeps the template's action, data and extras, and setting both the
                    // package and the component makes each clone target exactly one activity.
                    Intent clonedIntent = (Intent) intent.clone();
                    clonedIntent.setPackage(map.get("package_name"));
                    clonedIntent.setClassName(map.get("package_name"), map.get("class_name"));
                    intents.add(clonedIntent);
                }

                // With sorted labels A, B and C, C's intent becomes the chooser target and A and B
                // go in EXTRA_INITIAL_INTENTS. The list cannot be empty here because packages was
                // not.
                Intent finalIntent = intents.remove(intents.size() - 1);
                Intent chooserIntent = Intent.createChooser(finalIntent, null);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));

                return chooserIntent;
            }
        }
    }
}
