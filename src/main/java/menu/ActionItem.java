package menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One option of a long-click or choice menu: its icon, its title and the id the chosen option is
 * reported with.
 */
public class ActionItem {

    @DrawableRes
    public final int iconRes;
    @StringRes
    public final int titleRes;
    public final int id;

    public ActionItem(@DrawableRes int iconRes, @StringRes int titleRes, int id) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.id = id;
    }
}
