/*
 * Connects the game's account layer to the VK Android SDK for login, account binding and posting
 * to the user's wall. The constructor forwards activity result, start and release events to
 * VKUIHelper and initializes the SDK with loginVKListener. requestLogin, requestBind and
 * requestAuthorizeAndShare start SDK authorization and set state; when a token arrives,
 * onReceiveNewToken reads state to either send the token to the game server through
 * ThirdPartyLoginRequest or post to the wall. The request methods and the asynchronous SDK and
 * network callbacks share the fields state, userAction, both callbacks, the stored token and user
 * id, and failedCount. Results go out as ShareEvent, UserLoginEvent or UserUpgradeEvent, through
 * the callbacks, and by hiding the loading indicator.
 */
package com.syvimex.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;

import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.engine.controller.UserSession;
import com.syvimex.event.Handle;
import com.syvimex.event.PlatformReleaseEvent;
import com.syvimex.event.ShareEvent;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.event.exevent.ActivityResultEvent;
import com.syvimex.event.exevent.ActivityStartEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.network.NetworkCode;
import com.syvimex.network.ThirdPartyLoginRequest;
import com.syvimex.utils.SyvimexString;
import com.syvimex.utils.DebugLog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Token and user id come from the VK SDK listener. Fields state and userAction decide which flow a
 * new token continues and whether the server call is a login or a bind.
 */
public final class VK extends BaseThirdPlatform {
	/**
	 * 0 means no flow waits for a token, 1 means login or bind is waiting for a token, and 2 means
	 * a share is waiting for a token.
	 */
	private int state = 0;
	/**
	 * Holds "login" or the type passed to requestBind, and is sent as the action of the server
	 * request. On success, any value other than "login" takes the bind branch; on cancel or
	 * failure, only "bind" does.
	 */
	private String userAction;
	/**
	 * Set only by requestLogin and may be null, so every use checks it first.
	 */
	private ThirdPlatform.LoginCallback callBack;
	/**
	 * Set only by requestBind; it is null-checked before each use like callBack.
	 */
	private ThirdPlatform.BindCallback bindCallBack;
	/**
	 * Access token from the latest onReceiveNewToken. requestVKLogin sends this field to the
	 * server, not its own parameter of the same name.
	 */
	private String vkToken;
	private String vkAppId;
	/**
	 * The permissions requested on every VKSdk.authorize call in this class.
	 */
	private static final String[] VK_SCOPE_ARR = new String[] {
			"offline", "wall", "friends"};
	/**
	 * The most recent share request; after a share-triggered authorization, onReceiveNewToken
	 * builds its wall post from this.
	 */
	private ShareManager.ShareRequest shareRequest;
	private String vkUserId;
	private Boolean first_login = false;
	/**
	 * Counts server login retries for the current token; onReceiveNewToken resets it to 0 before
	 * each new login or bind.
	 */
	private int failedCount = 0;
	
	public VK(Map<String, String> map) {
		super(map);
		// The handler stays registered with the event manager, so these SDK lifecycle calls follow
		// the game's activity events.
		GameController.getInstance().eventManager.registerHandler(new EventHandler(){
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent event) {
				DebugLog.debug("VK", "event.getRequestCode() = " + event.getRequestCode());
				DebugLog.debug("VK", "event.getResultCode() = " + event.getResultCode());
				DebugLog.debug("VK", "event.getData() = " + event.getData());
				// The SDK sees every result first, so it can finish its own authorization handling
				// before the cancel check below.
				VKUIHelper.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
				// A cancelled result cancels only a flow that waits
				// for a token; request codes 1001 and 1002 never take this cancel path.
				if (state != 0 && event.getRequestCode() != 1001 && event.getRequestCode() != 1002 && event.getResultCode() == Activity.RESULT_CANCELED) {
					state = 0;
					// Closes the current activity, if there is one, before reporting the cancel.
					Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
					if (activity != null) {
						activity.finish();
					}
					if ("bind".equals(userAction)) {
						GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(1, null));
						if (bindCallBack != null) {
							bindCallBack.onUserCancel();
						}
					} else {
						GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(1, null));
						if (callBack != null) {
							callBack.onUserCancel();
						}
					}
					// Clears the loading indicator that requestLogin or requestBind showed.
					GameController.getInstance().hideLoading();
				}
			}

