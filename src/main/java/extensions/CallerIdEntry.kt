package extensions

/** One of the account's extensions (the account extension list). */
typealias CallerIdEntry = com.solvidor.vbs.account.network.UCaaSAccountExtension
