package app.session2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object FlavorUtils
{
	/**
	 * Runs code only when the flavors contain 'nativeapp'.
	 *
	 * @param toRun code to be run
	 * @param flavors List of current flavors
	 * @return result of [toRun], or `null` when it was not run
	 */
	fun <T> runIfNativeApp(toRun: () -> T, flavors: List<String>): T?
	{
		// Exact, case-sensitive match. toRun is not invoked at all otherwise.
		return if (flavors.contains("nativeapp"))
		{
			toRun.invoke()
		} else
		{
			null
		}
	}

	/**
	 * Find out if current flavors contains 'nativeapp'.
	 *
	 * @param flavors of names to be checked
	 * @return `true`, if flavors contains native-app flavor
	 */
	fun containsNativeApp(flavors: List<String>): Boolean
	{
		// Equivalent to flavors.contains("nativeapp").
		for (flavor in flavors)
		{
			if ("nativeapp" == flavor)
			{
				return true
			}
		}
		return false
	}

	/**
	 * Format a [Date] to ISO 8601 extended date time format in UTC, with millisecond precision
	 *
	 * @param date to be converted
	 * @return date converted to `String`
	 */
	fun formatIsoUtc(date: Date): String
	{
		// A new formatter per call, because SimpleDateFormat instances must not be shared across
		// threads. Locale.US keeps ASCII digits on any device.
		val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
		// With UTC the XXX offset prints as "Z" rather than "+00:00".
		formatter.timeZone = TimeZone.getTimeZone("UTC")
		return formatter.format(date)
	}
}
