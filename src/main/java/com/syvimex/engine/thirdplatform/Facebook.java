/*
 * Drives Facebook login and bind, link shares and game requests through the Facebook SDK, and
 * turns each outcome into the engine's events and callbacks. The constructor routes the game's
 * activity results into one CallbackManager. The login callback and every share and request dialog
 * are registered on it, so the SDK answers only after an ActivityResultEvent is dispatched.
 * requestLogin and requestBind store their callback and a mode in userAction, then signIn logs out
 * and starts the SDK login. A success saves the token and sends it to the server, while a cancel
 * or an error ends in notifyEnded.
 */
package com.syvimex.engine.thirdplatform;

import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.syvimex.R;
import com.syvimex.engine.controller.GameController;
import com.syvimex.entity.User;
import com.syvimex.event.Handle;
import com.syvimex.event.InviteEvent;
import com.syvimex.event.ShareEvent;
import com.syvimex.event.UserLoginEvent;
import com.syvimex.event.UserUpgradeEvent;
import com.syvimex.event.exevent.ActivityResultEvent;
import com.syvimex.event.handler.EventHandler;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.network.ThirdPartyLoginRequest;
import com.syvimex.utils.SyvimexString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook login, bind, link share and game request. As in VK, the field userAction decides if a
 * new token is sent to the server as a login or a bind.
 */
public final class Facebook extends BaseThirdPlatform {
	/**
	 * The read permissions asked at each sign-in; shares and game requests need none, as they go
	 * through their own dialogs.
	 */
	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
	/**
	 * Shared by the login callback and every share and invite dialog, and fed only from the
	 * ActivityResultEvent handler in the constructor.
	 */
	private final CallbackManager callbackManager = CallbackManager.Factory.create();
	/**
	 * Either "login" or the type given to requestBind; only "bind" sends the server request, the
	 * cancel handling and notifyEnded down the bind path. It is read when the asynchronous answer
	 * arrives, so a second signIn before then changes which path that answer takes.
	 */
	private String userAction;
	/**
	 * Kept from the last requestLogin or requestBind; either may be null and is checked before
	 * each call, and neither is cleared after an answer.
	 */
	private ThirdPlatform.LoginCallback callBack;
	private ThirdPlatform.BindCallback bindCallBack;

	public Facebook(Map<String, String> map) {
		super(map);
		// A plain EventHandler, not a OnceEventHandler, so it stays registered and every activity
		// result reaches the CallbackManager.
		GameController.getInstance().eventManager.registerHandler(new EventHandler(){
			// The Facebook SDK's own pages answer through the game's activity results.
			@Handle(ActivityResultEvent.class)
			private void onActivityResult(ActivityResultEvent event) {
				callbackManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
			}
		});
		// Set before sdkInitialize, so the SDK starts with the appId key of this platform's
		// settings.
		FacebookSdk.setApplicationId(map.get("appId"));
		FacebookSdk.sdkInitialize(GameController.getInstance().getContext());
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				AccessToken token = result.getAccessToken();
				// The token and the Facebook user id are saved before the server is asked, so they
				// stay saved even if the server login then fails.
				GameController.getInstance().accountManager.saveFacebookSession(token.getToken(), token.getUserId());
				requestFBLogin(token);
			}

			@Override
			public void onCancel() {
				// A cancelled login closes the current auth page; a cancelled bind leaves the
				// current page as it is.
				if (!"bind".equals(userAction)) {
					GameController.getInstance().activityManager.dismissAuthPage(
							GameController.getInstance().activityManager.getCurrentActivity());
				}
				notifyEnded(1);
			}

