/*
 * Asks the server's check_update endpoint whether the installed app is current, sending the
 * package's versionName and versionCode. The response code selects one of three abstract
 * callbacks. A success code means the app is up to date, code 1 hands the response data to
 * onUpdateAvailable, and any other code goes to onCheckFailed with the raw code.
 */
package com.syvimex.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.DebugLog;

import org.json.JSONObject;

/***
 * 检查升级接口
 */
public abstract class CheckVersionRequest extends SyvimexRequest {

    public CheckVersionRequest() {
        // 设置请求地址，路径后缀为 /api/server/check_update
        setRequestAddress(UserSession.getServerAddress("server") + "/api/server/check_update");

        // 添加请求参数
        Context context = GameController.getInstance().getContext();
        final String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks PackageManager for basic package info only, which is enough for the two
            // version fields.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error("CheckVersionRequest", "Cannot get PackageInfo.");
            DebugLog.logException(e);
        }
        addParam("version_name", packageInfo.versionName);
        // versionCode is an int and is sent as its decimal text, e.g. 42 becomes "42".
        addParam("version_code", packageInfo.versionCode + "");

        // 设置回调函数
        setResponse(new Response() {
            @Override
            public final void onResponse(Result result) {
                if (result.getCode() == NetworkCode.NO_ERROR) {
                    onUpToDate();
                } else if (result.getCode() == 1) {
                    // The update details are passed on as the response's data object, unparsed.
                    onUpdateAvailable(result.getData());
                } else {
                    UserSession.getErrorMessage(result.getCode());
                    onCheckFailed(result.getCode());
                }
            }
        });
    }

    /**
     * 当前已经是最新版本。
     */
    protected abstract void onUpToDate();

    /**
     * 请求失败。
     *
     * @param code
     */
    protected abstract void onCheckFailed(int code);

    /**
     * 发现新版本。
     *
     * @param versionData
     */
    protected abstract void onUpdateAvailable(JSONObject versionData);

}
