// Stand-in for the session-recording SDK's rendering modes (the SDK itself is not here).
package com.cyvazo.sdk.smartlook.analytics.video.annotations;

public enum RenderingMode {
    NATIVE,
    WIREFRAME,
    NO_RENDERING
}
