/*
 * Draws a contact's presence badge from two stacked ImageViews, choosing drawables by status and
 * by a small/big border variant. Callers supply an extension number or a contact hash;
 * onStatusChanged then fills in a missing hash from the extension, works out whether the badge
 * should look disabled, asks PresenceManager for the status, and updates the images through
 * updateForStatus. A forced-busy flag overrides this whole lookup. The size variant is read only
 * when an image is chosen, so changing it takes effect on the next status update.
 */
package com.solvidor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.vocalocity.Administration.R;
import com.solvidor.timetocall.Pref;

import app.launch.CallLauncher;
import account.AccountManager;
import presence.PresenceListener;
import presence.PresenceManager;

/**
 * Presence badge built from two stacked images. The back one is shown only for busy. Listens to
 * PresenceManager while attached to the window (from construction, and again on each reattach).
 */
public class PresenceView extends FrameLayout implements PresenceListener {

    /**
     * These tags select a drawable in getImageResourceForTag; only the two busy tags are also
     * stored on the views.
     */
    private final static String availableImageTag = "availableImageTag";
    private final static String disableImageTag = "disableImageTag";
    private final static String busyImageLightTag = "busyImageLightTag";
    private final static String busyImageDarkTag = "busyImageDarkTag";
    private final static String unknownImageTag = "unknownImageTag";
    private ImageView backImageView;
    private ImageView frontImageView;
    private String extensionNumber;
    private String contactHash;
    /**
     * Once true, onStatusChanged shows busy without looking up any status; note that
     * setIsBusyForced draws the busy icons whatever value it is given.
     */
    private boolean isBusyForced = false;
    private PresenceManager presenceManager = PresenceManager.getInstance();
    /**
     * Selects black-bordered drawables when true and white-bordered ones when false.
     */
    private boolean isBigPresence = false;
    private final CallLauncher featureChecker = new CallLauncher();
    private boolean isUserPresence = false;

