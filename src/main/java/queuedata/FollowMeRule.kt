package queuedata

/**
 * One call queue the extension is an agent of, as the extension's call-queues list gives it;
 * loggedIn is this extension's state in the queue (from the queue's status): whether the queue
 * rings it now.
 */
data class FollowMeRule(
    val queueId: String,
    val name: String?,
    var loggedIn: Boolean = false
)
