package com.solvidor.timetocall.permissions

/** The Kotlin screens' name for the one runtime-permission manager. */
typealias PermissionsManager = PermissionManager
