/*
 * Builds two lookup maps from a list of businesses. One maps each number string to its NumberInfo;
 * the other maps each number of type "number" to the business that lists it. initHelpers rebuilds
 * both maps from scratch, and the getters expose the key sets of whatever maps the last run built.
 */
package com.solvidor.api.account;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Set;

import app.logging.Logger2;
import app.logging.LoggerProvider;

/**
 * Indexes the numbers of all businesses for lookup by number.
 */
public class BusinessNumberDataHolder {
    private ArrayList<BusinessNumberData> businessNumberDataList;

    /**
     * The list is kept by reference and both maps are built from it here. After the list changes,
     * initHelpers must run again.
     */
    public BusinessNumberDataHolder(ArrayList<BusinessNumberData> businessNumberDataArrays) {
        this.businessNumberDataList = businessNumberDataArrays;
        initHelpers();
    }


    public Set<String> getAllNumberKeys() {
        // A live key set of the map built by the last initHelpers; it holds every number of every
        // type.
        return allNumbersInfoMap.keySet();
    }

    public ArrayList<BusinessNumberData> getDataList() {
        return businessNumberDataList;
    }

    /**
     * Derived from businessNumberDataList and left out of serialization, so initHelpers must
     * rebuild it.
     */
    transient private ArrayMap<String, BusinessNumberData> phoneNumbersMap = new ArrayMap<>();

    public Set<String> getPhoneNumbers() {
        return phoneNumbersMap.keySet();
    }

    public NumberInfo getNumberInfo(String number) {
        return allNumbersInfoMap.get(number);
    }

    transient private ArrayMap<String, NumberInfo> allNumbersInfoMap = new ArrayMap<>();

    public void initHelpers() {
        // Fresh maps replace the old ones, so key sets handed out earlier keep showing the
        // previous contents.
        allNumbersInfoMap = new ArrayMap<>();
        phoneNumbersMap = new ArrayMap<>();

        for (BusinessNumberData business : businessNumberDataList) {

            for (NumberInfo aNumber : business.getNumbers()) {
                String aNumberStr = aNumber.getNumber();
                // Only entries of type number go in here, and the first business in list order
                // keeps the number. If two businesses both list 100, this map points to the
                // earlier one.
                if (aNumber.getType().equals("number") && !phoneNumbersMap.containsKey(aNumberStr)) {
                    phoneNumbersMap.put(aNumberStr, business);
                }
                // Every entry goes in whatever its type, and a later duplicate overwrites the
                // earlier NumberInfo, the opposite of the first-wins rule above.
                allNumbersInfoMap.put(aNumberStr, aNumber);
            }
        }

        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "BusinessNumberDataHolder:initHelpers() phoneNumbersMap = " + phoneNumbersMap);
        LoggerProvider.getLogger().logDebugMessage(Logger2.LogCategory.GENERAL, "BusinessNumberDataHolder:initHelpers() allNumbersInfoMap = " + allNumbersInfoMap);
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BusinessNumberData{");

        sb.append(", phoneNumbers=").append(phoneNumbersMap.keySet());
        sb.append('}');
        return sb.toString();
    }
}
