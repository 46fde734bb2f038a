/*
 * Reply and forward details that Gson reads and writes under snake_case keys; the generated
 * constructor takes the id and then the flag.
 */
package com.solvidor.messaging.netwotk.extras;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import com.google.gson.annotations.SerializedName;

@ToString
@AllArgsConstructor
public class UserDataExtras {

    @Getter
    @Setter
    @SerializedName("replied_message_id")
    private String repliedMessageId;
    @Getter
    @Setter
    @SerializedName("is_forwarded")
    private boolean isForwarded;

}
