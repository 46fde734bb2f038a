/*
 * Gives typed access to seven views of the meeting details screen, kept in final fields that the
 * constructor sets once. The class has no variables and leaves rebinding to its subclass.
 */
package app.databinding2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solvidor.timetocall.ui.AvatarView;

/**
 * Binding of layout/activity_meeting_details.xml (the meeting details screen): its views by id.
 */
public abstract class MeetingDetailsBinding extends ViewDataBinding {
  @NonNull
  public final AvatarView avatarView;
  @NonNull
  public final ProgressBar meetingDetailsProgressBar;
  @NonNull
  public final Group meetingDetailsProgressBarGroup;
  @NonNull
  public final TextView meetingName;
  @NonNull
  public final TabLayout tabLayout;
  @NonNull
  public final Toolbar toolbar;
  @NonNull
  public final ViewPager viewPager;

  /**
   * The parameters run in alphabetical order of field name, not in layout order, so a subclass
   * must match views to them by name. MeetingDetailsBindingImpl, for one, passes slot 2 first
   * because that slot holds the avatar.
   */
  protected MeetingDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatarView, ProgressBar meetingDetailsProgressBar, Group meetingDetailsProgressBarGroup,
      TextView meetingName, TabLayout tabLayout, Toolbar toolbar, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.meetingDetailsProgressBar = meetingDetailsProgressBar;
    this.meetingDetailsProgressBarGroup = meetingDetailsProgressBarGroup;
    this.meetingName = meetingName;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }
}
