/*
 * Supplies the active-meeting pages to a ViewPager. The page count and titles come from
 * MeetingPageType. getItem returns the meeting fragment only at MEETING's position and the
 * participants fragment everywhere else.
 */
package app.meetings.active

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import velverex.VelveRexFragment
import com.solvidor.timetocall.meetings.active.MeetingPageType
import com.solvidor.timetocall.meetings.active.participants.ParticipantsTabFragment

@Suppress("DEPRECATION")
internal class VelveRexPagerAdapter(fm: FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Both fragments are created once per adapter, and the same instances are returned on every
     * getItem call.
     */
    private val meetingFragment = VelveRexFragment()
    private val participantsFragment = ParticipantsTabFragment()

    override fun getCount() = MeetingPageType.values().size

    override fun getItem(position: Int): Fragment {
        return if (position == MeetingPageType.MEETING.position)
            meetingFragment
        else
            participantsFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Indexes the enum by ordinal, so a type's ordinal must equal the position getItem
        // compares against.
        val pageType = MeetingPageType.values()[position]
        return context.getString(pageType.titleResId)
    }
}
