package app.meetings.db

/**
 * Posted on the app's event bus once MeetingsDBHelper.clearAll has emptied the meetings database.
 */
class MeetingsClearedEvent
