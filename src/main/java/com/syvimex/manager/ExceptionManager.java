package com.syvimex.manager;

import com.syvimex.utils.DebugLog;

/**
 * Collects the errors the third platforms and the network report.
 */
public class ExceptionManager {

    public void notifyThirdplatformErroeInfo(String errorCode, String text) {
        DebugLog.error(errorCode, text);
    }
}
