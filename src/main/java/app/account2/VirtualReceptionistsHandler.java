package app.account2;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.solvidor.vbs.account.network.login.VirtualReceptionist;

import app.logging.Logger2;
import app.logging.LoggerProvider;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Filters received Virtual Receptionists and hands them to the DAO for storing.
 */
public class VirtualReceptionistsHandler {
    /**
     * Handle storing/updating of list of received Virtual Receptionists.
     *  @param receptionists received VirtualReceptionist account details
     * @param dao DAO that stores the filtered receptionists
     * @param sharedPrefs SharedPreferences to store the phone numbers into
     * @param isTextFromBusinessNumberAllowed a flag determining whether text messages can be sent using the Business Number feature
     */
    void handleVirtualReceptionists(VirtualReceptionist[]
                                         receptionists, @NonNull
                                             VirtualReceptionistsDao dao, @NonNull
                                             SharedPreferences sharedPrefs,
                                     boolean
                                             isTextFromBusinessNumberAllowed) {
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.ACCOUNT,
                "VirtualReceptionistsHandler:handleVirtualReceptionists() "
                + "Virtual Receptionists: " + Arrays.toString(receptionists) + ""
                + dao + "" +
                sharedPrefs + ", isTextFromBusinessNumberAllowed: " + isTextFromBusinessNumberAllowed);

        if (isTextFromBusinessNumberAllowed && receptionists != null && receptionists.length != 0) {
            dao.updateReceptionists(
                    filterValidReceptionists(receptionists), sharedPrefs);
        }
    }

    /**
     * Filter invalid Virtual Receptionists -- these are ones which are disabled or have neither valid phone numbers nor Facebook pages.
     *
     * @param receptionists All Virtual Receptionists in an account
     * @return the valid Virtual Receptionists
     */
    @NonNull
    private Collection<VirtualReceptionist>
    filterValidReceptionists(VirtualReceptionist[] receptionists) {
        Collection<VirtualReceptionist> validReceptionists =
                new ArrayList<>(receptionists.length);

        for (VirtualReceptionist receptionist : receptionists) {
            VirtualReceptionist toAdd = new VirtualReceptionist();
            if (null == receptionist || isTextMessageDisabled(receptionist)) {
                continue;
            }
            copyName(receptionist, toAdd);
            copyPhoneNumbers(receptionist, toAdd);
            toAdd.setFacebookPages(receptionist.getFacebookPages());

            if (toAdd.getPhoneNumbers().length > 0 || toAdd.hasFacebookPages()) {
                validReceptionists.add(toAdd);
            }
        }
        return validReceptionists;
    }

    private void copyPhoneNumbers(VirtualReceptionist original, VirtualReceptionist copy) {
        if (null == original.getPhoneNumbers()) {
            original.setPhoneNumbers(new String[0]);
        }
        List<String> phones = new ArrayList<>(original.getPhoneNumbers().length);
        for (int i = 0; i < original.getPhoneNumbers().length; i++) {
            String p = original.getPhoneNumbers()[i];
            if (!StringUtils.isEmpty(p)) {
                phones.add(p);
            }
        }
        copy.setPhoneNumbers(phones.toArray(new String[0]));
    }

    private void copyName(VirtualReceptionist original, VirtualReceptionist copy) {
        if (null == original.getName()) {
            original.setName("");
        }
        copy.setName(original.getName());
    }

    private boolean isTextMessageDisabled(VirtualReceptionist virtualReceptionist) {
        Boolean txtMessageEnabled = virtualReceptionist.getTxtMsgEnabled();

        return null == txtMessageEnabled || !txtMessageEnabled;
    }
}
