package com.solvidor.messaging.netwotk.group.response;

/**
 * The media block of a group response. The app reads none of it (the group avatar comes from
 * pandora), so nothing of it is kept.
 */
public class Media {
}
