/*
 * Adds the behavior every request here shares: default app and device parameters, a loading dialog
 * around the call, parameter encoding, and one retry on a backup host. The constructor installs a
 * wrapper as the base response, and a subclass's setResponse call stores the real handler instead.
 * When a result from a syvimex.com address is a timeout, server, host or JSON-parse error, the
 * wrapper rewrites the address to UserSession's backup host and connects again once. Otherwise it
 * forwards the result. onConnectStart packs all parameters into one encoded entry, on the first
 * attempt only.
 */
package com.syvimex.network;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.utils.SyvimexString;

public class SyvimexRequest extends NetworkRequest {
    
    protected static final String TAG = "sevengarequest";

    /**
     * After onConnectStart has encoded them, all parameters travel under this single key.
     */
    protected String POST_DATA_KEY = "a";

    /**
     * This holds the subclass's handler, which the wrapper calls without a null check, so it must
     * be set before a result arrives.
     */
    private Response realResponse;

    /**
     * This is cleared just before the retry. That limits retries to one and stops onConnectStart
     * from encoding the already-encoded map a second time.
     */
    private boolean firstConnect = true;

    protected boolean showProgressDialog = true;

    protected String loadingString = SyvimexString.network_loading_loading;

    public SyvimexRequest() {
        // Subclasses may put the same keys again, and the later value replaces these defaults.
        this.addParam("app_id", GameController.getInstance().appId);
        this.addParam("lang", GameController.getInstance().language);
        this.addParam("channel_id", GameController.getInstance().channelId);
        this.addParam("udid", GameController.getInstance().deviceInfo.udid);

        super.setResponse(new Response() {

            @Override
            public void onResponse(Result result) {
                // On retry the wrapper stays the response, so the second result comes back here.
                // Because firstConnect is then false, it is forwarded whatever it is.
                if (needRetry(result) && firstConnect) {
                    firstConnect = false;
                    setRequestAddress(fixHostAddress(requestAddress));
                    connect();
                } else {
                    realResponse.onResponse(result);
                }
            }
        });
    }

    private String fixHostAddress(String address) {
        String host = "syvimex.com";
        int index = address.indexOf(host) + host.length();
        String path = address.substring(index);
        int schemeEnd = address.indexOf("://");
        // An address without a scheme separator is retried over http.
        String scheme = schemeEnd != -1 ? address.substring(0, schemeEnd) : "http";
        return scheme + "://" + UserSession.getBackupHost() + path;
    }

    // retry on timeout, server error, failed request or unparsable response
    private boolean needRetry(Response.Result result) {
        // Only addresses on the syvimex.com host qualify, which is what lets fixHostAddress rely
        // on finding it.
        return requestAddress.indexOf("syvimex.com") != -1 && (result.getCode() == NetworkCode.NETWORK_TIMED_OUT
                || result.getCode() == NetworkCode.UNKNOWN_SERVER_ERROR || result.getCode() == NetworkCode.UNKNOWN_HOST_ERROR
                || result.getCode() == NetworkCode.PARSE_JSON_ERROR);
    }
    
    @Override
    public NetworkRequest setResponse(Response response)
    {
        // This does not call super, so the base response stays the retry wrapper.
        this.realResponse = response;
        return this;
    }
    
    public NetworkRequest setLoadingString(String loadingString)
    {
        this.loadingString = loadingString;
        return this;
    }
    
    public void enableProgressDialog(boolean enable) {
        this.showProgressDialog = enable;
    }
    
    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }
    
    public String getLoadingString()
    {
        return this.loadingString;
    }
    
    @Override
    protected void onConnectStart()
    {
        super.onConnectStart();
        
        if(this.showProgressDialog)
        {
            GameController.getInstance().showLoading(loadingString);
        }
        
        if(firstConnect)
        {
            // Every parameter, including those added by subclasses, is encoded into one string
            // that replaces the whole map.
            String postContent = UserSession.encodeParams(this.paramMap);
            this.paramMap.clear();
            this.paramMap.put(POST_DATA_KEY, postContent);
        }
    }
    
    @Override
    public void onConnectStop() {
        super.onConnectStop();

        if (this.showProgressDialog) {
            GameController.getInstance().hideLoading();
        }
    }
    
    public void userAccountAbnormity() {
        // The dialog is built on the UI thread, so this can be called from whichever thread
        // delivers the result.
        GameController.getInstance().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                syvimexWarning();
            }
        });
    }
    
    private void syvimexWarning()
    {
        // The dialog cannot be cancelled, so its only button, which logs the user out, is the way
        // out.
        final AlertDialog.Builder builder = new AlertDialog.Builder(GameController.getInstance().getActivity());
        builder.setTitle(R.string.syvimex_warning_title).setMessage(R.string.syvimex_account_abnormity).setPositiveButton(R.string.syvimex_sure_text, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                GameController.getInstance().loginManager.logout(GameController.getInstance().getActivity(), true);
            }
        }).setCancelable(false).create().show();
    }
}
