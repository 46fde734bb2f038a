package com.solvidor.timetocall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.request.RequestOptions;
import com.vocalocity.Administration.R;
import com.solvidor.timetocall.AttributeIds;
import com.solvidor.messaging.GroupManager;
import com.solvidor.ui.PresenceView;

import app.util.AppUtils;
import app.databinding2.AvatarViewBinding;
import app.groups.SocialImageManager;
import app.chat.ContactsUtils;
import app.chat.NotificationUtils;
import app.account2.UserAccount;
import app.logging.LoggerProvider;
import lookup.ContactLookup;
import contacts2.Contact;
import presence.PresenceListener;

/**
 * Avatar view showing a contact's image, initials or an icon, together with a presence indicator.
 */
public class AvatarView extends ConstraintLayout implements PresenceListener {
    /**
     * Compile-time constant, so the tag-setting branches never run and resetViews always reaches
     * the Glide clear when the context is alive.
     */
    private static final boolean debugEnabled = false;

    /**
     * May be null. loadAvatarImage and loadContactImage read it without a check, so callers here
     * only reach them after refreshContact's null check or after hasDisplayName returned true.
     */
    protected Contact contact;
    private float initialsTextSize = 0;
    private boolean presence = true;
    protected boolean bigPresence = false;
    protected boolean lightBackground = false;

    private SocialImageManager imageLoader;

    private boolean busyForced = false;

    private AvatarViewBinding binding;

