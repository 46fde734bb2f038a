/*
 * Builds a Segment middleware that passes each payload on unchanged to the next step in the chain.
 */
package app.integrations.segment

import com.segment.analytics.Middleware
import com.cyvazo.sdk.smartlook.integrations.segment.SegmentMiddlewareOption
import core.App
import kotlin.experimental.or
import sdk.SdkComponent

internal class SegmentMiddlewareFactory {
    companion object Defaults

    private val sdkComponent: SdkComponent by lazy { App.instance.getSdkComponent() }

    /**
     * ORs the option codes together, starting from zero, so an empty list yields 0.
     */
    private fun encodeOptions(segmentMiddlewareOptions: List<SegmentMiddlewareOption>): Byte =
        segmentMiddlewareOptions.fold(0.toByte()) { acc, option -> acc or option.code }

    fun createMiddleware(segmentMiddlewareOptions: List<SegmentMiddlewareOption>?): Middleware {
        // A null list falls back to the ENABLE_DEFAULT code.
        val optionsEncoded = segmentMiddlewareOptions?.let { encodeOptions(it) }
            ?: SegmentMiddlewareOption.ENABLE_DEFAULT.code

        return Middleware { chain -> chain.proceed(chain.payload()) }
    }
}
