package com.solvidor.timetocall.utils.international

import com.google.gson.annotations.SerializedName
import app.chat.ContactsUtils
import com.solvidor.infrastructure.i18n.PhoneUtils
import com.solvidor.timetocall.SolvidorMobile

/**
 * Holds one country's support links, phone numbers, sounds and feature flags, built by Gson or by
 * CountriesData merging. localeIdentifier is assigned separately after construction. The two phone
 * methods turn the support number into display and dial forms through ContactsUtils, using the
 * application context of the SolvidorMobile singleton.
 */
class CountryValues(
    val contactUsMobile: String?,
    val vbcSupportPageMobile: String?,
    val systemStatus: String?,
    @field:SerializedName("https://www.company.example/business/legal-policy-center/essentials/tos/") val termsOfService: String?,
    @field:SerializedName("https://www.company.example/privacy-policy") val privacyPolicy: String?,
    val contactSupportPhoneNumberMobile: String?,
    val supportEmail: String?,
    val isSmsSupported: Boolean,
    val isTelneLixSupported: Boolean,
    val ringingSound: String?,
    val incomingWaitingSound: String?,
    val countryName: String?,
    val isContactSupportPhoneNumberTollFree: Boolean,
    val nqtPhoneNumber: String?,
) {
    /**
     * Not a constructor parameter, so it must be assigned before any read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var localeIdentifier: String

    /**
     * Precondition: contactSupportPhoneNumberMobile must be non-null, or the !! throws before any
     * formatting happens.
     */
    fun phoneSupportInternationalFormatting(): String? {
        return ContactsUtils.getFormattedNumber(
            SolvidorMobile.getInstance().applicationContext,
            contactSupportPhoneNumberMobile!!,
            PhoneUtils.PhoneNumberFormat.INTERNATIONAL
        )
    }

    /**
     * Depends on phoneSupportInternationalFormatting, so the same non-null precondition holds. It
     * also throws if that formatting returns null, and only then is the formatted string reduced
     * to digits.
     */
    fun phoneSupportLinkify(): String? {
        return ContactsUtils.getNumberDigits(
            SolvidorMobile.getInstance().applicationContext,
            phoneSupportInternationalFormatting()!!,
            PhoneUtils.PhoneNumberFormat.INTERNATIONAL
        )
    }

    /**
     * Returns the same fixed link for every country. It reads no field.
     */
    fun urlPatents(): String {
        return "http://www.company.example/corporate/press_patents.php"
    }
}
