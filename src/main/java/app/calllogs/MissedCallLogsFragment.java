/*
 * Call-log tab limited to missed calls, built like the all-calls tab: it returns the missed-call
 * icon and texts, and a cursor of grouped missed recents that is searched when the arguments carry
 * a term.
 */
package app.calllogs;

import android.os.Bundle;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.fragments.data.calls.BaseCallLogsFragment;
import com.solvidor.timetocall.navigation.fragments.tablayout.CallsFragment;

import app.calllog.GroupedRecentCallCursor;
import app.calllog.RecentCallsManager;
import app.util.StringUtils;

import java.util.List;

public class MissedCallLogsFragment extends BaseCallLogsFragment
{
	public static MissedCallLogsFragment newInstance()
	{
		return new MissedCallLogsFragment();
	}


	@Override
	protected int getEmptyIconRes()
	{
		StringUtils.isEmpty( searchTerm );
		return R.drawable.img_empty_missed_calls;
	}


	@Override
	protected CallsFragment.CallsTab getTabInfo()
	{
		return CallsFragment.CallsTab.MISSED;
	}


	@Override
	protected GroupedRecentCallCursor createCursor( Bundle arguments )
	{
		String searchTerm = arguments.getString( "search_term_key" );
		List< String > contactNumbers;
		GroupedRecentCallCursor groupedMissedCallsCursor;

		// An empty term gives the unfiltered grouped missed recents; otherwise the term is mapped
		// to contact numbers, and both go to searchGroupedMissedRecents.
		if ( StringUtils.isEmpty( searchTerm ) )
		{
			return RecentCallsManager.getInstance().getMissedGroupedRecents();
		}
		else
		{
			contactNumbers = helper.findContactNumbers( searchTerm );
			groupedMissedCallsCursor = RecentCallsManager.getInstance().searchGroupedMissedRecents( contactNumbers, searchTerm );

			return groupedMissedCallsCursor;
		}
	}


	/**
	 * Returns text for empty call logs screen message text
	 */
	@Override
	protected String getSearchHint()
	{
		// Picks the no-missed-calls text when searchTerm is empty and the no-results text when a
		// search found nothing.
		return getString( StringUtils.isEmpty( searchTerm ) ? R.string.call_cell_no_missed_calls : R.string.call_search_no_results );
	}


	@Override
	protected String getScreenTag()
	{
		return "missed_calls_ph_tag";
	}
}
