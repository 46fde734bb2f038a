/*
 * Shows a card with the user's meeting room PIN, a join link and a dial-in number for a chosen
 * country, and lets the user copy or share those details. onCreateView binds the views and fills
 * them from MeetingsHandler.getMyRoom(). Depending on its arguments, it also observes the current
 * meeting's room. It then wires the click handlers and starts the expand animation. Copy and share
 * actions read their text back from the TextViews, so whatever is displayed is what gets copied or
 * shared. Closing runs the collapse animation; after ANIMATION_DURATION it pops the back stack and
 * notifies a host activity that implements CallStateListener.
 */
package com.solvidor.timetocall.meetings.card

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.vocalocity.Administration.R
import com.solvidor.api.account.IAccountData
import com.solvidor.meetings.network.responses.Phone
import com.solvidor.meetings.network.responses.Room
import meetings.MeetingsHandler
import account.AccountManager
import meeting.session.VelveRex
import app.analytics2.AnalyticsTracker
import app.callevents.CallStateListener
import app.meeting.conflict.MeetingParticipantUtils
import app.util.StringUtils
import utils.CollectionUtils

/**
 * Displays a card with the user's personal meeting room info
 */
class MeetingCardFragment : Fragment() {
    //////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    //////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Milliseconds used for both the expand and collapse transitions and as the delay before
         * closeCard notifies the host, so that notification waits the full collapse duration.
         */
        const val ANIMATION_DURATION = 350L
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // Fields & Properties
    //////////////////////////////////////////////////////////////////////////////////////////
    private lateinit var root: ConstraintLayout
    /**
     * Rotated by 180 degrees on every expand and every collapse; rotationBy is relative, so the
     * arrow's direction depends on expand and collapse staying paired.
     */
    private lateinit var arrow: ImageButton
    /**
     * Holds room.pinCode; copyPin, getDialString and buildShareText all read this text back.
     */
    private lateinit var pin:       TextView
    private lateinit var link:      TextView
    /**
     * countryName and countryNumber show the last Phone passed to showCountry, either picked by
     * default or chosen in the picker.
     */
    private lateinit var countryName: TextView
    private lateinit var countryNumber: TextView
    /**
     * Sent as the "Source" analytics parameter; onCreateView replaces it with the argument value
     * whenever arguments are present.
     */
    private var analyticsSource = "My Personal Meeting Info"


    //////////////////////////////////////////////////////////////////////////////////////////
    // Internal API
    //////////////////////////////////////////////////////////////////////////////////////////
    private fun selectDefaultPhone() {
        // Language tag of the numbers locale, for example "en-US", compared against each Phone's
        // locale.
        val userLocale = AccountManager.getInstance().session.getUserLocale(IAccountData.eLocaleType.NUMBERS).toLanguageTag()
        val phones = MeetingsHandler.getPhones()

        // With no phones, the country fields keep whatever text they already had.
        if (phones.isEmpty()) {
            return
        }

        // Fallback order: the first phone whose locale equals the user's tag, then the "United
        // States" entry, then whatever CollectionUtils.first returns. For example, a "de-DE" user
        // with no matching locale gets the "United States" phone if that key exists.
        val phone = phones.values.firstOrNull { phone ->
            phone?.locale == userLocale
        } ?:
        phones["United States"] ?:
        CollectionUtils.first(phones.values)

        // The !! needs a non-null phone from the chain above; a null reaching here throws
        // NullPointerException.
        showCountry(phone!!)
    }


    /**
     * Copies the composed share text and logs "Info copied" with both flags false, so neither "Pin
     * Clicked" nor "Link Clicked" is added.
     */
    private fun copyDetails() {
        this.copyToClipboard(this.buildShareText())
        this.showToast(R.string.meeting_card_copy_details_copied)
        this.trackInfoCopied(false, false)
    }


    /**
     * Copies the dial string; this action logs no analytics event.
     */
    private fun copyNumber() {
        this.copyToClipboard(this.getDialString())
        this.showToast(R.string.meeting_card_copy_number_copied)
    }


    /**
     * Logs with the link flag only, which adds "Link Clicked".
     */
    private fun copyLink() {
        this.copyToClipboard(this.link.text.toString())
        this.showToast(R.string.meeting_card_copy_link_copied)
        this.trackInfoCopied(true, false)
    }


