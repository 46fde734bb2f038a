/*
 * Holds the state of one voicemail card as a Serializable value: whether it is open, the playback
 * position, the speaker choice and the path. Lombok generates its accessors, equality and
 * toString.
 */
package voicemail;

import android.content.Context;

import androidx.annotation.NonNull;

import app.chat.AudioUtils;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class AudioCardState implements Serializable {
    @Getter @Setter boolean cardOpen;
    @Getter int currentTime;
    @Getter(AccessLevel.PRIVATE) boolean loadingError;
    @Getter @Setter boolean speakerOn;
    @Getter String path;
    @Getter(AccessLevel.PRIVATE) boolean inDeleteProcess;

    public AudioCardState(@NonNull Context context){
        // The speaker starts on only when no headset is connected, so playback uses the headset
        // when one is present.
        speakerOn = !AudioUtils.isHeadsetConnected(context);

    }
    public void setCurrentTime(int currentTime){
        this.currentTime = currentTime;
    }
    boolean toggleCardOpen(){
        return cardOpen = !cardOpen;
    }
}
