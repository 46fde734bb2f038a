/*
 * Header row with a title, toggle icon and optional check mark above a CollapsableLinearLayout
 * holding text. onFinishInflate binds the child views by id and clears the content, so the view
 * must be inflated with those children before any other method is called. setContent decides
 * whether tapping the row toggles the content, and expand and collapse swap the toggle image
 * before delegating to the container. Container finish events are re-sent to the outer listener
 * with this view as the source.
 */
package com.solvidor.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vocalocity.Administration.R;

import java.util.List;

public class CollapsibleLinearLayoutWithTitleAndButton extends LinearLayout implements CollapsableLinearLayout.OnExpandStateChangedListener
{
	private TextView				title;
	private ImageView 				toggleButton;
	private CollapsableLinearLayout contentContainer;
	private TextView				contentText;
	private View					lowerBorder;
	private ImageView				successCheckMark;

	private CollapsableLinearLayout.OnExpandStateChangedListener listener = null;

	/**
	 * Replaces the inner container with this view as the reported source before passing the event
	 * on.
	 */
	@Override
	public void OnExpandStateChanged ( View v, int initialHeight, boolean expanding )
	{
		if ( listener != null )
			listener.OnExpandStateChanged ( this, initialHeight, expanding );
	}

	public CollapsibleLinearLayoutWithTitleAndButton ( Context context, AttributeSet attrs )
	{
		super ( context, attrs );
	}

	public CollapsibleLinearLayoutWithTitleAndButton ( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super ( context, attrs, defStyleAttr );
	}

	public void collapse ( int duration )
	{
		// The image is swapped before delegating; duration is in milliseconds as used by the
		// container's animation.
		toggleButton.setImageResource ( 2131231028 );
		contentContainer.collapse ( duration );
	}

	public void expand ( int duration )
	{
		toggleButton.setImageResource ( 2131231029 );
		contentContainer.expand ( duration );
	}

	public boolean isCollapsed ()
	{
		return contentContainer.isCollapsed ();
	}

	/**
	 * Appends each bullet after a blank line with a ● prefix; e.g. "Hi" with ["a","b"] gives
	 * "Hi\n\n● a\n\n● b".
	 */
	public void setContent ( String message, List<String> bulletPoints  )
	{
		String content = message;
		if ( bulletPoints != null && bulletPoints.size() > 0 )
		{
			for ( String bulletPoint : bulletPoints )
				content += "\n" + "\n" + "\u25CF" + " " + bulletPoint;
		}

		contentText.setText ( content );

		// Content counts as empty only when the message is null or "" and no bullets were added;
		// then the row stops responding to taps.
		if ( TextUtils.isEmpty ( content ) )
		{
			// INVISIBLE keeps the button's space so the title does not shift.
			toggleButton.setVisibility ( View.INVISIBLE );
			setOnClickListener ( null );
			setClickable ( false );
		}
		else
		{
			toggleButton.setVisibility ( View.VISIBLE );
			setClickable ( true );
			setOnClickListener ( new OnClickListener ()
			{
				@Override
				public void onClick ( View v )
				{
					// Each tap toggles based on the container's current state with a fixed 200 ms
					// animation.
					if ( contentContainer.isCollapsed () )
						expand ( 200 );
					else
						collapse ( 200 );
				}
			} );
		}
	}

	@Override
	protected void onFinishInflate ()
	{
		super.onFinishInflate ();

		title = (TextView) findViewById ( R.id.collapsible_layout_title );
		toggleButton = (ImageView) findViewById ( R.id.collapsible_layout_button );
		contentContainer = (CollapsableLinearLayout) findViewById ( R.id.collapsible_layout_content_container );
		contentText = (TextView) findViewById ( R.id.collapsible_layout_content );
		lowerBorder = findViewById ( R.id.collapsible_layout_lower_border );
		successCheckMark = (ImageView) findViewById ( R.id.collapsible_layout_success_check_mark );

		// Starts with no content, so the row is not clickable until setContent supplies text.
		setContent ( "", null );
	}

	public void setLowerBorderVisibility ( boolean visible )
	{
		lowerBorder.setVisibility ( visible ? View.VISIBLE : View.INVISIBLE );
	}

	public void setOnExpandStateChangedListener ( CollapsableLinearLayout.OnExpandStateChangedListener listener )
	{
		this.listener = listener;
		// The container only calls back while an outer listener exists, and then calls this view
		// so the event can be re-sourced.
		contentContainer.setOnExpandStateChangedListener ( listener == null ? null : this );
	}

	public void setSuccessCheckMarkVisibility ( boolean visible )
	{
		// Unlike the lower border, which becomes INVISIBLE, the check mark becomes GONE and frees
		// its space.
		successCheckMark.setVisibility ( visible ? View.VISIBLE : View.GONE );
	}

	public void setTitle ( String titleText )
	{
		title.setText ( titleText );
	}
}
