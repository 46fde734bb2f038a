/*
 * Call-log tab that lists all grouped recent calls, narrowed by an optional search term. The base
 * fragment asks it for the empty-state icon, the tab identity, a cursor built from the fragment
 * arguments, the empty-state text and a screen tag; each override here supplies only that value.
 */
package app.calllogs;

import android.os.Bundle;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.navigation.fragments.data.calls.BaseCallLogsFragment;
import com.solvidor.timetocall.navigation.fragments.tablayout.CallsFragment;

import app.calllog.GroupedRecentCallCursor;
import app.calllog.RecentCallsManager;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.util.List;

public class AllCallLogsFragment extends BaseCallLogsFragment
{
	public static AllCallLogsFragment newInstance()
	{
		return new AllCallLogsFragment();
	}


	@Override
	protected int getEmptyIconRes()
	{
		LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "AllCallLogsFragment:getDrawableResForEmptyState() invoked." );
		return R.drawable.img_empty_calls;
	}


	@Override
	protected CallsFragment.CallsTab getTabInfo()
	{
		return CallsFragment.CallsTab.ALL;
	}


	@Override
	protected GroupedRecentCallCursor createCursor( Bundle arguments )
	{
		// The term is read from the arguments bundle under "search_term_key", which is separate
		// from the searchTerm field that getSearchHint checks.
		String searchTerm = arguments.getString( "search_term_key" );
		GroupedRecentCallCursor groupedRecentCallCursor;

		if ( StringUtils.isEmpty( searchTerm ) )
		{
			return RecentCallsManager.getInstance().getGroupedRecents();
		}
		else
		{
			// A non-empty term is first turned into contact numbers by the helper, and both the
			// numbers and the raw term go to RecentCallsManager to narrow the grouped recents.
			List< String > contactNumbers = helper.findContactNumbers( searchTerm );

			LoggerProvider.getLogger().logDebugMessage( LogCategory.CALLS, "AllCallLogsFragment:getRecentGroupCursor() contactNumbers: " + contactNumbers );

			groupedRecentCallCursor = RecentCallsManager.getInstance().getGroupedRecentsByContactNumbers( contactNumbers, searchTerm );
		}

		return groupedRecentCallCursor;
	}
	/**
	 * Returns text for empty call logs screen message text
	 */
	@Override
	protected String getSearchHint()
	{
		LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "AllCallLogsFragment:getTextForEmptyState() invoked." );
		// With no search term the generic no-calls text is used; otherwise the no-results text,
		// because the list is then empty only because of the search.
		return getString( StringUtils.isEmpty( searchTerm ) ? R.string.call_cell_no_calls : R.string.call_search_no_results );
	}


	@Override
	protected String getScreenTag()
	{
		return "all_calls_ph_tag";
	}
}
