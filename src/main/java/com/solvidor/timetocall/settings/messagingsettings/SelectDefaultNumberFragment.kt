/*
 * Lists the user's inbox numbers as radio buttons grouped under inbox-name headers, and saves the
 * tapped one as the default number. populateRadioGroup runs from onViewCreated and reads the
 * inboxes and the current default from the injected store. It adds one header per inbox that has
 * DIDs, followed by one button per DID. Buttons whose number has SMS disabled for the Offnet
 * category stay visible but disabled. The button whose number matches the stored default is
 * checked at the start.
 */
package com.solvidor.timetocall.settings.messagingsettings

import android.annotation.SuppressLint
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import syrabex.DefaultNumberStore as MainBusinessNumberManager
import com.vocalocity.Administration.R
import com.solvidor.infrastructure.i18n.PhoneUtils
import com.solvidor.messaging.netwotk.bi.TelneLixData
import app.chat.ContactsUtils
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSelectDefaultNumberBinding
import com.solvidor.messaging.MessagingManager
import com.solvidor.messaging.NetworkType2 as NumberCategory
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class SelectDefaultNumberFragment : Hilt_SelectDefaultNumberFragment() {

    @Inject
    lateinit var mainBusinessNumberManager: MainBusinessNumberManager

    @Inject
    lateinit var messaging: MessagingManager

    private lateinit var radioGroup: RadioGroup

    private var _binding: FragmentSelectDefaultNumberBinding? = null
    private val binding get() = _binding!!

    @SuppressLint("VisibleForTests")
    private fun populateRadioGroup() {
        // The group is looked up by id in the activity's view hierarchy, so it must be attached by
        // the time onViewCreated runs.
        radioGroup = requireActivity().findViewById(R.id.select_number_radio_group)
        val inboxes: Collection<TelneLixData> = mainBusinessNumberManager.inboxesWithPersonal
        val defaultNumber: String = mainBusinessNumberManager.defaultNumber

        val disableMessagingManager = messaging.getDisableMessagingManager()
        for (currentMailbox in inboxes) {
            val groupName = currentMailbox.autoAttendantName
            // attachToRoot is false, so the header takes its layout params from radioGroup but is
            // only added when the inbox has at least one DID.
            val header = LayoutInflater.from(context).inflate(R.layout.select_number_header, radioGroup, false) as TextView
            header.text = groupName

            var headerAdded = false
            for (number in currentMailbox.dids) {
                // Add the group header only before the first DID, so a group without DIDs shows no header
                if (!headerAdded) {
                    radioGroup.addView(header)
                    headerAdded = true
                }

                val radioButton = LayoutInflater.from(context).inflate(R.layout.select_number_radio_button, radioGroup, false) as RadioButton
                radioButton.text = ContactsUtils.getDisplayNameOrNumber(number, context)
                // The tag keeps the raw DID, because the text may be replaced by a contact's
                // display name.
                radioButton.tag = number
                radioButton.setOnClickListener { selectNumber(it) }
                val category = NumberCategory.Offnet
                // A disabled button is still added and can still be checked below if it matches
                // the default, but the user cannot tap it.
                if (disableMessagingManager.isSmsDisabledFor(category, number)) {
                    radioButton.isEnabled = false
                }

                radioGroup.addView(radioButton)

                // PhoneNumberUtils.compare ignores separators such as spaces and dashes, so a
                // stored default still matches a DID written in a different format.
                if (PhoneNumberUtils.compare(defaultNumber, number)) {
                    radioGroup.check(radioButton.id)
                }
            }
        }
    }

    private fun selectNumber(view: View) {
        val radioButton = view as RadioButton
        // The button tag holds the DID, which is converted to E.164 before being stored.
        // The choice is saved at once on click, with no confirm step.
        val selectedNumber = radioButton.tag?.toString() ?: radioButton.text.toString()
        // The last argument is returned when the number cannot be formatted, so in that case the
        // unformatted DID is stored.
        mainBusinessNumberManager.setDefaultNumber(
            ContactsUtils.getFormattedNumberOrDefault(
                view.context,
                selectedNumber,
                PhoneUtils.PhoneNumberFormat.E164,
                selectedNumber
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSelectDefaultNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The radio group is rebuilt from the store each time a new view is created, so the
        // checked button always follows the currently stored default.
        populateRadioGroup()
    }
}
