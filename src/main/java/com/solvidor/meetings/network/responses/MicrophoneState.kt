/*
 * Lists microphone states; DEFAULT is also the fallback for unrecognized input.
 */
package com.solvidor.meetings.network.responses

enum class MicrophoneState { ON, OFF, DEFAULT }
