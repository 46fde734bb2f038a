/*
 * Holds the three views of the invite-contacts layout as final fields, set once by the constructor
 * from the views a subclass found, so callers reach them without findViewById.
 */
package app.databinding2;

import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.solvidor.timetocall.messaging.groups.FlowLayout;

/**
 * Binding of activity_invite_team_member_select_contacts: the search field, the tags of the chosen
 * contacts and the scroll view around them.
 */
public abstract class InviteTeamMemberBindingBase extends ViewDataBinding {

    public final @NonNull
    EditText editText;
    public final @NonNull
    FlowLayout flowLayout;
    public final @NonNull
    ScrollView scrollView;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable fields it tracks;
     * InviteTeamMemberBinding passes 0, as its layout observes nothing.
     */
    protected InviteTeamMemberBindingBase(Object bindingComponent, View root, int localFieldCount
            , EditText editText
            , FlowLayout flowLayout
            , ScrollView scrollView) {
        super(bindingComponent, root, localFieldCount);
        this.editText = editText;
        this.flowLayout = flowLayout;
        this.scrollView = scrollView;
    }
}