			@Override
			public void onError(FacebookException error) {
				GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("Facebook_login", error.getMessage());
				notifyEnded(2);
			}
		});
	}

	@Override
	public final void requestLogin(ThirdPlatform.LoginCallback callBack) {
		this.callBack = callBack;
		signIn("login");
	}

	@Override
	public final void requestBind(ThirdPlatform.BindCallback callback, String type) {
		bindCallBack = callback;
		signIn(type);
	}

	/**
	 * Logs out first, so that the sign-in always hands over a new token.
	 */
	private void signIn(String type) {
		userAction = type;
		requestLogout();
		// Stays on screen until notifyEnded or a successful server answer hides it.
		GameController.getInstance().showLoading(SyvimexString.network_loading_login);
		LoginManager.getInstance().logInWithReadPermissions(GameController.getInstance().getActivity(), READ_PERMISSIONS);
	}

	/**
	 * Sends the token to the server as a login, or as a bind when userAction is "bind".
	 */
	private void requestFBLogin(AccessToken token) {
		Map<String, String> extraData = new HashMap<String, String>();
		extraData.put("tp_uid", token.getUserId());
		// The Facebook user id goes along as tp_uid and userAction as the action, so the same
		// request serves both login and bind.
		new ThirdPartyLoginRequest("facebook", token.getToken(), extraData, userAction) {
			@Override
			protected void onLoginSuccess(String userId, String displayName, String loginToken,
					String extraTPName, String extraTPUID) {
				// The bind and login paths hand the same server answer, with the Facebook user
				// type, to different controller methods and callbacks.
				if ("bind".equals(userAction)) {
					GameController.getInstance().onThirdPlatformBind(userId, displayName, loginToken,
							extraTPName, extraTPUID, User.USERTYPE_FACEBOOK, null);
					if (bindCallBack != null) {
						bindCallBack.onBindSuccess();
					}
				} else {
					GameController.getInstance().onThirdPlatformLogin(userId, displayName, loginToken,
							extraTPName, extraTPUID, User.USERTYPE_FACEBOOK, null);
					if (callBack != null) {
						callBack.onLoginSuccess();
					}
				}
				// Hidden only after the controller and the callback have run, so the loading
				// covers the whole server round trip.
				GameController.getInstance().hideLoading();
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorMsg) {
				// The server's message is shown as is, then the attempt ends as a failure, code 2,
				// on the current path.
				GameController.getInstance().showMessage(errorMsg);
				notifyEnded(2);
			}
		}.connect();
	}

	/**
	 * Ends a login or bind that brought no user: code 1 for a cancel, 2 for a failure.
	 */
	private void notifyEnded(int code) {
		GameController.getInstance().hideLoading();
		// Example: a cancelled bind dispatches UserUpgradeEvent(1, null), which UserUpgradeHandler
		// turns into onUserCancel, and then calls bindCallBack.onUserCancel. A failed login
		// dispatches UserLoginEvent(2, null), which reaches onLoginFailed.
		if ("bind".equals(userAction)) {
			GameController.getInstance().eventManager.dispatchEvent(new UserUpgradeEvent(code, null));
			if (bindCallBack != null) {
				if (code == 1) {
					bindCallBack.onUserCancel();
				} else {
					bindCallBack.onBindFailed();
				}
			}
		} else {
			GameController.getInstance().eventManager.dispatchEvent(new UserLoginEvent(code, null));
			if (callBack != null) {
				if (code == 1) {
					callBack.onUserCancel();
				} else {
					callBack.onLoginFailed();
				}
			}
		}
	}

	@Override
	public final void requestLogout() {
		// Clears only the SDK's session; the engine's own user is not changed by this method.
		LoginManager.getInstance().logOut();
	}

	/**
	 * ShareEvent code 0 carries the post id, 1 is a failure and 2 a cancel.
	 */
	@Override
	public final void requestShare(ShareManager.ShareRequest request) {
		// Uses the caption as the title, the picture link as the image and the target link as the
		// content url; the request's message is not read.
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentTitle(request.getCaption())
				.setContentDescription(request.getDescription())
				.setImageUrl(Uri.parse(request.getPictureLink()))
				.setContentUrl(Uri.parse(request.getTargetLink()))
				.build();
		ShareDialog dialog = new ShareDialog(GameController.getInstance().getActivity());
		// Registered on the shared CallbackManager, so the dialog's result reaches this callback
		// through ActivityResultEvent, the same way the login result does.
		dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(0, result.getPostId()));
			}

			@Override
			public void onCancel() {
				GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(2, null));
			}

			@Override
			public void onError(FacebookException error) {
				GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("Facebook_share", error.getMessage());
				GameController.getInstance().eventManager.dispatchEvent(new ShareEvent(1, null));
			}
		});
		dialog.show(content);
	}

	/**
	 * A game request with the caption as its title; it carries no link. InviteEvent code 0 carries
	 * the request id, 1 is a failure and 2 a cancel.
	 */
	@Override
	public final void requestInvite(InviteManager.InviteRequest request) {
		GameRequestContent content = new GameRequestContent.Builder()
				.setTitle(request.getCaption())
				.setMessage(request.getMessage())
				.build();
		GameRequestDialog dialog = new GameRequestDialog(GameController.getInstance().getActivity());
		dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				GameController.getInstance().eventManager.dispatchEvent(new InviteEvent(0, result.getRequestId()));
			}

			@Override
			public void onCancel() {
				GameController.getInstance().eventManager.dispatchEvent(new InviteEvent(2, null));
			}

			@Override
			public void onError(FacebookException error) {
				GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo("Facebook_invite", error.getMessage());
				GameController.getInstance().eventManager.dispatchEvent(new InviteEvent(1, null));
			}
		});
		dialog.show(content);
	}

	@Override
	public final void requestGetFriendList() {

	}

	@Override
	public final String getName() {
		// The same as the class name, which is the settings key ThirdPlatformManager loads this
		// class by.
		return "Facebook";
	}

	@Override
	public final int getIconResource() {
		return R.drawable.syvimex_fb_icon;
	}

	@Override
	public final boolean isSupportGoogle() {
		return false;
	}
}
