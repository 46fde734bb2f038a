package com.solvidor.messaging.realtimeevents.processStatusUpdate.network;

/**
 * The update carried by a PROCESS_STATUS_UPDATE message. The app parses it but reads none of its
 * fields, so nothing of it is kept.
 */
public class ProcessStatusMessageUpdate {
}
