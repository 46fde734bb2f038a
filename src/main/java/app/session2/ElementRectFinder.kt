/*
 * Finds the on-screen rectangles of web page elements that must be masked. It runs a script in a
 * WebView and turns the script's JSON result into screen-space Rects. The caller's thread posts
 * the work to the WebView and blocks on a latch until the script callback or an error path
 * releases it. The rectangles come back in CSS pixels relative to the page viewport. They are
 * truncated to integers, scaled by the display density and shifted by the WebView's screen
 * location.
 */
package app.session2

import android.graphics.Rect
import android.os.Build
import android.webkit.WebView
import app.graphics.RectUtils
import app.util.ViewUtils
import com.cyvazo.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONArray
import java.util.concurrent.CountDownLatch

object ElementRectFinder {

    private val tag = ElementRectFinder::class.java.simpleName

    /**
     * Read lazily, so it is first computed inside the script callback on the WebView's thread.
     */
    private val density by lazy {
        ContactDataSourceImpl.getDensity()
    }

    /**
     * Blocks the calling thread until the posted block finishes, so it must not be called from the
     * thread that runs the WebView's posted work. It returns an empty list when JavaScript is off,
     * on API levels below 19, when the script returns null or when parsing fails.
     */
    fun findHiddenRects(webView: WebView): List<Rect> {
        var hiddenRects = listOf<Rect>()
        val onCompleteLatch = CountDownLatch(1)
        webView.post {
            // evaluateJavascript exists only from KitKat, hence the version check.
            if (webView.settings.javaScriptEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val webViewLocation = ViewUtils.getLocationOnScreen(webView)
                val javaScript = generateGetSmartlookHideJavaScript()
                try {
                    webView.evaluateJavascript(javaScript) {
                        it?.let {
                            // The script result arrives as a JSON-encoded value, and stripping the
                            // quotes and escaped quotes leaves a bare nested array such as
                            // [[10,20,30,40]].
                            val boundingRects = it.replace("\\\"", "")
                                .replace("\"", "")
                            // Unparseable text falls back to an empty array, which yields no
                            // rectangles.
                            val jsonArray = try {
                                JSONArray(boundingRects)
                            } catch (err: Exception) {
                                EventDescriber.logException(
                                    LogAspect.PRIVATE, tag, err
                                )
                                JSONArray()
                            }
                            val boundingClientRects = arrayListOf<BoundingClientRect>()
                            // If getJSONArray throws while mapping, no rectangles are collected.
                            // If a later parse throws, the entries added before it are kept.
                            try {
                                (0 until jsonArray.length()).map {
                                    jsonArray.getJSONArray(it)
                                }.forEach {
                                    boundingClientRects.add(BoundingClientRect.parse(it))
                                }
                            } catch (err: Exception) {
                                EventDescriber.logException(
                                    LogAspect.PRIVATE, tag, err
                                )
                            }
                            hiddenRects = boundingClientRects.asSequence().map {
                                it.toRect()
                            }.toList()
                            // Scaling comes before the offset, so the screen offset, which is
                            // already in device pixels, is not scaled again.
                            hiddenRects.forEach { RectUtils.scale(it, density) }
                            hiddenRects.forEach { it.offset(webViewLocation.x, webViewLocation.y) }
                        }
                        // Counted down whether or not the result was null, so the waiting caller
                        // is always released once the callback runs.
                        onCompleteLatch.countDown()
                    }
                } catch (err: Exception) {
                    EventDescriber.logException(
                        LogAspect.PRIVATE, tag, err
                    )
                    onCompleteLatch.countDown()
                }
            } else {
                onCompleteLatch.countDown()
            }
        }
        onCompleteLatch.await()

        // Written on the WebView's thread and read here after await(), which makes the write
        // visible to this thread.
        return hiddenRects
    }

    /**
     * The script selects elements with the hide class, plus inputs that are not button or submit
     * types and lack the show class. An error while iterating is caught in the page, so the array
     * collected so far is still returned.
     */
    private fun generateGetSmartlookHideJavaScript(): String {
        // Evaluates to an array of [left, top, width, height] for every element that has to be hidden
        val jsCode =
            "var rectanglesToOverlay = [];\n" + "var elementsToHide = document.querySelectorAll('.smartlook-hide," + "input:not(" + "[type=\"button\"]):not(" + "[type=\"submit\"]):not(" + "" + "" + ".smartlook-show)');\n" + "try { [].forEach.call(elementsToHide, function (elem, index) {\n" + "    var rect = elem.getBoundingClientRect();\n" + "    rectanglesToOverlay.push([rect.left, rect.top, rect.width, rect.height]);\n" + "}) } catch (e) { console.log(e) };\n" + "rectanglesToOverlay;"
        return jsCode
    }

    /**
     * x and left, and y and top, always hold the same values because parse copies them.
     */
    data class BoundingClientRect(
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val left: Double,
        val top: Double,
        val right: Double,
        val bottom: Double
    ) {
        /**
         * toInt truncates toward zero, so left 10.7 becomes 10.
         */
        fun toRect(): Rect {
            return Rect(
                left.toInt(), top.toInt(), right.toInt(), bottom.toInt()
            )
        }

        companion object {
            /**
             * Expects at least four numbers and throws JSONException otherwise. For example,
             * [10.5, 20, 30, 40] gives right 40.5 and bottom 60.
             */
            fun parse(jsonArray: JSONArray): BoundingClientRect {
                val x = jsonArray.getDouble(0)
                val y = jsonArray.getDouble(1)
                val width = jsonArray.getDouble(2)
                val height = jsonArray.getDouble(3)
                val left = x
                val top = y
                val right = left + width
                val bottom = top + height
                return BoundingClientRect(
                    x,
                    y,
                    width,
                    height,
                    left,
                    top,
                    right,
                    bottom
                )
            }
        }
    }
}
