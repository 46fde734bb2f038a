/*
 * Opens a reject-with-message dialog for a call, with subclasses choosing which call supplies the
 * far-end caller ID and which strategy number is passed on. On click it resolves the far-end ID,
 * looks the number up as a contact and branches: a company contact gets an on-net dialog that
 * sends from the session extension to the contact's matching number, and anyone else gets an
 * off-net dialog that sends from the default number or the first DID. An empty caller ID, or an
 * account with no DIDs on the off-net path, shows an error dialog instead.
 */
package app.callreject2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.ui.GeneralInfoDialogFragment;

import java.util.List;

import account.AccountManager;
import app.chat.ContactsUtils;
import app.logging.Logger2;
import app.logging.Logger2.LogCategory;
import app.logging.LoggerProvider;
import app.reject.RejectWithMessageFragment;
import contacts2.Contact;
import contacts2.ContactData;
import factories.ContextFactory;
import lookup.ContactLookup;

public abstract class RejectWithMessageClickListener implements View.OnClickListener
{
	private boolean hasOffnetNumbers()
	{
		AccountManager accountManager = AccountManager.getInstance();
		List<?> offnetNumbers = accountManager.getSession().getDidList();

		// True when the session's DID list has at least one entry; the off-net branch needs one to
		// send from.
		return !offnetNumbers.isEmpty();
	}


	private void handleOffnetCall( Activity activity, String cellNumber )
	{
		Logger2 logger2 = LoggerProvider.getLogger();
		logger2.logDebugMessage( LogCategory.ACTIVITIES, "RejectWithMessageClickListener:handleOffnetCall()" );

		if ( !hasOffnetNumbers() )
		{
			showErrorDialog( activity );
		}
		else
		{
			handleOffnetMessage( activity, cellNumber );
		}
	}


	private void handleOffnetMessage( Activity activity, String cellNumber )
	{
		Logger2 logger2 = LoggerProvider.getLogger();
		logger2.logMessage( "RejectWithMessageClickListener:handleOffnetMessage() " );

		ContextFactory factory = new ContextFactory();
		Context appContext = activity.getApplicationContext();
		// The default number is read through ContextFactory using the application context.
		String phoneNumber = factory.readWithContext( appContext ).getDefaultNumber();

		// Falls back to the first offnet number of the account
		if ( TextUtils.isEmpty( phoneNumber ) )
		{
			AccountManager accountManager = AccountManager.getInstance();
			// get(0) cannot hit an empty list here, because handleOffnetCall is the only caller
			// and it checks hasOffnetNumbers first.
			phoneNumber = accountManager.getSession().getDidList().get( 0 );
		}

		boolean isOnnet = false;

		showDialog( activity, phoneNumber, cellNumber, isOnnet, getStrategy() );
	}


	protected abstract String getFarEndCallerId();


	protected abstract int getStrategy();


	private boolean isOnnetContact( Contact contact )
	{
		return ContactsUtils.isCompanyContact( contact );
	}


	private void showDialog( Activity activity, String phoneNumber, String farEnd, boolean isOnnet, int strategy )
	{
		LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "RejectWithMessageClickListener:showDialog() My num: " + phoneNumber + ", isOnnet: " + isOnnet + ", Strategy: " + strategy );

		DialogFragment dialog = RejectWithMessageFragment.newInstance( phoneNumber, farEnd, isOnnet, strategy );
		String tag = "rejectWithMessageDialog::" + strategy;
		dialog.show( activity.getFragmentManager(), tag );
	}


	private void showErrorDialog( Activity activity )
	{
		Resources resources = activity.getResources();
		DialogFragment dialog = GeneralInfoDialogFragment.newInstanceWithButton( true, resources.getString( R.string.reject_with_message_error_title ), resources.getString( R.string.reject_with_message_error ), resources.getString( android.R.string.ok ) );
		dialog.show( activity.getFragmentManager(), "rejectWithMessageErrorDialog" );
	}


	@Override
	public void onClick( View view )
	{
		Logger2 logger2 = LoggerProvider.getLogger();
		logger2.logDebugMessage( LogCategory.ACTIVITIES, "RejectWithMessageClickListener:onClick() View: " + view );

		// The view's context is cast to Activity, so the listener must be attached to a view whose
		// context is an Activity.
		Activity activity = (Activity)view.getContext();

		if ( activity != null && !activity.isFinishing() )
		{
			final String farEnd = getFarEndCallerId();
			Contact contact = ContactLookup.getInstance().findByNumber( farEnd );
			// An empty caller ID leaves no number to reply to, so only the error dialog is shown.
			if ( TextUtils.isEmpty( farEnd ) )
			{
				showErrorDialog( activity );
				return;
			}
			
			LoggerProvider.getLogger().logDebugMessage( LogCategory.ACTIVITIES, "RejectWithMessageClickListener:onClick() Contact: " + contact );
			
			
			if ( isOnnetContact( contact ) )
			{
				// For a company contact the reply target is the contact's own stored value for the
				// number that matched farEnd, and the sender is the session extension.
				ContactData data = contact.findData( ContactData.DataType.Number, farEnd );
				String cell = data.getData();
				AccountManager accountManager = AccountManager.getInstance();
				String phoneNumber = accountManager.getSession().getExtension();
				boolean isOnnet = true;

				showDialog( activity, phoneNumber, cell, isOnnet, getStrategy() );
			}
			else
			{
			
				handleOffnetCall( activity, farEnd );
			}
		}
	}
}
