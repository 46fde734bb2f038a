/*
 * Shows the detail page for one app center app, found by the id passed in through start().
 * onCreate inflates the binding and then calls bindData(), which fills the media carousel, the
 * HTML description with its read-more toggle, and the action buttons. bindData() also starts a
 * background load of related apps. That load's result reaches the main thread only after
 * bindData() has returned, by which time setupAlsoLikeList() has created the adapter it updates. A
 * scroll listener shows a floating copy of the action button whenever the main one is scrolled off
 * screen.
 */
package com.solvidor.timetocall.apps_center.card;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.apps_center.ValnoRiaAnalyticsHelper;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterActionHandler.AppOperation;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterApplicationData;
import com.solvidor.timetocall.apps_center.app_center_manager.AppCenterManager;
import com.solvidor.timetocall.messaging.attachments.PictureViewActivity;
import com.solvidor.timetocall.ui.ItemSpacingDecoration;

import app.chat.ActivityUtils;
import app.databinding2.ValnoRiaCardBase;
import app.databinding2.ValnoRiaCardImageBindingBase;
import app.logging.LoggerProvider;
import app.logging.Logger2;
import apps.center.tab.AppCardListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ValnoRiaCardViewActivity extends AppCompatActivity implements AppCardListener
{
	private ValnoRiaCardBase binding;
	/**
	 * Set by bindAppStatus() and read in onDestroy() for the closing analytics event.
	 */
	private AppCenterApplicationData appData;
	private String analyticsSource;
	private ValnoRiaAlsoLikeAdapter adapter;

	private static final String EXTRA_APP_ID = "EXTRA_APP_ID";
	private static final String EXTRA_ANALYTICS_SOURCE = "EXTRA_ANALYTICS_SOURCE";

	/**
	 * Loads related apps off the main thread and passes them to the also-like adapter on the main
	 * thread. The activity is held weakly, so a destroyed, collected activity just drops the
	 * result.
	 */
	private static class LoadAlsoLikeTask extends AsyncTask<Void, Void, List<AppCenterApplicationData>>
	{
		private String appId;
		private WeakReference<ValnoRiaCardViewActivity> activityRef;

		LoadAlsoLikeTask(String appId, ValnoRiaCardViewActivity activity)
		{
			this.appId = appId;
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected List<AppCenterApplicationData> doInBackground(Void... voids)
		{
			return AppCenterManager.getInstance().getAlsoLikeApps(appId);
		}

		@Override
		protected void onPostExecute(List<AppCenterApplicationData> appCenterApplicationData)
		{
			if(activityRef.get() != null)
			{
				activityRef.get().adapter.updateList(appCenterApplicationData);
			}
		}
	}

	/**
	 * Carousel with one page per photo URL. The first videoUrls.size() photos act as thumbnails
	 * for the video at the same index, and the remaining photos are plain pictures.
	 */
	private static class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder>
	{
		private final AppCenterApplicationData appData;
		private String analyticsSource;

		MediaAdapter(@NonNull AppCenterApplicationData appData, @NonNull String analyticsSource)
		{
			this.appData = appData;
			this.analyticsSource = analyticsSource;
		}

		@NonNull
		@Override
		public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			ValnoRiaCardImageBindingBase binding =
					DataBindingUtil.inflate(
							LayoutInflater.from(parent.getContext()),
							R.layout.apps_center_card_view_activity_image_layout,
							parent,
							false);

			return new MediaViewHolder(binding, appData, analyticsSource);
		}

		@Override
		public void onBindViewHolder(@NonNull MediaViewHolder holder, int position)
		{
			// Example: with 2 video URLs and 5 photo URLs, positions 0 and 1 get a video URL and
			// positions 2 to 4 get null. The item count follows photos, so a video with no
			// matching photo is never shown.
			String videoUrl =
					position < appData.getVideoUrls().size()
							? appData.getVideoUrls().get(position)
							: null;

			MediaViewHolder.showMediaFor(holder, appData.getPhotoUrls().get(position), videoUrl);

		}

		@Override
		public int getItemCount()
		{
			return appData.getPhotoUrls().size();
		}

		static class MediaViewHolder extends RecyclerView.ViewHolder
		{
			private final ValnoRiaCardImageBindingBase binding;
			private final AppCenterApplicationData appData;
			private String analyticsSource;

			private MediaViewHolder(@NonNull ValnoRiaCardImageBindingBase binding, @NonNull AppCenterApplicationData appData, @NonNull String analyticsSource)
			{
				super(binding.getRoot());
				this.binding = binding;
				this.appData = appData;
				this.analyticsSource = analyticsSource;
			}

			/**
			 * A new spinning drawable is made for each load and used as Glide's placeholder until
			 * the image arrives.
			 */
			private Drawable createProgressDrawable(@NonNull Context forContext)
			{
				CircularProgressDrawable drawable = new CircularProgressDrawable(forContext);
				drawable.setStyle(CircularProgressDrawable.LARGE);
				drawable.start();
				return drawable;
			}


			private void openVideo(String videoUrl, Context context, View view)
			{
				Uri videoUri = Uri.parse(videoUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
				intent.setDataAndType(videoUri, "video/*");
				try
				{
					context.startActivity(intent);
					ValnoRiaAnalyticsHelper.reportAppDetails(appData, this.analyticsSource, "Expand Media");
				}
				catch (ActivityNotFoundException e)
				{
					LoggerProvider.getLogger().logErrorWithException(Logger2.LogCategory.ACTIVITIES, e.getMessage(), e);
				}

			}

			/**
			 * Gathers only the photos from index videoUrls.size() onward, the ones not paired with
			 * a video. It then opens the picture viewer on those with the tapped photo selected;
			 * with 2 videos and 5 photos that is indices 2, 3 and 4.
			 */
			private void openGallery(Context context, String photoUrl, View view)
			{
				ArrayList<Uri> videoUris = new ArrayList<>();

				for (int i = appData.getVideoUrls().size(); i < appData.getPhotoUrls().size(); i++)
				{
					videoUris.add(Uri.parse(appData.getPhotoUrls().get(i)));
				}

				PictureViewActivity.startForUris(ActivityUtils.findAppCompatActivity(context), videoUris, Uri.parse(photoUrl), false, null, null, 0);

				ValnoRiaAnalyticsHelper.reportAppDetails(appData, this.analyticsSource, "Expand Media");
			}


			private void showMedia(@NonNull String photoUrl, String videoUrl)
			{

				Context context = binding.getRoot().getContext();

				Glide.with(context)
						.load(photoUrl)
						.placeholder(createProgressDrawable(context))
						.into(binding.imageView);

				// The click target is reset on every bind, so a recycled holder never keeps the
				// previous page's video or photo.
				if(videoUrl != null)
				{
					binding.getRoot().setOnClickListener(view -> openVideo(videoUrl, context, view));

				} else
				{
					binding.getRoot().setOnClickListener(view -> openGallery(context, photoUrl, view));
				}
			}

			static void showMediaFor(MediaViewHolder holder, String photoUrl, String videoUrl)
			{
				holder.showMedia(photoUrl, videoUrl);
			}
		}
	}

	/**
	 * Joins description, overview and, when features exist, a features heading string plus the
	 * features, giving raw HTML for toHtml().
	 */
	private String buildDescription(@NonNull AppCenterApplicationData appData)
	{
		String features =
				TextUtils.isEmpty(appData.getModalFeatures())
						? ""
						: getString(R.string.apps_center_card_view_activity_features_html) + appData.getModalFeatures();

		return appData.getModalDescription()
				+ appData.getModalOverview()
				+ features;
	}

	private CharSequence toHtml(String rawHtml)
	{
		return Html.fromHtml(rawHtml, Html.FROM_HTML_MODE_COMPACT);
	}

	/**
	 * Estimates line count by measuring the whole text as one run at the view's text size and
	 * dividing by the display width minus the view's side margins, rounding up. Example: 2500 px
	 * of text on a 1080 px display with 40 px margins each side gives 2500 / 1000 = 2.5, which
	 * rounds up to 3. The layout params must be MarginLayoutParams or the cast fails.
	 */
	@SuppressWarnings("deprecation")
	private int countTextLines(TextView textView)
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int textViewWidth = size.x;

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
		textViewWidth -= (params.leftMargin + params.rightMargin);

		Rect bounds = new Rect();
		Paint textPaint = new Paint();
		textPaint.setTextSize(textView.getTextSize());
		textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), bounds);
		float textWidth = bounds.width();

		return (int)Math.ceil(textWidth / textViewWidth);
	}

	private void updateReadMore()
	{
		// Must run after the overview text is set. Four or more estimated lines shows the
		// read-more link wired to toggleDescription().
		if(countTextLines(binding.overview) >= 4)
		{
			binding.readMore.setText(R.string.apps_center_card_view_activity_read_more);
			binding.readMore.setVisibility(View.VISIBLE);
			binding.readMore.setOnClickListener(this::toggleDescription);

		} else
		{
			binding.readMore.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter is installed even when the app center is disabled, so the background task can
	 * still update it; only the list and its heading are hidden.
	 */
	private void setupAlsoLikeList()
	{
		RecyclerView recycler = binding.alsoLikeRecyclerView;

		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setHasFixedSize(true);
		recycler.setItemAnimator(new DefaultItemAnimator());

		adapter = new ValnoRiaAlsoLikeAdapter(this);
		recycler.setAdapter(adapter);


		if (!AppCenterManager.getInstance().isAppCenterEnabled())
		{
			binding.alsoLikeRecyclerView.setVisibility(View.GONE);
			binding.alsoLikeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The operation sets the label and two colours. The main button uses colour A text on colour
	 * B, and the menu button swaps them. Both share one listener that captures the operation as it
	 * was at bind time.
	 */
	private void bindAppStatus(@NonNull AppCenterApplicationData appData)
	{
		AppOperation appOperation = AppCenterActionHandler.getInstance().getOperation(appData);

		View.OnClickListener clickListener = view -> onActionButtonClicked(appOperation, appData, view);

		binding.buttonText.setText(appOperation.getName(this));

		int buttonColor = getResources().getColor(appOperation.getColorA(), null);
		int menuButtonColor = getResources().getColor(appOperation.getColorB(), null);


		binding.buttonText.setTextColor(buttonColor);
		binding.buttonCard.setCardBackgroundColor(menuButtonColor );
		binding.buttonCard.setOnClickListener(clickListener);

		binding.menuButtonText.setText(appOperation.getName(this));
		binding.menuButtonText.setTextColor(menuButtonColor);
		binding.menuButton.setCardBackgroundColor(buttonColor );
		binding.menuButton.setOnClickListener(clickListener);

		this.appData = appData;
	}

	/**
	 * analyticsSource is read before MediaAdapter is created because the adapter keeps it for its
	 * own events.
	 */
	private void bindData()
	{
		//retrieve data
		AppCenterApplicationData data =
				AppCenterManager.getInstance().getApplicationById(getIntent().getStringExtra(EXTRA_APP_ID));

		analyticsSource = getIntent().getStringExtra(EXTRA_ANALYTICS_SOURCE);

		new LoadAlsoLikeTask(data.getAppId(), this).execute();


		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		RecyclerView recycler = binding.recyclerView;
		recycler.setLayoutManager(layoutManager);
		recycler.addItemDecoration(
				new ItemSpacingDecoration(
						getResources().getDimensionPixelSize(R.dimen.apps_center_card_view_activity_image_layout_edges_margin),
						getResources().getDimensionPixelSize(R.dimen.apps_center_card_view_activity_image_layout_in_between_margin)));

		recycler.setAdapter(new MediaAdapter(data, analyticsSource));
		// The carousel is hidden when the app has no photos.
		recycler.setVisibility(recycler.getAdapter().getItemCount() > 0 ? View.VISIBLE : View.GONE);

		//bind data
		binding.imageIcon.setImageResource(data.getCardIconResId(this));
		binding.title.setText(data.getTitle());
		binding.subtitle.setText(data.getSubTitle());
		binding.overview.setText(toHtml(buildDescription(data)));
		updateReadMore();
        // Registered here and removed in onDestroy() so the observer does not keep calling into a
        // destroyed activity.
        binding.scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

		binding.overview.setVerticalScrollBarEnabled(false);
		binding.overview.setHorizontalScrollBarEnabled(false);
		bindAppStatus(data);
		setupAlsoLikeList();
	}
	

	/**
	 * A maxLines of 4 means collapsed, so it expands to 40 and the link switches to "read less";
	 * any other value collapses back to 4. The 300 ms line animation runs together with a 700 ms
	 * fade-in from 0.2 alpha.
	 */
	private void toggleDescription(View view)
	{
		boolean show = binding.overview.getMaxLines() == 4;

		ObjectAnimator animation = ObjectAnimator.ofInt(binding.overview, "maxLines", 40, 4);

		if(show)
		{
			animation = ObjectAnimator.ofInt(binding.overview, "maxLines",4, 40);

		}

		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(binding.overview, "alpha", .2f, 1f);

		alphaAnimation.setDuration(700);
		animation.setDuration(300);
		AnimatorSet animationSet = new AnimatorSet();
		animationSet.playTogether(animation, alphaAnimation);
		animationSet.start();
		binding.readMore.setText(show ? R.string.apps_center_card_view_activity_read_less : R.string.apps_center_card_view_activity_read_more);
	}

	/**
	 * Installed apps have no action, so the click is ignored. Otherwise the handler runs the
	 * action and the operation name is reported.
	 */
	private void onActionButtonClicked(AppOperation appOperation, AppCenterApplicationData appData, View view)
	{
		if(appOperation != AppOperation.INSTALLED)
		{
			AppCenterActionHandler.getInstance().handleAppAction(appData, this, analyticsSource);
			ValnoRiaAnalyticsHelper.reportAppDetails(appData, analyticsSource, ValnoRiaAnalyticsHelper.getOperationName(appOperation));
		}
	}


	/**
	 * Both extras are read by bindData(), and the app id must resolve through AppCenterManager.
	 */
	public static void start(@NonNull Context context, @NonNull String appId, @NonNull String analyticsSource)
	{
		Intent intent = new Intent(context, ValnoRiaCardViewActivity.class);
		intent.putExtra(EXTRA_APP_ID, appId);
		intent.putExtra(EXTRA_ANALYTICS_SOURCE, analyticsSource);

		context.startActivity(intent);
	}

	/**
	 * Opening a related app starts another copy of this activity, with the card's category name as
	 * its analytics source.
	 */
	@Override
	public void onAppCardClicked(AppCenterApplicationData appData, AppCenterApplicationData.AppCenterCategory appCenterCategory)
	{
		start(this, appData.getAppId(), ValnoRiaAnalyticsHelper.getCategoryName(appCenterCategory));
		ValnoRiaAnalyticsHelper.reportAppsTabAppClick(appData, appCenterCategory);
	}


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(this, R.layout.apps_center_card_view_activity);
		setSupportActionBar(binding.toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		bindData();
	}

	@Override
	protected void onDestroy()
	{
        // The listener is removed before the superclass teardown. The "Back Click" event then uses
        // the appData and source saved during binding.
        binding.scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);

        super.onDestroy();
		// View out
		ValnoRiaAnalyticsHelper.reportAppDetails(appData, analyticsSource, "Back Click");

	}

    /**
     * getGlobalVisibleRect() returns false once the main button card is fully off screen. The
     * floating menu button is then shown, and hidden again as soon as any part of the card is
     * visible.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener()
    {
        @Override
        public void onScrollChanged()
        {
        	Rect buttonCardRect = new Rect();
            boolean isCardViewVisible = binding.buttonCard.getGlobalVisibleRect(buttonCardRect);
            binding.menuButton.setVisibility(isCardViewVisible ? View.GONE : View.VISIBLE);
        }
    };

	/**
	 * A dial-through from a related-app card runs the operation directly with the fixed source
	 * "All Apps", ignoring installed apps as the main button does.
	 */
	@Override
	public void onAppDialThrough(AppCenterApplicationData appData, AppCenterApplicationData.AppCenterCategory appCenterCategory, AppOperation operation)
	{
		if(operation != AppOperation.INSTALLED)
		{
			AppCenterActionHandler.getInstance().executeAction(operation, appData, this, "All Apps");
			ValnoRiaAnalyticsHelper.reportAppClick(appData, appCenterCategory, operation);
		}
	}
}
