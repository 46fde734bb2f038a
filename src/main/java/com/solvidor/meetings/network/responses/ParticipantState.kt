/*
 * Lists participant states; each constant carries a readable label in value, such as "Joined".
 */
package com.solvidor.meetings.network.responses

enum class ParticipantState(val value: String) {
    JOINING("Joining"),
    JOINED("Joined"),
    INVITED("Invited"),
    LEFT("Left"),
    DECLINED("Declined"),
    KICKED("Kicked"),
    ABOUT_TO_BE_KICKED("About To Be Kicked")
}