    /**
     * Logs with the pin flag only, which adds "Pin Clicked".
     */
    private fun copyPin() {
        this.copyToClipboard(this.pin.text.toString())
        this.showToast(R.string.meeting_card_copy_pin_copied)
        this.trackInfoCopied(false, true)
    }


    /**
     * "Meeting ID" and "Meeting Name" are added only when the meeting and those values exist.
     * "Join Type" defaults to "Application" and is overridden only in trackInfoShared.
     */
    private fun buildAnalyticsParams(): HashMap<String, Any> {
        // A fresh map on every call, so the keys each caller adds do not leak into other events.
        val params = HashMap<String, Any>()
        params["Source"] = this.analyticsSource
        params["Join Type"] = "Application"
        // Read synchronously from LiveData; when no meeting is current, only "Source" and "Join
        // Type" are sent.
        val meeting = MeetingsHandler.currentMeetingLiveData.value
        if ( meeting != null) {
            meeting.sessionId?.let { sessionId ->
                params["Meeting ID"] = sessionId
            }
            meeting.meetingRecordLiveData.value?.let { record ->
                record.meetingRecord?.roomDisplayName?.let {
                    roomName ->
                    params["Meeting Name"] = roomName
                }
            }
        }
        return params
    }

    /**
     * Collapsed layout: the card's top is attached to the dimmer's bottom, placing the card below
     * the dimmer. Cloning the root keeps every other constraint as currently laid out.
     */
    private fun buildCollapsedConstraints(): ConstraintSet {
        val constraints = ConstraintSet()

        constraints.clone(this.root)

        // Both vertical anchors are cleared first so that only the single new connection positions
        // the card; a leftover opposite anchor would still pull on it.
        constraints.clear(R.id.meetings_card_view, ConstraintSet.TOP)
        constraints.clear(R.id.meetings_card_view, ConstraintSet.BOTTOM)

        constraints.connect(R.id.meetings_card_view, ConstraintSet.TOP, R.id.meetings_card_dimmer, ConstraintSet.BOTTOM, 0)
        return constraints
    }

    /**
     * Each comma is a dialer pause before the PIN is sent, for example "+15551234567,,123456".
     */
    private fun getDialString(): String {
        return "${this.countryNumber.text},,${this.pin.text}"
    }

    /**
     * Expanded layout: the card's bottom is aligned with the dimmer's bottom, after the same
     * clearing of both vertical anchors.
     */
    private fun buildExpandedConstraints(): ConstraintSet {
        val constraints = ConstraintSet()

        constraints.clone(this.root)

        constraints.clear(R.id.meetings_card_view, ConstraintSet.TOP)
        constraints.clear(R.id.meetings_card_view, ConstraintSet.BOTTOM)

        constraints.connect(R.id.meetings_card_view, ConstraintSet.BOTTOM, R.id.meetings_card_dimmer, ConstraintSet.BOTTOM, 0)
        return constraints
    }

    /**
     * Arguments fill the format string in this order: dial string, PIN, link. They must match the
     * placeholders in meeting_card_copy_details_text.
     */
    private fun buildShareText(): String {
        return this.countryNumber.context.getString(
            R.string.meeting_card_copy_details_text,
            this.getDialString(),
            this.pin.text.toString(),
            this.link.text.toString())
    }

    /**
     * beginDelayedTransition must come before applyTo so the transition captures the layout before
     * and after the change and animates between them.
     */
    private fun animateCollapse() {
        val transition = AutoTransition()
        transition.duration = ANIMATION_DURATION
        TransitionManager.beginDelayedTransition(this.root, transition)
        this.buildCollapsedConstraints().applyTo(this.root)
        this.arrow.animate().rotationBy(180.0f).start()
    }


    private fun onCopyDetailsClicked(view: View) {
        this.copyDetails()
    }


    private fun onShareClicked(view: View) {
        this.shareDetails()
    }


    private fun onDimmerClicked(view: View) {
        this.closeCard()
    }


    private fun onArrowClicked(view: View) {
        this.closeCard()
    }

    /**
     * Each emission of the current meeting adds an observer on that meeting's roomLiveData; a null
     * meeting adds none. Observers are tied to viewLifecycleOwner and end when the view is
     * destroyed.
     */
    private fun onMyRoomChanged(meeting: VelveRex?) {
        meeting?.roomLiveData?.observe(viewLifecycleOwner) { room ->
            this.onRoomChanged(room)
        }
    }

