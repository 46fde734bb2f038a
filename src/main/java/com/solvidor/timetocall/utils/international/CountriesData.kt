/*
 * Looks up per-country support data by country code, falling back to the "US" entry for unknown
 * codes. getMixedCountryData merges two entries into one user-specific result and caches it in
 * currentUserCountryValues. That cache is returned on every call until clearUserProperties resets
 * it. Every fallback path needs a "US" key in the map, or it throws.
 */
package com.solvidor.timetocall.utils.international

class CountriesData(private val countriesDataDict: HashMap<String, CountryValues>) {
    private val DEFAULT_COUNTRY_CODE = "US"
    /**
     * Throws NullPointerException if the map has no "US" entry.
     */
    private fun defaultCountryValues(): CountryValues {
        return countriesDataDict[DEFAULT_COUNTRY_CODE]!!
    }

    /**
     * Cache for getMixedCountryData. Once set, it is not rebuilt for other arguments, so clear it
     * when the user's countries change.
     */
    var currentUserCountryValues: CountryValues? = null

    fun clearUserProperties() {
        currentUserCountryValues = null
    }

    fun getCountryValues(countryCode: String): CountryValues {
        return countriesDataDict[countryCode] ?: defaultCountryValues()
    }

    fun getIsCountryCodeSupported(countryCode: String): Boolean {
        return countriesDataDict.containsKey(countryCode)
    }

    /**
     * Returns null for an unknown code. A known entry throws if its lateinit localeIdentifier was
     * never assigned.
     */
    fun getSupportedLocaleIdentifierByCountryCode(isoCountryName: String): String? {
        return countriesDataDict[isoCountryName]?.localeIdentifier
    }

    /**
     * Keeps only codes whose entry has a mobile support phone number. The order follows the
     * HashMap keys and is not sorted.
     */
    fun getNonInternationalCountryCodes(): List<String> {
        return countriesDataDict.keys.filter {
            countriesDataDict[it]!!.contactSupportPhoneNumberMobile != null
        }
    }

    /**
     * Links, email, sounds and country name come from the international country. The support
     * phone, nqt number and the three flags come from the world-office country. A null field falls
     * back to the US value. For example, with "FR" absent and "DE" present, links come from US,
     * while the phone comes from DE, or from US if DE's phone is null. The Boolean flags have no
     * per-field fallback: they are the world-office entry's own values, or US's when that code is
     * unknown.
     */
    fun getMixedCountryData(internationalCountryCode: String, worldOfficeCountryCode: String): CountryValues {
        if (currentUserCountryValues == null) {
            val defaultCountryData = defaultCountryValues()
            val internationalCountryData = countriesDataDict[internationalCountryCode] ?: defaultCountryData
            val worldOfficeCountryData = countriesDataDict[worldOfficeCountryCode] ?: defaultCountryData
            currentUserCountryValues = CountryValues(
                contactUsMobile = internationalCountryData.contactUsMobile ?: defaultCountryData.contactUsMobile,
                vbcSupportPageMobile = internationalCountryData.vbcSupportPageMobile ?: defaultCountryData.vbcSupportPageMobile,
                systemStatus = internationalCountryData.systemStatus ?: defaultCountryData.systemStatus,
                termsOfService = internationalCountryData.termsOfService ?: defaultCountryData.termsOfService,
                privacyPolicy = internationalCountryData.privacyPolicy ?: defaultCountryData.privacyPolicy,
                contactSupportPhoneNumberMobile = worldOfficeCountryData.contactSupportPhoneNumberMobile ?: defaultCountryData.contactSupportPhoneNumberMobile,
                supportEmail = internationalCountryData.supportEmail ?: defaultCountryData.supportEmail,
                isSmsSupported = worldOfficeCountryData.isSmsSupported,
                isTelneLixSupported = worldOfficeCountryData.isTelneLixSupported,
                ringingSound = internationalCountryData.ringingSound ?: defaultCountryData.ringingSound,
                incomingWaitingSound = internationalCountryData.incomingWaitingSound ?: defaultCountryData.incomingWaitingSound,
                countryName = internationalCountryData.countryName ?: defaultCountryData.countryName,
                isContactSupportPhoneNumberTollFree = worldOfficeCountryData.isContactSupportPhoneNumberTollFree,
                nqtPhoneNumber = worldOfficeCountryData.nqtPhoneNumber ?: defaultCountryData.nqtPhoneNumber,
            )
        }

        return currentUserCountryValues!!
    }
}
