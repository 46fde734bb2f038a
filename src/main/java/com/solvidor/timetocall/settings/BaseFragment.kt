package com.solvidor.timetocall.settings

import androidx.fragment.app.Fragment

/**
 * The base of the settings screens that the settings navigation hosts.
 */
abstract class BaseFragment : Fragment()
