/*
 * Gives typed access to the four views of the tab layout. They are held in final fields that the
 * constructor sets once from views a subclass found, and the class declares no variables of its
 * own.
 */
package app.databinding2;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding of layout/tab_layout_fragment.xml: the tabs of a main-screen page over their pager, and
 * the invite-team banner that the contacts page shows.
 */
public abstract class MainTabsBinding extends ViewDataBinding {
    @NonNull
    public final View inviteTeamMember;
    @NonNull
    public final ImageButton inviteTeamMemberCloseButton;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;

    /**
     * The views arrive in the order the parameters list them. MainTabsBindingImpl passes 0 as
     * localFieldCount, so ViewDataBinding tracks no observable fields.
     */
    protected MainTabsBinding(Object bindingComponent, View root, int localFieldCount,
            View inviteTeamMember, ImageButton inviteTeamMemberCloseButton, TabLayout tabLayout, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.inviteTeamMember = inviteTeamMember;
        this.inviteTeamMemberCloseButton = inviteTeamMemberCloseButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
