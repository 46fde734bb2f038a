package models

/** An account phone number offered as caller id (account/{accountId}/phoneNumbers). */
typealias AccountPhoneNumber = com.solvidor.timetocall.settings.nmac.network.UCaaSPhoneNumber