    public PresenceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Both busy tags resolve to the same drawable; only the front copy is animated, layered over
     * the static back copy.
     */
    private void showBusyIcons(final boolean shouldAnimate) {
        backImageView.setTag(busyImageDarkTag);
        backImageView.setImageResource(getImageResourceForTag(busyImageDarkTag));
        backImageView.setVisibility(View.VISIBLE);
        frontImageView.setTag(busyImageLightTag);
        frontImageView.setImageResource(getImageResourceForTag(busyImageLightTag));
        frontImageView.setVisibility(View.VISIBLE);

        if (shouldAnimate) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.presence_animation);
            frontImageView.startAnimation(animation);
        }
    }

    /**
     * Children are added in creation order, and FrameLayout draws later children on top, so the
     * front view created second in initViews covers the back view.
     */
    private ImageView createImageView() {
        ImageView imageView = new AppCompatImageView(getContext());
        addView(imageView);
        return imageView;
    }

    /**
     * Any tag outside the five constants throws IllegalArgumentException, so a new tag needs a
     * case here.
     */
    @DrawableRes
    private int getImageResourceForTag(@NonNull final String tag) {
        switch (tag) {
            case availableImageTag:
                return isBigPresence ? R.drawable.ic_presence_available_black_border : R.drawable.ic_presence_available_white_border;

            case disableImageTag:
                return isBigPresence ? R.drawable.ic_presence_unavailable_black_border : R.drawable.ic_presence_unavailable_white_border;

            case busyImageDarkTag:
            case busyImageLightTag:
                return isBigPresence ? R.drawable.ic_presence_busy_black_border : R.drawable.ic_presence_busy_white_border;

            case unknownImageTag:
                return isBigPresence ? R.drawable.ic_presence_unknown_black_border : R.drawable.ic_presence_unknown_white_border;

            default:
                throw new IllegalArgumentException("Invalid tag" + tag);
        }
    }

    private void initViews() {
        backImageView = createImageView();
        frontImageView = createImageView();

        // In the layout editor there is no PresenceManager to listen to, so a fixed available icon
        // is shown instead.
        if (!isInEditMode()) {
            presenceManager.addPresenceListener(this);
        } else {
            showAvailabilityIcon(false);
        }
    }

    private void updateForStatus(final boolean isDisabled, final PresenceManager.PresenceStatus status) {
        switch (status) {
            case AVAILABLE:
                showAvailabilityIcon(isDisabled);
                break;
            case DND:
                showDndIcon();
                break;
            case BUSY:
                showBusyIcon(true);
                break;
            case UNKNOWN:
                showUnknownIcon();
                break;
            // Any status not handled above hides both images.
            default:
                setChildViewsVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the front drawable and hides the back view; the front view's visibility is left
     * as it was, so it stays hidden if an earlier status hid it.
     */
    private void showAvailabilityIcon(final boolean isDisabled) {
        setFrontImageViewResourceId(getImageResourceForTag(isDisabled ? disableImageTag : availableImageTag));
    }

    private void showBusyIcon(final boolean shouldAnimate) {
        showBusyIcons(shouldAnimate);
        setChildViewsVisibility(VISIBLE);
    }

    private void showDndIcon() {
        setFrontImageViewResourceId(getImageResourceForTag(disableImageTag));
        setChildViewsVisibility(View.VISIBLE);
    }

    private void showUnknownIcon() {
        setFrontImageViewResourceId(getImageResourceForTag(unknownImageTag));
        setChildViewsVisibility(VISIBLE);
    }

    private void setContactHash(final String contactHashIn) {
        contactHash = contactHashIn;
    }

    private void setFrontImageViewResourceId(@DrawableRes final int resId) {
        // Stops any busy pulse so the animation does not carry over onto the new icon.
        frontImageView.clearAnimation();
        frontImageView.setImageResource(resId);
        // Only the front image is shown, so clear and hide the back one.
        backImageView.setImageResource(ResourcesCompat.ID_NULL);
        backImageView.setVisibility(GONE);
    }

    @Override
    public void onStatusChanged() {
        if (isBusyForced) {
            // No animation here, unlike a BUSY status reported by PresenceManager.
            showBusyIcon(false);
            return;
        }

        // The hash is looked up only while it is empty, so a hash set directly by a caller is
        // kept.
        if (!TextUtils.isEmpty(extensionNumber) && TextUtils.isEmpty(contactHash))
            setContactHash(presenceManager.getContactHash(extensionNumber));

        boolean isDisabled = false;
        // For the user's own badge, disabled follows the mute-notifications preference; for the
        // session's own extension, it follows whether incoming calls are blocked. Otherwise the
        // badge is never shown as disabled, and the flag affects only the AVAILABLE status.
        if (isUserPresence) {
            if (Pref.getInstance().isMuteNotifications()) {
                isDisabled = Pref.getInstance().isMuteNotifications();
            }
        } else if (!TextUtils.isEmpty(extensionNumber)
                && extensionNumber.equals(AccountManager.getInstance().getSession().getExtension())) {
            isDisabled = featureChecker.isBlockIncomingCalls(getContext());
        }

        // contactHash may still be null or empty here; the status returned for it is decided by
        // PresenceManager.
        PresenceManager.PresenceStatus status = presenceManager.getStatusForNumber(contactHash);

        updateForStatus(isDisabled, status);
    }

    public String getContactHash() {
        return contactHash;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            presenceManager.addPresenceListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenceManager.removePresenceListener(this);
    }

    public void setBigPresence(final boolean isBig) {
        isBigPresence = isBig;
    }

    /**
     * Passing VISIBLE shows only the front view; whether the back view is shown is decided by the
     * busy and front-image helpers.
     */
    public void setChildViewsVisibility(final int visibility) {
        frontImageView.setVisibility(visibility);
        if (visibility != VISIBLE) {
            backImageView.setVisibility(visibility);
        }
    }

    public void setContactHashAndUpdateStatus(final String contactHashIn) {
        setContactHash(contactHashIn);
        onStatusChanged();
    }

    /**
     * Always replaces the hash with one looked up from the new extension, then refreshes through
     * setContactHashAndUpdateStatus.
     */
    public void setExtensionNumberAndUpdateStatus(final String extensionNumberIn) {
        extensionNumber = extensionNumberIn;
        final String contactHashLocal = presenceManager.getContactHash(extensionNumber);
        setContactHash(contactHashLocal);
        setContactHashAndUpdateStatus(contactHash);

    }

    public void setIsBusyForced(final boolean isBusy) {
        isBusyForced = isBusy;
        showBusyIcon(false);
    }

    public void setIsUserPresence(final boolean isUserPresence) {
        this.isUserPresence = isUserPresence;
    }

    @Override
    public String toString() {
        return "PresenceImageView{" +
                "contactHash='" + contactHash + '\'' +
                ", extensionNumber='" + extensionNumber + '\'' +
                '}';
    }
}