    private fun onRoomChanged(room: Room?) {
        this.updateRoom(room)
    }


    private fun onPinClicked(view: View) {
        this.copyPin()
    }


    private fun onPinLabelClicked(view: View) {
        this.copyPin()
    }


    private fun onLinkClicked(view: View) {
        this.copyLink()
    }


    private fun onLinkLabelClicked(view: View) {
        this.copyLink()
    }


    private fun onCountryNumberClicked(view: View) {
        this.copyNumber()
    }


    private fun onCountryNameClicked(view: View) {
        this.copyNumber()
    }


    private fun onSelectCountryClicked(view: View) {
        this.showCountryPicker()
    }

    /**
     * The collapse starts at once, while popping the fragment waits ANIMATION_DURATION so the
     * animation can finish first. Handler() binds to the calling thread's looper, which is the
     * click thread here.
     */
    private fun closeCard() {
        this.animateCollapse()

        Handler().postDelayed({
            this.notifyListenerAfterClose()
        }, ANIMATION_DURATION)
    }

    /**
     * If the fragment is detached before the delayed call runs, activity is null and the ?. calls
     * skip both steps.
     */
    private fun notifyListenerAfterClose() {
        // Pop the fragment from the stack
        this.activity?.supportFragmentManager?.popBackStack()
        val activity = this.activity
        // MeetingsCardActivity implements this interface and finishes when called.
        if (activity is CallStateListener) {
            activity.onCallStateChanged()
        }
    }

    /**
     * Flags add keys only when true; for example copyLink passes (true, false), so only "Link
     * Clicked" is added.
     */
    private fun trackInfoCopied(link: Boolean, pin: Boolean) {
        val params = buildAnalyticsParams()
        if (pin) {
            params["Pin Clicked"] = true
        }
        if (link) {
            params["Link Clicked"] = true
        }
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Info copied", params)
    }

    /**
     * Overrides the default "Application" join type with "Guest" when the current meeting is in
     * guest mode.
     */
    private fun trackInfoShared() {
        val params = buildAnalyticsParams()
        MeetingsHandler.currentMeetingLiveData.value?.let { meeting ->
            params["Join Type"] = if (meeting.isGuestMode) "Guest" else "Application"
        }
        AnalyticsTracker.getInstance().logEventWithParams("Meetings - Info shared", params)
    }


    /**
     * Every clip uses the same label from meeting_card_copy_details_label, whatever text it holds.
     */
    private fun copyToClipboard(text: String) {
        val clipboard: ClipboardManager = this.pin.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(this.pin.context.getString(R.string.meeting_card_copy_details_label), text)
        clipboard.setPrimaryClip(clip)
    }


    private fun showCountry(phone: Phone) {
        this.countryName.text = phone.displayName
        // Normalize the number so it always starts with a single "+"
        val num = "+${StringUtils.removePrefix(phone.number, "+")}"
        this.countryNumber.text = num
    }


    /**
     * Opens a system chooser with no title, using the same text as copyDetails. The share event is
     * logged right after the chooser starts, whether or not the user picks a target.
     */
    private fun shareDetails() {
        val sendIntent = Intent()

        sendIntent.action = Intent.ACTION_SEND

        sendIntent.putExtra(Intent.EXTRA_TEXT, this.buildShareText())
        sendIntent.type = "text/plain"

        this.countryNumber.context.startActivity(Intent.createChooser(sendIntent, null))
        this.trackInfoShared()
    }


    /**
     * The card is first snapped to the collapsed layout without animation. Expansion is posted for
     * 1 ms later, so the transition starts from that collapsed layout once onCreateView has
     * returned.
     */
    private fun applyInitialState() {
        this.buildCollapsedConstraints().applyTo(this.root)
        Handler().postDelayed({
            this.animateExpand()
        }, 1)
    }

    private fun animateExpand() {
        val transition = AutoTransition()
        transition.duration = ANIMATION_DURATION
        TransitionManager.beginDelayedTransition(this.root, transition)
        this.buildExpandedConstraints().applyTo(this.root)
        this.arrow.animate().rotationBy(180.0f).start()
    }

