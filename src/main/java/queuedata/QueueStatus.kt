package queuedata

/**
 * A call queue's status: its agents, each with its extension and whether it is logged in (takes
 * the queue's calls).
 */
data class QueueStatus(
    val queueId: String?,
    val agents: List<Agent>?
) {
    data class Agent(val extension: String?, val loggedIn: Boolean)

    fun isLoggedIn(extension: String?) = agents.orEmpty().any { it.extension == extension && it.loggedIn }
}
