/*
 * Acts as the SDK's single entry point. init sets up GameController, then stores in the static
 * instance either a proxy subclass named by the extraSDK config attribute or a plain platform. On
 * the plain path an optional version check follows, and its outcome reaches the caller through
 * PlatformInitCompleteCallback. The constructor builds the user, payment and toolbar managers,
 * with the payment manager also chosen by a config attribute. Most other methods forward lifecycle
 * events and handler registration to GameController's event manager or return the managers it
 * holds, so init must come first.
 */
package com.syvimex.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvimex.network.NetworkRequest;
import com.syvimex.engine.request.TrackRequestBuilder;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.manager.impl.SyvimexPaymentManagerImpl;
import com.syvimex.engine.manager.impl.ToolBarManagerImpl;
import com.syvimex.engine.manager.impl.UserManagerImpl;
import com.syvimex.event.exevent.ActivityResultEvent;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.exevent.ActivityStopEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.manager.ExceptionManager;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.PaymentManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.manager.ToolBarManager;
import com.syvimex.manager.TrackManager;
import com.syvimex.manager.UserManager;
import com.syvimex.utils.DebugLog;
import com.syvimex.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SyvimexPlatform implements NotProguard
{
    
    /**
     * Assigned only by init, and getInstance throws until then. Reads and writes are not
     * synchronized.
     */
    static protected SyvimexPlatform instance;
    
    /**
     * Called with a status code when init finishes; checkVersion and VersionCheckListener call it
     * with SUCCESS.
     */
    protected PlatformInitCompleteCallback callback;
    
    protected UserManager userManager;
    protected PaymentManager paymentManager;
    
    protected ToolBarManager toolbarManager;
    
    
    /**
     * Protected so that proxy subclasses can chain to it. The config is not kept here;
     * createManager reads GameController's config instead, so GameController.init must already
     * have run.
     */
    protected SyvimexPlatform(final SyvimexRunConfig config,
            final PlatformInitCompleteCallback callback)
    {
        this.callback = callback;
        
        createManager();
    }

    public static SyvimexPlatform getInstance()
    {
        if (instance == null)
        {
            // Throwing instead of returning null makes a missing init fail at the first call.
            throw new RuntimeException("SyvimexPlatform has not init.");
        }
        return instance;
    }

    public static void init(final SyvimexRunConfig config,
            final PlatformInitCompleteCallback callback)
    {
        
        // Must come first, because the constructor's createManager reads
        // GameController.getInstance().config and its context.
        GameController.init(config);
        
        
        final String extraSDK = config.getExtraAttribute("extraSDK");
        // A proxy is used only when extraSDK is non-blank and not "Syvimex" in any letter case.
        if (extraSDK != null && !extraSDK.trim().equals("")
                && !extraSDK.equalsIgnoreCase("Syvimex"))
        {

            // a third-party SDK is wrapped by a proxy class looked up by name
            try
            {
                // For extraSDK "Foo" this loads com.syvimex.engine.sdkproxy.FooPlatformProxy,
                // which must extend SyvimexPlatform and have a public (SyvimexRunConfig,
                // PlatformInitCompleteCallback) constructor.
                instance = (SyvimexPlatform) Class
                        .forName(
                                "com.syvimex.engine.sdkproxy."
                                        + (extraSDK) + "PlatformProxy")
                        .getConstructor(SyvimexRunConfig.class,
                                PlatformInitCompleteCallback.class)
                        .newInstance(config, callback);
            } catch (final Exception e)
            {
                // On failure, instance keeps its previous value, which is null on a first init, so
                // getInstance still throws. A billing module that fails inside the proxy
                // constructor also lands here, since reflection wraps that RuntimeException.
                DebugLog.debug("SyvimexPlatform", "Init SDK Failed : " + extraSDK);
                DebugLog.logException(e);
                // Reported synchronously on the calling thread, before init returns.
                callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
            }

            
        } else
        {
            // Here a billing-module load failure is not caught, so its RuntimeException propagates
            // out of init.
            instance = new SyvimexPlatform(config, callback);
            // instance is already assigned, so callback code can call getInstance.
            instance.checkVersion(config.enableCheckVersion());
        }
    }

    public static void init(final Context context,
            final PlatformInitCompleteCallback callback)
    {
        // Builds the run config with SyvimexRunConfig.initFromXML and then takes the same path as
        // the other init.
        init(SyvimexRunConfig.initFromXML(context), callback);
    }

    public static void release()
    {
        // Only GameController is released; instance still refers to the old platform, so
        // getInstance keeps succeeding afterwards.
        GameController.release();
    }

    public void onActivityStart()
    {
        // Each lifecycle hook wraps its arguments in an event object and dispatches it to the
        // handlers registered on GameController's event manager.
        GameController.getInstance().eventManager.dispatchEvent(new ActivityStartEvent());
    }

    public void onActivityStop()
    {
        GameController.getInstance().eventManager.dispatchEvent(new ActivityStopEvent());
    }

    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data)
    {
        GameController.getInstance().eventManager.dispatchEvent(
                new ActivityResultEvent(requestCode, resultCode, data));
    }

    public void registerEventHandler(final EventHandler eventHandler)
    {
        GameController.getInstance().eventManager.registerHandler(eventHandler);
    }

    
    
    
    public void unRegisterEventHandler(final EventHandler eventHandler)
    {
        GameController.getInstance().eventManager.unregisterHandler(eventHandler);
    }
    
    /**
     * Serializes map to JSON under event_detail, adds the event name under KEYS[1], and enqueues a
     * track request to the URL built from KEYS[0]. For example, map {level=3} gives event_detail
     * {"level":"3"}.
     */
    public void sendActionInfo(String event,String mode,Map<String,String> map){
    	JSONObject json = new JSONObject(map);
    	Map<String,String> m = new HashMap<String,String>();
    	m.put("event_detail", json.toString());
    	TrackRequestBuilder trb = GameController.getInstance().trackRequestBuilder;
		
		try {
			m.put(TrackRequestBuilder.KEYS[1],event);
			// A null or blank mode leaves the KEYS[2] entry out instead of sending an empty value.
			if (mode!=null && !mode.trim().equals("")) {
				m.put(TrackRequestBuilder.KEYS[2],mode);
			}
			
			trb.requestQueue.enqueue(new NetworkRequest(TrackRequestBuilder
						.buildUrl(TrackRequestBuilder.KEYS[0]),trb.buildParams(m,false)));
			
			
		} catch (Exception e) {
			DebugLog.debug("sendActionInfo Failed:"+e.getLocalizedMessage());
		}
		// flush is called even when building or enqueuing the request threw.
		trb.flush();
    }

    public UserManager getUserManager()
    {
        return userManager;
    }

    public ExceptionManager getExceptionManager()
    {
        return GameController.getInstance().exceptionManager;
    }

    public ShareManager getShareManager()
    {
        return GameController.getInstance().shareManager;
    }

    public InviteManager getInviteManager()
    {
        return GameController.getInstance().inviteManager;
    }

    public PaymentManager getPaymentManager()
    {
        return paymentManager;
    }

    public ToolBarManager getToolbarManager()
    {
        return toolbarManager;
    }
    
    public TrackManager getTrackManager(){
        return GameController.getInstance().trackManager;
    }

    /**
     * Runs inside the constructor, so a subclass override executes before that subclass's own
     * field initializers.
     */
    protected void createManager()
    {
        this.userManager = new UserManagerImpl();
        // For billingModule "Foo" this loads com.syvimex.engine.billing.FooPaymentManagerImpl,
        // which needs a no-arg constructor.
        final String billingModule=GameController.getInstance().config.getExtraAttribute("billingModule");
        // Null, empty, or "syvimex" in any letter case selects the built-in manager. Unlike
        // extraSDK, the value is not trimmed here, so a value of only spaces is used as a module
        // name.
        if (!TextUtils.isEmpty(billingModule)&&!billingModule.equalsIgnoreCase("syvimex"))
        {
            try {
                this.paymentManager=(PaymentManager) Class.forName("com.syvimex.engine.billing."+billingModule+"PaymentManagerImpl").newInstance();
            } catch (Exception e) {
                DebugLog.logException(e);
                // Load failure is fatal: the exception leaves the constructor instead of going to
                // the init callback.
                throw new RuntimeException("Cannot init BillingModule : "+billingModule);
            }
        }else
        {
            this.paymentManager = new SyvimexPaymentManagerImpl();
        }
        this.toolbarManager = new ToolBarManagerImpl(GameController.getInstance().getContext());
    }
    
    /**
     * On success, the callback always runs on a new thread, never inside this call.
     */
    protected void checkVersion(final boolean enableCheckVersion){
    	if(enableCheckVersion){
    		new VersionCheckThread(this).start();
    	}else{
    		// A thread is used even when checking is disabled, so SUCCESS arrives asynchronously
    		// in both cases.
    		new Thread(){

				@Override
				public void run() {
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
				}
    			
    		}.start();
    	}
    }

    public static interface PlatformInitCompleteCallback extends NotProguard
    {
        /**
         * Negative values are failures. Of the codes here, only INIT_FAILED and SUCCESS are sent
         * by the code shown.
         */
        public static final int INIT_FAILED = -2;
        public static final int WRONG_CONFIG = -3;
        public static final int NETWORK_FAILED = -1;

        public static final int SUCCESS = 0;

        public void onPlatformInitComplete(int statusCode);
    }
}
