/*
 * Lists participant kinds, which Participant parses from its type name.
 */
package com.solvidor.meetings.network.responses

enum class ParticipantType {
    APPLICATION,
    PSTN,
    GUEST
}
