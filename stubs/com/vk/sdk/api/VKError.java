/* Stand-in for the VK SDK member that VK calls: VKError, a failed request or sign-in. */
package com.vk.sdk.api;

public class VKError {
    public int errorCode;
    public String errorMessage;
    public String errorReason;

    public VKError(int errorCode, String errorMessage, String errorReason) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorReason = errorReason;
    }
}
