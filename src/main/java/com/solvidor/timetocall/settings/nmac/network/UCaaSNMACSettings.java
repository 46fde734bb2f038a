/*
 * Serializable model of the NMAC settings payload: a choice string plus NmacSettings. NmacSettings
 * groups four optional blocks (send to voicemail, forward all calls, simultaneous ring, follow me)
 * and a caller ID int. The copy constructors nest: copying the top level always builds a new
 * NmacSettings, which copies each block only when it is non-null. Blocks that hold lists get a new
 * ArrayList but share the NumberToRing elements. So adding or removing numbers in a copy leaves
 * the original list alone, but changing an element's number or seconds affects both.
 */
package com.solvidor.timetocall.settings.nmac.network;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * UCaaS NMAC settings POJO.
 */
public class UCaaSNMACSettings implements Serializable {
    private String choice;
    private NmacSettings settings;

    public String getChoice() {
        return choice;
    }

    public NmacSettings getSettings() {
        return settings;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public void setSettings(NmacSettings settings) {
        this.settings = settings;
    }

    public UCaaSNMACSettings() {

    }

    /**
     * other.getSettings() must not be null, because the NmacSettings copy constructor reads from
     * it at once and would throw NullPointerException.
     */
    public UCaaSNMACSettings(UCaaSNMACSettings other) {
        this.choice = other.getChoice();
        this.settings = new NmacSettings(other.getSettings());
    }

    public UCaaSNMACSettings (String choice, NmacSettings settings) {
        this.choice = choice;
        this.settings = settings;
    }

    public static class NmacSettings implements Serializable {
        private SendToVoiceMailSetting sendToVoicemail;
        private ForwardAllCallsSetting forwardAllCalls;
        private SimultaneousRingSetting simultaneousRing;
        private FollowMeSetting followMe;
        /**
         * Stays 0 unless set, including when the four-block constructor is used.
         */
        private int callerIdOnForwardedCallId;

        public NmacSettings() {

        }

        public NmacSettings(NmacSettings other) {
            // Null blocks stay null in the copy, so a missing block is never turned into an empty
            // one.
            this.sendToVoicemail = (other.getSendToVoicemail() != null)? new SendToVoiceMailSetting(other.getSendToVoicemail()) : null;
            this.forwardAllCalls = (other.getForwardAllCalls() != null)? new ForwardAllCallsSetting(other.getForwardAllCalls()) : null;
            this.simultaneousRing = (other.getSimultaneousRing() != null)? new SimultaneousRingSetting(other.getSimultaneousRing()) : null;
            this.followMe = (other.getFollowMe() != null)? new FollowMeSetting(other.getFollowMe()) : null;
            this.callerIdOnForwardedCallId = other.getCallerIdOnForwardedCallId();
        }

        /**
         * Stores the given blocks by reference and leaves callerIdOnForwardedCallId at 0.
         */
        public NmacSettings(SendToVoiceMailSetting aSendToVoiceMailSetting, ForwardAllCallsSetting aForwardAllCallsSetting,
                SimultaneousRingSetting aSimultaneousRingSetting, FollowMeSetting aFollowMeSetting) {
            this.sendToVoicemail = aSendToVoiceMailSetting;
            this.forwardAllCalls = aForwardAllCallsSetting;
            this.simultaneousRing = aSimultaneousRingSetting;
            this.followMe = aFollowMeSetting;

        }

        public int getCallerIdOnForwardedCallId() {
            return callerIdOnForwardedCallId;
        }

        public FollowMeSetting getFollowMe() {
            return followMe;
        }

        public ForwardAllCallsSetting getForwardAllCalls() {
            return forwardAllCalls;
        }

        public SendToVoiceMailSetting getSendToVoicemail() {
            return sendToVoicemail;
        }

        public SimultaneousRingSetting getSimultaneousRing() {
            return simultaneousRing;
        }

        public void setCallerIdOnForwardedCallId(int callerIdOnForwardedCallId) {
            this.callerIdOnForwardedCallId = callerIdOnForwardedCallId;
        }

        public void setFollowMe(FollowMeSetting followMe) {
            this.followMe = followMe;
        }

        public void setForwardAllCalls(ForwardAllCallsSetting forwardAllCalls) {
            this.forwardAllCalls = forwardAllCalls;
        }

        public void setSendToVoicemail(SendToVoiceMailSetting sendToVoicemail) {
            this.sendToVoicemail = sendToVoicemail;
        }

        public void setSimultaneousRing(SimultaneousRingSetting simultaneousRing) {
            this.simultaneousRing = simultaneousRing;
        }

        /**
         * One entry in a ring list: a number and how many seconds to ring it.
         */
        public static class NumberToRing implements Serializable {
            private String phoneNumber;
            private int ringForSeconds;

            public NumberToRing (String phoneNumber, int ringForSeconds) {
                this.phoneNumber = phoneNumber;
                this.ringForSeconds = ringForSeconds;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public int getRingForSeconds() {
                return ringForSeconds;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public void setRingForSeconds(int ringForSeconds) {
                this.ringForSeconds = ringForSeconds;
            }
        }

        public static class FollowMeSetting implements Serializable{
            private ArrayList<NumberToRing> numbersToRing;
            private String voicemailExtension;

            public FollowMeSetting() {

            }

            public FollowMeSetting (FollowMeSetting other) {
                // The list is copied but its NumberToRing elements are shared; a null list in the
                // source throws NullPointerException.
                this.numbersToRing = new ArrayList<>(other.getNumbersToRing());
                this.voicemailExtension = other.getVoicemailExtension();
            }

            public FollowMeSetting (ArrayList<NumberToRing> aNumbersToRing,
                                    String voiceMailExtension) {
                // Keeps the caller's list itself, so later changes to that list show up here.
                this.numbersToRing = aNumbersToRing;
                this.voicemailExtension = voiceMailExtension;
            }

            public ArrayList<NumberToRing> getNumbersToRing(){
                return numbersToRing;
            }

            public String getVoicemailExtension(){
                return voicemailExtension;
            }

            public void setNumbersToRing(ArrayList<NumberToRing> numbersToRing) {
                this.numbersToRing = numbersToRing;
            }

            public void setVoicemailExtension(String voicemailExtension) {
                this.voicemailExtension = voicemailExtension;
            }
        }

        public static class SimultaneousRingSetting implements Serializable {
            private ArrayList<NumberToRing> numbersToRing;
            private int sendToVoicemailAfterSeconds;

            public SimultaneousRingSetting () {

            }

            public SimultaneousRingSetting (SimultaneousRingSetting other) {
                // Same sharing rule as FollowMeSetting: a new list, the same elements, and failure
                // if the source list is null.
                this.numbersToRing = new ArrayList<>(other.getNumbersToRing());
                this.sendToVoicemailAfterSeconds = other.getSendToVoicemailAfterSeconds();
            }

            public SimultaneousRingSetting(ArrayList<NumberToRing> aNumbersToRing, int aSendToVoicemailAfterSeconds) {
                this.numbersToRing = aNumbersToRing;
                this.sendToVoicemailAfterSeconds = aSendToVoicemailAfterSeconds;
            }

            public ArrayList<NumberToRing> getNumbersToRing() {
                return numbersToRing;
            }

            public int getSendToVoicemailAfterSeconds() {
                return sendToVoicemailAfterSeconds;
            }

            public void setNumbersToRing(ArrayList<NumberToRing> numbersToRing) {
                this.numbersToRing = numbersToRing;
            }

            public void setSendToVoicemailAfterSeconds(int sendToVoicemailAfterSeconds) {
                this.sendToVoicemailAfterSeconds = sendToVoicemailAfterSeconds;
            }
        }

        public static class ForwardAllCallsSetting implements Serializable {
            private String phoneNumber;

            public ForwardAllCallsSetting() {

            }

            public ForwardAllCallsSetting(ForwardAllCallsSetting other) {
                // Copying the reference is enough, because a String cannot change.
                this.phoneNumber = other.getPhoneNumber();
            }

            public ForwardAllCallsSetting(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }
        }

        public static class SendToVoiceMailSetting implements Serializable {
            private int afterSeconds;

            public SendToVoiceMailSetting () {

            }

            public SendToVoiceMailSetting(SendToVoiceMailSetting other) {
                // Only the int needs copying, so this copy is fully independent.
                this.afterSeconds = other.getAfterSeconds();
            }

            public SendToVoiceMailSetting(int afterSeconds) {
                this.afterSeconds = afterSeconds;
            }

            public int getAfterSeconds() {
                return afterSeconds;
            }

            public void setAfterSeconds(int afterSeconds) {
                this.afterSeconds = afterSeconds;
            }
        }
    }
}
