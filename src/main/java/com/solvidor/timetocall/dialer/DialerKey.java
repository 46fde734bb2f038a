/*
 * Enum pairing each dial pad key with the text toString returns and the ToneGenerator DTMF tone
 * that getDtmfValue returns.
 */
package com.solvidor.timetocall.dialer;

import android.media.ToneGenerator;

/** A key of the dial pad: the character it types and the DTMF tone it plays. */
public enum DialerKey {
    ZERO("0", ToneGenerator.TONE_DTMF_0),
    ONE("1", ToneGenerator.TONE_DTMF_1),
    TWO("2", ToneGenerator.TONE_DTMF_2),
    THREE("3", ToneGenerator.TONE_DTMF_3),
    FOUR("4", ToneGenerator.TONE_DTMF_4),
    FIVE("5", ToneGenerator.TONE_DTMF_5),
    SIX("6", ToneGenerator.TONE_DTMF_6),
    SEVEN("7", ToneGenerator.TONE_DTMF_7),
    EIGHT("8", ToneGenerator.TONE_DTMF_8),
    NINE("9", ToneGenerator.TONE_DTMF_9),
    STAR("*", ToneGenerator.TONE_DTMF_S),
    /**
     * TONE_DTMF_P is ToneGenerator's pound-key tone.
     */
    HASH("#", ToneGenerator.TONE_DTMF_P),
    /**
     * Plus has no DTMF tone of its own and plays the same tone as ZERO.
     */
    PLUS("+", ToneGenerator.TONE_DTMF_0);

    private final String character;
    private final int dtmfValue;

    DialerKey(String character, int dtmfValue) {
        this.character = character;
        this.dtmfValue = dtmfValue;
    }

    public int getDtmfValue() {
        return dtmfValue;
    }

    @Override
    public String toString() {
        return character;
    }
}
