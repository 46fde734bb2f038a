/*
 * Reject-with-message listener that takes the far-end caller ID from the CallsManager active call
 * and reports strategy 0 to the base class.
 */
package app.callreject2;

import com.solvidor.calls.CallsManager;

import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;

public class IncomingCallRejectClickListener extends RejectWithMessageClickListener
{
	@Override
	protected String getFarEndCallerId()
	{
		Logger2 logger2 = LoggerProvider.getLogger();
		logger2.logDebugMessage( LogCategory.ACTIVITIES, "IncomingCallRejectWithMessageClickListener:getFarEndCallerId() invoked." );

		CallsManager callsManager = CallsManager.getInstance();
		// Reads the active call, not the waiting call, and only its first participant.
		String farEnd = callsManager.getActiveCall().getParticipants().get( 0 ).getFarEndCallerID();
		
		LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "IncomingCallRejectWithMessageClickListener:getFarEndCallerId() Far end caller ID: " + farEnd );

		return farEnd;
	}


	@Override
	protected int getStrategy()
	{
		// Strategy 0 is passed to RejectWithMessageFragment and gives the dialog tag
		// "rejectWithMessageDialog::0".
		return 0;
	}
}