			@Handle(ActivityStartEvent.class)
			private void onResumeEvent(ActivityStartEvent event) {
				// getActiveActivity can return null when no activity or Activity context is found.
				VKUIHelper.onResume(getActiveActivity());
			}

			@Handle(PlatformReleaseEvent.class)
			private void onActivityDestroyEvent(PlatformReleaseEvent event) {
				VKUIHelper.onDestroy(getActiveActivity());
			}

		});
		// Field initializers have already run at this point, so loginVKListener is non-null when
		// passed to initialize below.
		VKUIHelper.onCreate(GameController.getInstance().getActivity());
		this.vkAppId = map.get("appId");
		VKSdk.initialize(loginVKListener, vkAppId);
	}

	@Override
	public final void requestLogin(ThirdPlatform.LoginCallback callBack) {
		this.callBack = callBack;
		userAction = "login";
		// Clears any current VK session before asking for authorization again.
		requestLogout();
		VKSdk.authorize(VK_SCOPE_ARR);
		state = 1;
		GameController.getInstance().showLoading(SyvimexString.network_loading_login);
	}

	@Override
	public final void requestLogout() {
		VKSdk.logout();
	}

	@Override
	public final void requestShare(ShareManager.ShareRequest request) {
		// A share that needs authorization reuses the login token path, so userAction is reset to
		// "login" here.
		userAction = "login";
		shareRequest = request;
		// Posts directly only when both the token and the user id are non-empty per
		// UserSession.isNotEmpty; otherwise it authorizes first and posts from onReceiveNewToken.
		if (!UserSession.isNotEmpty(vkToken) || !UserSession.isNotEmpty(vkUserId)) {
			requestAuthorizeAndShare(request);
		} else {
			ArrayList<Object> attachments = new ArrayList<Object>();
			attachments.add(request.getPictureLink());
			// Caption, description and target link are joined with newlines; for example, "A", "B"
			// and "C" give "A\nB\nC".
			String message = request.getCaption() + "\n" + request.getDescription() + "\n" + request.getTargetLink();
			VKRequest post = VKApi.wall().post(VKParameters.from("owner_id", vkUserId, "message", message, "attachments", attachments));
			// The VK SDK retries the post up to 10 times. A failed attempt that is retried is no
			// outcome; only onComplete or onError ends the share.
			post.attempts = 10;
			GameController.getInstance().showLoading(SyvimexString.network_loading_loading);
			post.executeWithListener(new VKRequest.VKRequestListener(){
				@Override
				public void onComplete(VKResponse response) {
					GameController.getInstance().hideLoading();
					GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(0, response.json.toString()));
				}

				@Override
				public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
					DebugLog.log("VK requestShare attemptFailed : " + attemptNumber + "/" + totalAttempts);
					// Hides the indicator on each failed attempt, even while the SDK goes on
					// retrying.
					GameController.getInstance().hideLoading();
				}

				@Override
				public void onError(VKError error) {
					GameController.getInstance().hideLoading();
					DebugLog.log("VK requestShare onError : " + error.errorCode);
					DebugLog.log("VK requestShare onError : " + error.errorMessage);
					DebugLog.log("VK requestShare onError : " + error.errorReason);
					DebugLog.log("Try authorize and share again.");
					// Sets state to 2 and authorizes again. The post sent after the new token
					// reports ShareEvent(1) on error instead of re-authorizing, so this fallback
					// happens once per failed direct post.
					requestAuthorizeAndShare(request);
					GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("VK_share", error.errorMessage);
				}


				@Override
				public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
					GameController.getInstance().hideLoading();
				}
			});
		}
	}

	/**
	 * Shows no loading indicator itself; loading is shown once the token arrives and the post
	 * starts.
	 */
	protected final void requestAuthorizeAndShare(ShareManager.ShareRequest shareRequest) {
		VKSdk.authorize(VK_SCOPE_ARR);
		state = 2;
		this.shareRequest = shareRequest;
	}

	/**
	 * Does nothing for VK.
	 */
	@Override
	public final void requestGetFriendList() {

	}

	/**
	 * Does nothing for VK.
	 */
	@Override
	public final void requestInvite(InviteManager.InviteRequest request) {

	}

	@Override
	public final String getName() {
		return "VK";
	}

	@Override
	public final int getIconResource() {
		return R.drawable.syvimex_vk_icon;
	}

	private VKSdkListener loginVKListener = new VKSdkListener() {
		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			DebugLog.log("onTokenExpired");
			// Only ends the session; no event is dispatched and state is left unchanged.
			requestLogout();
		}

		@Override
		public void onCaptchaError(VKError captchaError) {
			DebugLog.log("onCaptchaError");
			// Only reported; any waiting flow keeps its state.
			GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("VK_login", captchaError.errorMessage);
		}

		@Override
		public void onAccessDenied(final VKError authorizationError) {
			DebugLog.log("onAccessDenied");
			GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("VK_login", authorizationError.errorMessage);
			// The flow that waits for a token fails.
			GameController.getInstance().hideLoading();
			// State 2 is checked first, so a share wait fails as a share whatever userAction
			// holds.
			if (state == 2) {
				GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(1, null));
			} else if (state == 1 && "bind".equals(userAction)) {
				GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(2, null));
				if (bindCallBack != null) {
					bindCallBack.onBindFailed();
				}
			} else if (state == 1) {
				GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(2, null));
				if (callBack != null) {
					callBack.onLoginFailed();
				}
			}
			state = 0;
		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			vkToken = newToken.accessToken;
			vkUserId = newToken.userId;
			// The state set by the last requestLogin, requestBind or requestAuthorizeAndShare call
			// picks the branch, and the wait ends. With state 0 the token is only stored.
			int waiting = state;
			state = 0;
			if (waiting == 1) {
				HashMap<String, String> thirdPlatformMap = new HashMap<String, String>();
				thirdPlatformMap.put("tp_uid", newToken.userId);
				// a new login or bind has its own retries
				failedCount = 0;
				// Passes userAction as set by the request that started this wait: "login" from
				// requestLogin or requestShare, or the type from requestBind.
				requestVKLogin(vkToken, userAction, first_login);
			} else if (waiting == 2) {
				ArrayList<Object> attachments = new ArrayList<Object>();
				// Builds the same message and attachment as the direct post in requestShare.
				attachments.add(shareRequest.getPictureLink());
				String message = shareRequest.getCaption() + "\n" + shareRequest.getDescription() + "\n" + shareRequest.getTargetLink();
				VKRequest repost = VKApi.wall().post(VKParameters.from("owner_id", vkUserId, "message", message, "attachments", attachments));
				repost.attempts = 10;
				GameController.getInstance().showLoading(SyvimexString.network_loading_loading);
				repost.executeWithListener(new VKRequest.VKRequestListener(){
					@Override
					public void onComplete(VKResponse response) {
						GameController.getInstance().hideLoading();
						GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(0, response.json.toString()));
					}

					@Override
					public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
						GameController.getInstance().hideLoading();
						DebugLog.log("VK requestAuthorizeAndShare attemptFailed : " + attemptNumber + "/" + totalAttempts);
					}

					@Override
					public void onError(VKError error) {
						DebugLog.log("VK requestAuthorizeAndShare onError : " + error.errorCode);
						DebugLog.log("VK requestAuthorizeAndShare onError : " + error.errorMessage);
						DebugLog.log("VK requestAuthorizeAndShare onError : " + error.errorReason);
						GameController.getInstance().hideLoading();
						GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(1, null));
						GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("VK_share", error.errorMessage);
					}


					@Override
					public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
						GameController.getInstance().hideLoading();
					}
				});
			}
		}

		// The vkToken and first_login parameters shadow the fields; the request reads the field
		// VK.this.vkToken. Each call creates and connects a new request, and onLoginFailed may
		// call this method again.
		private void requestVKLogin(final String vkToken, final String userAction, Boolean first_login) {
			ThirdPartyLoginRequest request = new ThirdPartyLoginRequest("vk", VK.this.vkToken, null, userAction) {
				@Override
				protected void onLoginSuccess(String sevengaid, String displayName,
						String loginToken, String thirdPlatformName, String thirdPlatformUserId) {
					// The userAction captured at the call decides between the login and bind
					// handling in GameController.
					if ("login".equals(userAction)) {
						GameController.getInstance().onThirdPlatformLogin(sevengaid, displayName, loginToken,
								thirdPlatformName, thirdPlatformUserId, "VK", null);
						if (callBack != null) {
							callBack.onLoginSuccess();
						}
					} else {
						GameController.getInstance().onThirdPlatformBind(sevengaid, displayName, loginToken,
								thirdPlatformName, thirdPlatformUserId, "VK", null);
						if (bindCallBack != null) {
							bindCallBack.onBindSuccess();
						}
					}
					GameController.getInstance().hideLoading();
				}
				@Override
				protected void onLoginFailed(int errorCode, String errorMsg) {
					GameController.getInstance().hideLoading();
					// Gets an Activity for dismissAuthPage: the last activity if present,
					// otherwise the controller context cast to Activity.
					Activity a = GameController.getInstance().activityManager.getLastActivity();
					if (a == null) {
						a = (Activity) GameController.getInstance().getContext();
					}
					
					// retry up to three times on connection failure, then close the auth page
					if (failedCount < 3 && errorCode == NetworkCode.TP_TOKEN_INVALID) {
						requestVKLogin(VK.this.vkToken, userAction, first_login);
						// Counts up after the retry starts. Starting at 0, failures seen at counts
						// 0, 1 and 2 each retry, and the failure seen at count 3 falls through to
						// the report below.
						failedCount ++;
						// the retry answers for this request
						return;
					}
					// The fourth -28001 failure in a row closes the auth page.
					if (failedCount == 3 && errorCode == NetworkCode.TP_TOKEN_INVALID) {
						GameController.getInstance().activityManager.dismissAuthPage(a);
					}
					
					// UserLoginEvent and UserUpgradeEvent use code 2 for failure.
					GameController.getInstance().onLoginFinished(errorMsg);
					if ("bind".equals(userAction)) {
						GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(2, null));
						if (bindCallBack != null) {
							bindCallBack.onBindFailed();
						}
					} else {
						GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(2, null));
						if (callBack != null) {
							callBack.onLoginFailed();
						}
					}
				}
			};
			request.connect();
		}
	};

	@Override
	public final void requestBind(ThirdPlatform.BindCallback callback, String type) {
		bindCallBack = callback;
		// The type is stored as userAction and sent to the server as the action of the request.
		userAction = type;
		requestLogout();
		VKSdk.authorize(VK_SCOPE_ARR);
		// State is set to 1, the same wait as login; userAction keeps the two apart when the token
		// arrives.
		state = 1;
		GameController.getInstance().showLoading(SyvimexString.network_loading_login);
	}

	@Override
	public final boolean isSupportGoogle() {
		return false;
	}
	
	/**
	 * Looks for an activity in order: current activity, then last activity, then the controller
	 * context if it is an Activity. Returns null if none is found.
	 */
	public static Activity getActiveActivity() {
		Activity activity = GameController.getInstance().activityManager.getCurrentActivity();
		if (activity == null) {
			activity = GameController.getInstance().activityManager.getLastActivity();
		}
		if (activity == null) {
			Context context = GameController.getInstance().getContext();
			if (context instanceof Activity) {
				activity = (Activity) context;
			}
		}
		return activity;
	}
}
