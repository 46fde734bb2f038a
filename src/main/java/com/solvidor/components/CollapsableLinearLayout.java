/*
 * Vertical container that animates its own height between zero and its measured content height.
 * collapse and expand measure the full content height into initial_size, then run one reused
 * CollapseAnimation that rewrites the layout height on each frame and notifies the listener when
 * it finishes. collapsed tracks the target state so repeated calls in the same direction are
 * ignored, and onMeasure and onSizeChanged keep initial_size current while no animation runs.
 */
package com.solvidor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CollapsableLinearLayout extends LinearLayout
{
	public interface OnExpandStateChangedListener
	{
		void OnExpandStateChanged ( View v, int initialHeight, boolean expanding );
	}
	
	/**
	 * Reused for both directions; the outer expanding flag, set just before startAnimation,
	 * selects which way it runs.
	 */
	private class CollapseAnimation extends Animation
	{
		@Override
		protected void applyTransformation ( float interpolatedTime, Transformation t )
		{
			// Forced visible on every frame so an expand can show a view that an instant collapse
			// left GONE.
			CollapsableLinearLayout.this.setVisibility ( VISIBLE );

			// Linear in interpolatedTime: with initial_size 300 at time 0.25, expanding gives 75
			// and collapsing gives 225.
			int newHeight =
					( int ) ( expanding ?
					initial_size * interpolatedTime :
					initial_size * (1.0f - interpolatedTime) );

			ViewGroup.LayoutParams layoutParams = CollapsableLinearLayout.this.getLayoutParams();
			layoutParams.height = newHeight;
			
			CollapsableLinearLayout.this.requestLayout ();

			// On the last frame an expanded view goes back to WRAP_CONTENT so later content
			// changes are not clipped to the measured height; a collapsed view stays at height 0.
			if ( interpolatedTime >= 1.0f )
			{
				if ( expanding )
				{
					ViewGroup.LayoutParams tmpLayoutParams = CollapsableLinearLayout.this.getLayoutParams();
					tmpLayoutParams.height = LayoutParams.WRAP_CONTENT;
				}

				if ( listener != null )
					listener.OnExpandStateChanged ( CollapsableLinearLayout.this, getInitialSize(), expanding );
			}
		}

		@Override
		public void initialize ( int width, int height, int parentWidth, int parentHeight )
		{
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Reports a bounds change so the framework treats the animation as affecting layout.
		 */
		@Override
		public boolean willChangeBounds ()
		{
			return true;
		}
	}

	private OnExpandStateChangedListener	listener = null;
	private CollapseAnimation				animation = new CollapseAnimation();
	private boolean							expanding = false;
	/**
	 * -1 marks that no height has been measured yet; onMeasure fills it from the first nonzero
	 * measurement.
	 */
	private int 							initial_size = -1;
	/**
	 * Starts true, so the first expand call always runs and a collapse with nonzero duration does
	 * nothing until then.
	 */
	private boolean 						collapsed = true;

	public CollapsableLinearLayout ( Context context, AttributeSet attrs )
	{
		super ( context, attrs );
	}

	public void collapse ( int duration )
	{
		animation.reset();

		// Measures at the parent's exact width with unspecified height to get the full content
		// height; the parent must be a View for this cast.
		int widthSpec = MeasureSpec.makeMeasureSpec ( ((View)getParent ()).getWidth (), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec ( 0, MeasureSpec.UNSPECIFIED);

		measureChildren ( widthSpec, heightSpec );
		measure ( widthSpec, heightSpec );
		initial_size = getMeasuredHeight();
		
		// A zero duration hides the view at once and applies even when already collapsed.
		if ( duration == 0 )
		{
			collapsed = true;
			animation.setDuration ( duration );
			expanding = false;
			startAnimation ( animation );
			setVisibility ( GONE );
		}
		else if ( !collapsed )
		{
			collapsed = true;
			
			// With zero content height the state still becomes collapsed but no animation runs, so
			// the listener is not called.
			if ( initial_size > 0 )
			{
				animation.setDuration ( duration );
				expanding = false;
				startAnimation ( animation );
			}
		}
	}
	
	public void expand ( int duration )
	{
		if ( collapsed )
		{
			collapsed = false;
			int widthSpec = MeasureSpec.makeMeasureSpec ( ((View)getParent ()).getWidth (), MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec ( 0, MeasureSpec.UNSPECIFIED);

			measureChildren ( widthSpec, heightSpec );
			measure ( widthSpec, heightSpec );
			initial_size = getMeasuredHeight();

			animation.reset();
			// A zero measured height marks the view expanded without animating or changing its
			// visibility.
			if ( initial_size > 0 )
			{
				animation.setDuration ( duration );
				expanding = true;
				startAnimation ( animation );
			}
		}
	}
	
	public boolean isCollapsed ()
	{
		return collapsed;
	}

	public int getInitialSize ()
	{
		return initial_size;
	}

	@Override
	protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
		
		if ( initial_size == -1 && getMeasuredHeight () != 0 )
			initial_size = getMeasuredHeight();
	}

	@Override
	protected void onSizeChanged ( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged ( w, h, oldw, oldh );
		
		// Updates initial_size only while no animation is running, so the intermediate heights set
		// by frames never overwrite the full height.
		if ( ( !animation.hasStarted () || animation.hasEnded() ) &&
				initial_size != h && h > 0 )
			initial_size = h;
	}
	
	public void setOnExpandStateChangedListener ( OnExpandStateChangedListener listener )
	{
		this.listener = listener;
	}
}
