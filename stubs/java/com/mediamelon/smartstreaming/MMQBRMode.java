// Stand-in for the MediaMelon SmartStreaming SDK (not served by any reachable registry), written
// from the callers in this app: the quality-based-rate mode of a session.
package com.mediamelon.smartstreaming;

public enum MMQBRMode {
    QBRModeDisabled
}