    /**
     * Returns early so an empty picker dialog is never shown.
     */
    private fun showCountryPicker() {
        if (MeetingsHandler.getPhones().isEmpty()) {
            return
        }

        // Null keys are dropped and the list is sorted; the same list is handed to the click
        // callback so `which` indexes the order the user saw.
        val keys = ArrayList(MeetingsHandler.getPhones().keys.filterNotNull())
        CollectionUtils.sort(keys)
        val builder = AlertDialog.Builder(this.countryName.context)
        builder.setTitle(this.countryName.context.getString(R.string.meeting_card_select_country_dialog_title))

        builder.setItems(keys.toTypedArray<CharSequence>()) { dialog: DialogInterface?,
                                                           which: Int ->
            this.onCountrySelected(keys, dialog, which)
        }

        builder.show()
    }

    private fun onCountrySelected(
        keys: ArrayList<String>,
        dialog: DialogInterface?,
        which: Int
    ) {
        // The map is read again at click time; if that key no longer has a phone, the selection is
        // ignored.
        val key = keys[which]
        val selected = MeetingsHandler.getPhones()[key]
        if ( selected != null) {
            this.showCountry(selected)
        }
    }

    /**
     * Shown centered on screen rather than at the default toast position.
     */
    private fun showToast(@StringRes messageResId: Int) {
        val toast = Toast.makeText(this.countryName.context, messageResId, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * A null room leaves all fields unchanged. A non-null room also reruns selectDefaultPhone,
     * which replaces any country chosen manually.
     */
    private fun updateRoom(room: Room?) {
        if (room != null) {
            this.pin.text = room.pinCode
            this.link.text =
                MeetingParticipantUtils.buildMeetingLink(room.pinCode)
            this.selectDefaultPhone()
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // API
    //////////////////////////////////////////////////////////////////////////////////////////
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 1 with resultCode -1 (Activity.RESULT_OK) closes the card; every other
        // result is ignored.
        if (requestCode == 1) {
            if ( resultCode == -1) {
                this.closeCard()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(
            R.layout.meeting_card_layout, container, false)

        this.root = view.findViewById(R.id.meetings_card_root)
        this.arrow = view.findViewById(R.id.meeting_card_arrow)
        this.pin = view.findViewById(R.id.meeting_pin_text)
        this.link = view.findViewById(R.id.meeting_link_text)
        this.countryName = view.findViewById(R.id.country_name)
        this.countryNumber = view.findViewById(R.id.country_number)

        // Fills the card from the user's own room before any observers exist, so data appears even
        // when the watch argument is false.
        this.updateRoom(MeetingsHandler.getMyRoom())

        // Without arguments, the current meeting is not observed and analyticsSource keeps its
        // default.
        this.arguments?.let { args ->
            val watch = args.getBoolean("MEETING_CARD_FRAGMENT_SHOW_MY_ROOM_DETAILS", false)
            if (watch) {
                MeetingsHandler.currentMeetingLiveData.observe(viewLifecycleOwner) { meeting ->
                    this.onMyRoomChanged(meeting)
                }
            }
            this.analyticsSource = args.getString("MEETING_CARD_FRAGMENT_ANALYTICS_SOURCE", "My Personal Meeting Info")
        }

        this.pin.setOnClickListener { view -> this.onPinClicked(view) }
        view.findViewById<View>(R.id.meeting_pin_label).setOnClickListener { view -> this.onPinLabelClicked(view) }
        this.link.setOnClickListener { view -> this.onLinkClicked(view) }
        view.findViewById<View>(R.id.meeting_link_label).setOnClickListener { view -> this.onLinkLabelClicked(view) }
        this.countryNumber.setOnClickListener { view -> this.onCountryNumberClicked(view) }
        this.countryName.setOnClickListener { view -> this.onCountryNameClicked(view) }
        view.findViewById<View>(R.id.select_country_button).setOnClickListener { view -> this.onSelectCountryClicked(view) }
        view.findViewById<View>(R.id.meetings_card_copy).setOnClickListener { view -> this.onCopyDetailsClicked(view) }
        view.findViewById<View>(R.id.meetings_card_share).setOnClickListener { view -> this.onShareClicked(view) }
        view.findViewById<View>(R.id.meetings_card_dimmer).setOnClickListener { v -> this.onDimmerClicked(v) }
        view.findViewById<ImageButton>(R.id.meeting_card_arrow).setOnClickListener { view -> this.onArrowClicked(view) }

        // Must run after root and arrow are assigned, because both animation paths use them.
        this.applyInitialState()

        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