    public AvatarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, AttributeIds.avatarViewAttrs);
        int attributeCounts = styledAttributes.getIndexCount();
        for (int i = 0; i < attributeCounts; ++i) {
            int resourceId = styledAttributes.getIndex(i);
            // The case values are positions in AttributeIds.avatarViewAttrs, so reordering that array
            // remaps these fields. Only attributes present in XML are visited; absent ones keep
            // the field initializers.
            switch (resourceId) {
                case R.styleable.AvatarView_lightBackground:
                    this.lightBackground = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.AvatarView_bigPresence:
                    this.bigPresence = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.AvatarView_busyForced:
                    this.busyForced = styledAttributes.getBoolean(resourceId, false);
                    break;
                case R.styleable.AvatarView_initialsTextSize:
                    // Stored in pixels. With a scaled density of 2.0, the 15sp fallback becomes 30
                    // px.
                    this.initialsTextSize = styledAttributes.getDimensionPixelSize(resourceId, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
                    break;
                case R.styleable.AvatarView_presence:
                    this.presence = styledAttributes.getBoolean(resourceId, true);
                    break;
                default:
            }
        }
        // All reads must finish before recycling.
        styledAttributes.recycle();
        // Must run after the attributes are read, because the edit-mode preview in initViews reads
        // presence. binding is null until this call.
        initViews();
    }

    @Override
    public void onStatusChanged() {
        this.binding.presenceView.onStatusChanged();
    }

    /**
     * Shows the contact's image if it has one, otherwise an icon with initials, without presence indicator.
     */
    protected void showDefaultAvatar() {
        // True only when the contact has a non-empty image URL.
        if (hasDisplayName()) {
            // Load the contact image without a presence indicator
            updatePresence(false);
        } else {
            // Non-company contacts get the generic avatar background
            if (!ContactsUtils.isCompanyContact(contact)) {
                // Company contacts keep the themed background set by applyBackgroundTheme.
                binding.avatar.setBackgroundResource(R.drawable.main_avatar_background);
                binding.elemNameText.setTextColor(getResources().getColor(R.color.primary_white, null));
            }

            // Show avatar icon
            showIcon(0, 0);

            // Must follow showIcon, because setImage clears nameText and would erase the initials.
            // With no initials it switches to the user icon instead.
            updateInitials();
        }
    }

    /**
     * Shows the contact's image if it has one, otherwise an icon with initials, with a presence indicator.
     */
    protected void showContactAvatar() {
        if (hasDisplayName()) {
            // Load the contact image and show a presence indicator based on contact
            updatePresence(true);
        } else {
            // Show avatar with presence
            showIconWithPresence(0, 0);
            // Must follow the icon call, which clears nameText.
            updateInitials();
        }
    }

    /**
     * Sets image into AvatarView itself based on image resource/margin. If showPresence is true, the presence view will be updated according
     * to presence or wrapped contact data
     */
    protected void setImage(@DrawableRes int imageResourceId, boolean showPresence, @DimenRes int margin) {
        // Set the image into badge view
        setImageViewResource(imageResourceId);

        // Set specific margin to show the image right
        setImageViewMargin(margin);

        // Update presence contact (depending on the currently known Contact) and show the presence
        updatePresenceState(showPresence);

        // Clears text so stale initials never overlap an icon.
        binding.elemNameText.setText(null);
    }

    /**
     * Shows an image into AvatarView itself based on image resource/margin. The presence view is going to be gone
     */
    protected void showIcon(@DrawableRes int imageResourceId, @DimenRes int margin) {
        setImage(imageResourceId, false, margin);
    }

    /**
     * Shows an image into AvatarView itself based on image resource/margin. Presence view will be shown too (to represent a user status)
     */
    protected void showIconWithPresence(@DrawableRes int imageResourceId, @DimenRes int margin) {
        setImage(imageResourceId, true, margin);
    }

    private void updatePresence(boolean showPresence) {
        // Show the avatar
        loadContactImage();

        // Show presence indicator if requested
        if (showPresence) {
            binding.presenceView.setVisibility(VISIBLE);
            updatePresenceState(true);
        } else {
            binding.presenceView.setVisibility(GONE);
        }
    }

    private void showVeeIcon() {
        showIcon(presence ? R.drawable.ic_avatar_vee_green : R.drawable.ic_avatar_vee, 0);
    }

    /**
     * updatePresenceState(false) hides the indicator and drops the contact hash before the avatar
     * image is loaded.
     */
    private void showActiveAvatar() {
        // Hide presence indicator
        updatePresenceState(false);

        updateInitials();

        // Use the default avatar background and load the avatar image into it
        binding.avatar.setBackgroundResource(R.drawable.main_avatar_background);
        loadAvatarImage();
        binding.avatar.setVisibility(VISIBLE);
    }

    private void loadAvatarImage() {
        this.binding.avatar.setVisibility(VISIBLE);
        this.imageLoader.loadInto(binding.avatar, this.contact.getContactId(), new AvatarViewBinder(this));
    }

    private void showUserIcon() {
        showIcon(R.drawable.ic_icn_user, 0);
        binding.avatar.setBackgroundResource(R.drawable.main_avatar_background);
    }

    /**
     * Shows user presence related data (status and bubble view data) for Contact currently being set
     */
    private void updatePresenceState(boolean showPresenceIndicator) {
        // If big presence is being used, style status indicator in order to look big instead of small
        binding.presenceView.setBigPresence(bigPresence);

        // Update presence contact & status
        binding.presenceView.setExtensionNumberAndUpdateStatus(null);
        // The extension number is always cleared. The contact hash is passed only when the
        // indicator is shown and a contact is set, and null otherwise.
        binding.presenceView.setContactHashAndUpdateStatus(showPresenceIndicator && this.contact != null ? this.contact.getContactHash() : null);
        // And finally show presence if requested or hide it if not
        binding.presenceView.setVisibility(showPresenceIndicator ? VISIBLE : GONE);
    }

    /**
     * Only switches forced-busy on. false leaves the indicator as the avatar branch set it and
     * never calls setIsBusyForced(false).
     */
    private void showBusyPresence(boolean show) {
        if (show) {
            binding.presenceView.setVisibility(VISIBLE);
            binding.presenceView.setIsBusyForced(true);
        }
    }

    // Init bindings, layout, etc.
    private void initViews() {
        imageLoader = new SocialImageManager(getContext());
        // attachToParent is true, so the inflated views become children of this view.
        binding = AvatarViewBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true);
        // Layout-editor preview only: it shows the bot icon without any contact.
        if (isInEditMode()) {
            showVeeIcon();
        }
    }

    private void applyBackgroundTheme() {
        if (lightBackground) {
            // Apply light background image and dark text
            binding.avatar.setBackgroundResource(R.drawable.ic_avatar_white);
            binding.elemNameText.setTextColor(getResources().getColor(R.color.primary_dark, null));
        } else {
            // Apply dark background image and white text
            binding.avatar.setBackgroundResource(R.drawable.ic_avatar_black);
            binding.elemNameText.setTextColor(getResources().getColor(R.color.primary_white, null));
        }
    }

    /**
     * Returns true if image URL is not null and it is not empty
     */
    public boolean hasDisplayName() {
        return this.contact != null && this.contact.getImageUrl() != null && this.contact.getImageUrl().length() > 0;
    }

    /**
     * Cleans up binding views before reloading data into them
     */
    private void resetViews() {
        // Reset text holders
        binding.elemNameText.setText(null);
        binding.presenceView.setVisibility(GONE);
        // Remove any content from view
        binding.avatar.setVisibility(GONE);
        // Left null when no setContact follows, as in setCustomIcon.
        this.contact = null;
        // Cancel any pending image load into the badge
        Context context = getContext();
        // Glide.with rejects a destroyed activity, so the clear is skipped for a dead context.
        if (!debugEnabled && NotificationUtils.isContextAlive(context)) {
            // Cancels any pending load, so an image for the previous contact cannot land in the
            // badge after the reset.
            Glide.with(context).clear(this.binding.avatar);
        }
    }

    /**
     * Sets image view margin into all sides, defined by imageMargin
     */
    private void setImageViewMargin(@DimenRes int imageMarginRes) {
        int imageMargin = 0;
        // Resource id 0 means no margin, because getDimensionPixelSize(0) would throw.
        if (imageMarginRes != 0) {
            imageMargin = getResources().getDimensionPixelSize(imageMarginRes);
        }
        // The cast relies on badge being a direct child of this ConstraintLayout, which the
        // inflate call below guarantees.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.avatar.getLayoutParams();
        layoutParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);
        binding.avatar.setLayoutParams(layoutParams);
    }

    /**
     * Sets imageView image as imageResourceId and makes it visible
     */
    private void setImageViewResource(@DrawableRes int imageResourceId) {
        binding.avatar.setVisibility(VISIBLE);
        binding.avatar.setImageResource(imageResourceId);
        // debug key
        if (debugEnabled) {
            binding.avatar.setTag(imageResourceId);
        }
    }

    /**
     * Updates initials content
     */
    private void updateInitials() {
        // Set initials text size based on a style attribute
        // unless using the custom setter
        if (this.initialsTextSize != 0) {
            // initialsTextSize is in pixels. 0 keeps the layout's size.
            binding.elemNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.initialsTextSize);
        }

        // Retrieve initials from the contact
        String initials = this.contact == null ? null : ContactsUtils.getInitials(this.contact);

        // A null contact also ends up here.
        if (initials == null) {
            // Couldn't extract initials? View defaults to default user icon
            showUserIcon();
        } else {
            // Show initials as text inside the default image
            binding.elemNameText.setText(initials);
        }
    }

    /**
     * Applies the background theme and shows the avatar matching the current contact (user icon, bot icon,
     * avatar image, contact image or initials), then the forced busy presence if set.
     */
    protected void refreshContact() {
        // The theme is applied first because later branches may replace the badge background. Bots
        // are checked before social contacts, and social contacts before company ones. Company
        // contacts get presence only while presence is enabled.
        applyBackgroundTheme();
        if (this.contact == null) {
            this.showUserIcon();
        } else if (this.contact.isBot()) {
            this.showVeeIcon();
        } else if (this.contact.isSocial()) {
            this.showActiveAvatar();
        } else if (ContactsUtils.isCompanyContact(this.contact) && this.presence) {
            this.showContactAvatar();
        } else {
            this.showDefaultAvatar();
        }
        // Runs last so that a forced busy state shows even where the branch above hid the
        // indicator.
        showBusyPresence(this.busyForced);
    }

    /**
     * Resets view data and sets a new Contact into view. This Contact will be
     * used for displaying an image/initials, also for displaying a presence
     * icon with an associated level.
     */
    public void setContact(Contact contact) {
        // resetViews nulls contact, so the assignment must come after it.
        resetViews();
        this.contact = contact;
        refreshContact();
    }

    /**
     * Shows the associated avatar icon styled as being selected
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public void setContactSelected(boolean value) {
        if (value) {
            binding.avatar.setBackgroundResource(R.drawable.in_conversation_avatar_background_selected);
            // Big presence uses the 32dp icon plus a margin. Otherwise there is no margin.
            showIcon(bigPresence ? R.drawable.contact_selected_32dp : R.drawable.contact_selected, bigPresence ? R.dimen.avatar_view_image_presence_margin : 0);
        } else refreshContact();
    }

    /**
     * Sets a custom icon with specific image resource
     */
    public void setCustomIcon(@DrawableRes int icon) {
        resetViews();
        showIcon(icon, 0);
    }

    /**
     * Sets initials text size (in pixels)
     */
    public void setInitialsTextSize(float size) {
        // Takes effect on the next refresh. It does not redraw the view.
        this.initialsTextSize = size;
    }

    /**
     * Indicates whether the avatar should have a small presence indicator
     */
    public void setIsPresence(boolean value) {
        // Read on the next refreshContact.
        this.presence = value;
    }

    public void setUser(UserAccount account) {
        resetViews();

        // Show self presence icon
        PresenceView presenceView = binding.presenceView;
        // Set before setContact. resetViews does not touch this flag, so it survives the reset
        // inside setContact.
        presenceView.setIsUserPresence(true);

        // A null lookup result shows the user icon through refreshContact.
        setContact(ContactLookup.getInstance().getContact(account.getExtension()));
    }

    /**
     * Sets the contact with presence disabled and, if requested, a smaller initials text size.
     */
    protected void setContactCompact(Contact contact, boolean showExtensionOnly) {
        // presence stays false for later refreshes, since nothing here restores it.
        this.presence = false;
        this.setContact(contact);
        if (showExtensionOnly) {
            // Applied after setContact so it overrides the size updateInitials set.
            binding.elemNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
    }

    /**
     * Loads a group avatar through Glide, falling back to the default group icon on failure
     */
    public void setGroupAvatar(String placeholder, int background, String key) {
        Context context = this.getContext();
        // With a dead context, nothing is loaded and the badge keeps its current state.
        if (!NotificationUtils.isContextAlive(context)) {
            return;
        }
        try {
            Glide
                    .with(context)
                    .asBitmap()
                    .load(placeholder)
                    .load(placeholder)
                    .placeholder(background)
                    .signature(new ObjectKey(key))
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(25)))
                    .into(new BitmapImageViewTarget(binding.avatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(binding.avatar.getResources(), resource);
                            // The background is cleared so the bitmap is not drawn over the themed
                            // badge background.
                            binding.avatar.setBackgroundResource(0);
                            binding.presenceView.setVisibility(GONE);
                            binding.avatar.setImageDrawable(circularBitmapDrawable);
                            binding.elemNameText.setText(null);
                        }
                    });

        } catch (Exception e) {
            // Only exceptions thrown while building or starting the request land here. A failure
            // during the asynchronous load does not.
            LoggerProvider.getLogger().logFormatted("AvatarView:setGroupAvatar: Could not set group avatar. Setting to a default one", AppUtils.stackTraceOf(e));
            // Goes through setCustomIcon, which also resets views and clears contact.
            setDefaultGroupIcon();
        }
    }

    protected void showGroupAvatar(boolean lightBackgroundTheme, String groupId) {
        PresenceView presenceView = binding.presenceView;
        // Groups have no presence, so the indicator is hidden before the load starts.
        presenceView.setVisibility(GONE);

        setGroupAvatar(GroupManager.getInstance().getGroupAvatarUrlFromDb(groupId),
                lightBackgroundTheme ? R.drawable.group_avatar_background_32dp : R.drawable.group_avatar_background,
                GroupManager.getInstance().getGroupLastModifiedFromDb(groupId));
    }

    public void setDefaultGroupIcon(){
        setCustomIcon(R.drawable.group_avatar_background);
    }

    public void setMeetingsIcon(){
        setCustomIcon(R.drawable.ic_meetings_avatar);
    }

    /**
     * Loads contact image using Glide
     */
    protected void loadContactImage() {
        Context context = getContext();
        // With a dead context, the badge keeps whatever was shown before.
        if (!NotificationUtils.isContextAlive(context)) {
            return;
        }
        binding.avatar.setVisibility(VISIBLE);
        // Load image with Glide and using an image target in order to transform it into circular drawable
        String imageUrl = this.contact.getSmallImageUrl();
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .placeholder(R.drawable.ic_contact)
                .centerCrop()
                .into(new BitmapImageViewTarget(binding.avatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(binding.avatar.getResources(), resource);
                        // Crops the photo to a circle.
                        circularBitmapDrawable.setCircular(true);
                        // Removes the themed background so it does not show around the photo.
                        binding.avatar.setBackgroundResource(0);
                        binding.avatar.setImageDrawable(circularBitmapDrawable);
                        // Cleared so initials never draw over the photo.
                        binding.elemNameText.setText(null);
                        // Set imageURL as tag property for debug purposes
                        if (AvatarView.debugEnabled) {
                            binding.avatar.setTag(imageUrl);
                        }
                    }
                });
    }
}
