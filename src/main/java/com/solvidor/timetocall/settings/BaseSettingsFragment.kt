package com.solvidor.timetocall.settings

/**
 * The base of the settings menus (the settings list and never miss a call).
 */
abstract class BaseSettingsFragment : BaseFragment()
