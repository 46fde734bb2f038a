package com.solvidor.meetings.active.apps

/**
 * An error thrown when trying to start a whiteboard that is already running.
 */
class DuplicateWhiteboardException(whiteboardId: String) :
    Exception("Cannot start whiteboard $whiteboardId because it has already started")
