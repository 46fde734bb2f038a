/*
 * Shows three invite cards and sends a team-member invite through the channel the user picks:
 * mail, a contact picker for messages, or the system share chooser. Mail reads an HTML template
 * from a raw resource, reduces it to plain text and hands it to MailAppLauncher, falling back to
 * the share chooser when the launcher reports failure. The message option opens
 * InviteTeamMemberSelectContactsActivity only for US accounts; other accounts also get the share
 * chooser. Every analytics event carries the source given to start(), and a RESULT_OK from the
 * picker shows a snackbar and logs "Invite Sent".
 */
package com.solvidor.timetocall.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.snackbar.Snackbar;
import com.vocalocity.Administration.R;
import com.solvidor.api.account.IAccountData;

import app.analytics2.AnalyticsTracker;
import app.databinding2.TripleCardBase;
import app.launch.MailAppLauncher;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import account.AccountManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InviteTeamMemberActivity extends AppCompatActivity
{
	/**
	 * Reads the whole template in one go, sizing the buffer from available(), and decodes the
	 * bytes with the platform default charset.
	 */
	private String readEmailHtml() throws IOException
	{
		String result = null;

		DataInputStream inputStream = new DataInputStream(getResources().openRawResource(R.raw.invite_team_member_email_html));
		byte[] bytes = new byte[inputStream.available()];
		inputStream.readFully(bytes);
		result = new String(bytes);

		return result;
	}
	private void onShareViaMailClicked(View view)
	{
		shareViaMail();
	}
	private void onShareViaOtherAppClicked(View view)
	{
		shareViaOtherApps();
	}
	private void onShareViaMessageClicked(View view)
	{
		shareViaMessage();
	}

	private void shareViaMail()
	{
		try
		{
			ArrayList<String> recipient = new ArrayList<>(1);
			recipient.add("");

			String bodyWithHTML = readEmailHtml();

			// Html.fromHtml parses the markup into styled text; the toString() call below drops
			// the styling, so the mail body is plain text.
			CharSequence body = Html.fromHtml(bodyWithHTML);

			MailAppLauncher mailLauncher = new MailAppLauncher();
			boolean isSuccess = mailLauncher.executeEmail(this, recipient, getString(R.string.invite_team_member_share_email_subject), body.toString(), null);

			if (isSuccess)
			{
				trackInviteOption("Invite Option selected", "Email");
			}
			else
			{
				// When the mail app could not be launched, the chooser offers the invite through
				// any app that accepts text, and that path logs "Other App" instead of "Email".
				shareViaOtherApps();
			}
		}
		catch (IOException e)
		{
			// A template read failure is only logged; no other channel is opened and no analytics
			// event is sent.
			LoggerProvider.getLogger().logErrorWithException(
				Logger2.LogCategory.GENERAL, "InviteTeamMemberActivity.onShareViaMailClicked()", e);
		}
	}

	private void shareViaMessage()
	{
		// Locale.US.getCountry() yields "US", which is compared case-insensitively with the
		// account's country code; any other code sends the user to the share chooser.
		String phoneNumberCountryCode = Locale.US.getCountry();
		boolean isUS = phoneNumberCountryCode.equalsIgnoreCase(AccountManager.getInstance().getSession().getCountryCode(IAccountData.eLocaleType.NONE_NUMBERS));
		if (isUS)
		{
			Intent intent = new Intent(this, InviteTeamMemberSelectContactsActivity.class);
			// Request code 1 is the value onActivityResult checks to recognise the picker's
			// result.
			startActivityForResult(intent, 1);
			trackInviteOption("Invite Option selected", "Message");
		}
		else
		{
			shareViaOtherApps();
		}
	}

	private void shareViaOtherApps()
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.invite_team_member_share_email_subject));
		i.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.invite_text_body_for_message_using_share));
		startActivity(Intent.createChooser(i, null));
		trackInviteOption("Invite Option selected", "Other App");
	}

	private void trackInviteOption(String name, String channel)
	{
		Map<String, Object> params = new HashMap<>();
		// The source comes from the extra set in start(); it is null if the activity was launched
		// another way.
		params.put("Source", getIntent().getStringExtra("analytics_source"));
		params.put("Channel", channel);
		AnalyticsTracker.getInstance().logEventWithParams(name, params);
	}

	public static void start(@NonNull Activity activity, String source)
	{
		Intent intent = new Intent(activity, InviteTeamMemberActivity.class);
		intent.putExtra("analytics_source", source);
		activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a picker result of RESULT_OK counts as sent; the picker returns that only when it
		// sent at least one in-app message.
		if ((requestCode == 1) && (resultCode == RESULT_OK))
		{
			int duration = 0;
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.activity_invite_sent_snack_bar, duration);
			snackbar.show();

			trackInviteOption("Invite Sent", "Message");
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TripleCardBase binding = DataBindingUtil.setContentView(this, R.layout.activity_invite_team_member);

		// The first card handles mail, the second messages and the third other apps.
		binding.firstCard.setOnClickListener(this::onShareViaMailClicked);
		binding.thirdCard.setOnClickListener(this::onShareViaOtherAppClicked);
		binding.secondCard.setOnClickListener(this::onShareViaMessageClicked);
	}
}
