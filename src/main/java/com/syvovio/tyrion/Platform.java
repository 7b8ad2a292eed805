/*
 * Converts results from the Syvimex SDK into plain strings and passes them to Lua functions on the
 * Cocos2d-x GL thread. init must run first. It stores the activity that every other method uses to
 * post runnables and to pass to SDK requests. The lifecycle methods forward to the SDK singleton,
 * and onDestroy releases it. Most methods that take a Lua handle work the same way: they post to
 * the GL thread, retain the handle, send one SDK request, and in each outcome handler post a
 * runnable that calls Lua with a result string and then releases the handle. The static isUpdating
 * flag is shared by update and bindThirdPlatform, so only one of those upgrade requests can be
 * pending at a time.
 */
package com.syvovio.tyrion;

import android.content.Intent;
import android.util.Log;

import com.syvimex.engine.SyvimexPlatform;
import com.syvimex.entity.User;
import com.syvimex.event.PaymentEvent;
import com.syvimex.event.handler.InviteHandler;
import com.syvimex.event.handler.PaymentHandler;
import com.syvimex.event.handler.ShareHandler;
import com.syvimex.event.handler.SwitchUserHandler;
import com.syvimex.event.handler.UserLoginHandler;
import com.syvimex.event.handler.UserUpgradeHandler;
import com.syvimex.manager.InviteManager;
import com.syvimex.manager.PaymentManager;
import com.syvimex.manager.ShareManager;
import com.syvimex.manager.UserManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static bridge between Lua script calls and the SyvimexPlatform SDK. Each request method takes a
 * Lua function handle and answers with one string per outcome.
 */
public class Platform {
	/**
	 * Set only by init. Until init runs it is null, and every request method dereferences it to
	 * post work or to pass it to the SDK, so init must come before any other call except the empty
	 * lifecycle hooks.
	 */
	public static Cocos2dxActivity _activity = null;
	/**
	 * Busy flag for account upgrades. It is set to true on the GL thread just before
	 * requestUpgrade or requestUpgradeThirdPlatform is sent. It is cleared to false inside the
	 * success, cancel and failure runnables, which are also posted to the GL thread, so every read
	 * and write of it happens there.
	 */
	public static boolean isUpdating = false;

	/**
	 * Forwards the activity's start event to the SDK instance, which then pairs it with
	 * onActivityStop from onStop.
	 */
	static public void onStart() {
		SyvimexPlatform.getInstance().onActivityStart();
	}

	static public void onStop() {
		SyvimexPlatform.getInstance().onActivityStop();
	}

	static public void onResume() {

	}

	/**
	 * Tears down the SDK singleton instead of forwarding a lifecycle event, so it undoes init
	 * rather than matching onStart or onStop.
	 */
	static public void onDestroy() {
		SyvimexPlatform.release();
	}

	static public void onRestart() {

	}

	static public void onPause() {

	}

	/**
	 * Passes every activity result to the SDK with no filtering by request code here, so the
	 * hosting activity only has to call this once for all SDK requests.
	 */
	static public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SyvimexPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The activity must be stored before SyvimexPlatform.init, because the completion callback and
	 * all later requests go through _activity.
	 */
	static public void init(Cocos2dxActivity activity) {
		_activity = activity;

		// The callback gets an integer status. This class records no state from it, so request
		// methods can be called before it arrives.
		SyvimexPlatform.init(_activity, new SyvimexPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int code) {
				// Code 0 does nothing. Any other code only writes an error log line: nothing is
				// retried and nothing is reported to Lua.
				switch (code) {
					case 0: {

						break;
					}

					default:
						Log.e("Syvimex", "SyvimexSDK Init Failed.");
						break;
				}
			}
		});

	}

	static public void exit() {

	}

	/**
	 * The argument is a Cocos2d-x Lua function handle. The request is sent from the GL thread and
	 * has three outcomes. Success sends "10#token#displayName#userId", for example token "abc",
	 * name "Ann" and id "42" give "10#abc#Ann#42". Cancel sends "cancel" and failure sends
	 * "failed". The Lua side has to split the success string on '#' to recover the fields.
	 */
	static public void login(final int onLoginSuccessCallback) {

		Log.d("Syvimex", "login callback handler = " + onLoginSuccessCallback);
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				// The handle is retained before the request, so it stays valid until an outcome
				// runnable calls it. Each of the three outcome runnables calls it once and then
				// releases it once.
				Cocos2dxLuaJavaBridge.retainLuaFunction(onLoginSuccessCallback);

				// The string "large" is passed to the SDK as given. All results arrive through the
				// handler below rather than a return value.
				SyvimexPlatform.getInstance().getUserManager().requestFast(_activity, "large", new UserLoginHandler() {

					@Override
					protected void onLoginSuccess(final User user) {
						// The Lua call is posted back to the GL thread, so it happens there no
						// matter which thread runs the handler.
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "10" +
									"#" + user.getToken() + "#" + user.getDisplayName() + "#" + user.getUserId();

								Log.d("Syvimex", "User = " + callbackString);
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onLoginSuccessCallback, callbackString);
								// Release comes after the call. Releasing first would leave the
								// handle invalid before Lua had received the result.
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onLoginSuccessCallback);
							}
						});
					}

					@Override
					protected void onUserCancel() {
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.d("Syvimex", "====================> user_cancel");
								String callbackString = "cancel";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onLoginSuccessCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onLoginSuccessCallback);
							}
						});
					}

					@Override
					protected void onLoginFailed() {

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.d("Syvimex", "====================> user_failed");
								String callbackString = "failed";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onLoginSuccessCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onLoginSuccessCallback);
							}
						});

					}
				});

			}
		});
	}

	/**
	 * 切换到历史账号, 结果通过回调返回给 Lua.
	 */
	static public void switchHistoryUser(final int onSwitchUserCallback) {

		// Follows the same retain, post and release pattern as login, with four outcomes. A new
		// login sends the same "10#token#name#id" form as login. An old-user logout sends the
		// fixed string "onOldUserLogout" with no user data, cancel sends "cancel", and failure
		// sends "failed".
		Log.d("Syvimex", "switchHistoryUser callback handler = " + onSwitchUserCallback);
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				Cocos2dxLuaJavaBridge.retainLuaFunction(onSwitchUserCallback);

				// The trailing false is passed to requestSwitchUser as given; its meaning is
				// defined by the SDK.
				SyvimexPlatform.getInstance().getUserManager().requestSwitchUser(_activity, new SwitchUserHandler() {

					@Override
					protected void onNewUserLogin(final User user) {
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "10" +
									"#" + user.getToken() + "#" + user.getDisplayName() + "#" + user.getUserId();

								Log.d("Syvimex", "User = " + callbackString);
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onSwitchUserCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onSwitchUserCallback);
							}
						});
					}

					@Override
					protected void onOldUserLogout(final User user) {
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// Only the event name reaches Lua here. The User argument is not
								// read, and the handle is released just as in the other outcomes.
								String callbackString = "onOldUserLogout";

								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onSwitchUserCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onSwitchUserCallback);
							}
						});
					}

					@Override
					protected void onUserCancel() {

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.d("Syvimex", "onUserCancel");
								String callbackString = "cancel";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onSwitchUserCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onSwitchUserCallback);
							}
						});
					}

					@Override
					protected void onLoginFailed() {

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.d("Syvimex", "onLoginFailed");
								String callbackString = "failed";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onSwitchUserCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onSwitchUserCallback);
							}
						});
					}
				}, false);

			}
		});
	}

	
	/**
	 * Pay by current user.
	 *
	 * @param orderID   订单ID
	 * @param orderName 订单名称
	 * @param payType   货币类型
	 * @param price     所花费总值
	 */
	static public void pay(final String orderID, final String orderName, final String payType, final String gameUserName, final String gameUserID, final String serverID, final float price, final int coinAmount, final int onPayCallback) {
		// Payment request
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				// The handle is retained on the GL thread before the request is built. Each of the
				// five outcome runnables below calls Lua once and then releases it.
				Cocos2dxLuaJavaBridge.retainLuaFunction(onPayCallback);
				PaymentManager.PaymentRequest request = new PaymentManager.PaymentRequest();
				// The orderID argument fills the request's product id, while orderName fills the
				// product name.
				request.setProductId(orderID);

				request.setProductName(orderName);

				// the game user to pay the bill
				request.setGameUserId(gameUserID);
				request.setGameUsername(gameUserName);
				// designed to give the payment amount in game coins
				request.setGameCoinAmount(coinAmount);

				// The price is passed as a float with payType as its currency. coinAmount above is
				// a separate in-game quantity and is not derived from the price.
				request.setAmount(price);

				// currency of the amount
				request.setCurrency(payType);
				
				request.setServerId(serverID);
				// Five outcomes reach Lua. Success sends the order id from the payment event. The
				// others send the fixed strings "cancel", "failed", "token_failed" and
				// "server_error", so Lua treats any string outside this set as a successful order
				// id.
				SyvimexPlatform.getInstance().getPaymentManager().requestPay(_activity, request, new PaymentHandler() {
					@Override
					protected void onPaymentSuccess(final PaymentEvent event) {

						Log.d("Syvimex", "pay =====================> 支付成功 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// The id is read from the SDK's event, not taken from the orderID
								// argument.
								String callbackString = event.getOrderId();

								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onPayCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onPayCallback);
							}
						});


					}

					@Override
					protected void onUserCancel() {
						Log.d("Syvimex", "pay =====================> 用户取消 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "cancel";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onPayCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onPayCallback);
							}
						});
					}

					@Override
					protected void onPaymentFailed() {
						Log.d("Syvimex", "pay =====================> 支付失败 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "failed";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onPayCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onPayCallback);
							}
						});
					}

					@Override
					protected void onUserTokenUnavailable() {
						Log.d("Syvimex", "pay =====================> 用户token验证失败 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "token_failed";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onPayCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onPayCallback);
							}
						});
					}

					@Override
					protected void onServerError() {
						Log.d("Syvimex", "pay =====================> 服务器出错 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "server_error";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onPayCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onPayCallback);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * @param CommodityIds 商品ID数组字符串
	 * @param onGetAllCommodityCallback 获取所有商品信息的回调
	 */
	static public void getAllCommodityInfo(final String CommodityIds, final int onGetAllCommodityCallback) {
		// The work runs inside a runnable that is posted from within another GL-thread runnable.
		// The price lookup returns its result directly, so the handle is retained and released
		// within that single inner run.
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				_activity.runOnGLThread(new Runnable() {
					public void run() {

						Cocos2dxLuaJavaBridge.retainLuaFunction(onGetAllCommodityCallback);

						// String.split drops trailing empty pieces, so "a,b," gives two ids, while
						// "" gives one empty id. Spaces are kept, so "a, b" gives "a" and " b".
						String[] idAry = CommodityIds.split(",");
						ArrayList<String> idlist = new ArrayList<String>();

						int i;
						// Copies the split ids into an ArrayList, which is the type the price
						// lookup accepts.
						for(i = 0; i < idAry.length; i++){
							idlist.add(idAry[i]);
						}

						// A null result is treated as the failure case and sends "failed". A
						// non-null list, even an empty one, is formatted as a bracketed list.
						ArrayList<String> resultlist = SyvimexPlatform.getInstance().getPaymentManager().getPriceByProductId(idlist);
						if(resultlist != null){
							String callStr = "[";

							// Each entry is followed by a comma except the last. For example,
							// ["0.99","4.99"] becomes "[0.99,4.99]", and an empty list becomes
							// "[]". Entries are joined as they are, without quotes.
							for(i = 0; i < resultlist.size(); i++){
								if(i == resultlist.size() - 1){
									callStr = callStr + resultlist.get(i);
								}else{
									callStr = callStr + resultlist.get(i) + ",";
								}

							}

							callStr = callStr + "]";

							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onGetAllCommodityCallback, callStr);
						}else{
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onGetAllCommodityCallback, "failed");
						}

						// Release runs after either branch, so the handle is freed whether the
						// lookup succeeded or not.
						Cocos2dxLuaJavaBridge.releaseLuaFunction(onGetAllCommodityCallback);
					}
				});
			}
		});
	}

	/**
	 * 升级当前账号, 同一时间只允许一个升级请求.
	 *
	 * @param onUpdateAccountCallback 升级结果的回调
	 */
	static public void update(final int onUpdateAccountCallback) {
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				Cocos2dxLuaJavaBridge.retainLuaFunction(onUpdateAccountCallback);

				// A second request while an upgrade is pending is answered with "is_updating". Its
				// own handle was just retained, so it is released in that reply to keep retains
				// and releases balanced.
				if (isUpdating) {
					Log.d("Syvimex", "isUpdating = true ");
					_activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							String callbackString = "is_updating";
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onUpdateAccountCallback, callbackString);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
						}
					});
				} else {
					Log.d("Syvimex", "isUpdating = false");
					// The flag is set before the SDK call, so a repeat call arriving on the GL
					// thread before any outcome sees it as busy.
					isUpdating = true;
					
					// Three outcomes reach Lua and each clears the flag. Success sends
					// "update_success#" plus the user type, cancel sends "update_cancle" spelled
					// as shown, and failure sends "update_failed". Lua must match these strings
					// exactly.
					SyvimexPlatform.getInstance().getUserManager().requestUpgrade(_activity, new UserUpgradeHandler() {
						@Override
						protected void onUpgradeSuccess(final User user) {
							Log.d("Syvimex", "update =====================> 升级成功 ");
							_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									isUpdating = false;
									String bindType = user.getUserType();
									// For example, a user type of "facebook" gives
									// "update_success#facebook".
									String callbackString = "update_success" + "#" + bindType;
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}

						@Override
						protected void onUserCancel() {
							Log.d("Syvimex", "update =====================> 用户取消 ");

							_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									isUpdating = false;
									String callbackString = "update_cancle";
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}

						@Override
						protected void onUpgradeFailed() {
							Log.d("Syvimex", "update =====================> 升级失败 ");

							_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									isUpdating = false;
									String callbackString = "update_failed";
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}
						// The unbind callbacks have empty bodies: they do not call Lua, release
						// the handle or change isUpdating.
						@Override
						protected void onUnbindSuccess(User user) {
						}
						@Override
						protected void onUnbindFaild() {
						}

					});
				}
			}
		});
	}

	/**
	 * 通过指定的第三方平台升级(绑定)当前账号.
	 *
	 * @param platformName 平台名称
	 * @param onUpdateAccountCallback 升级结果的回调
	 */
	static public void bindThirdPlatform(final String platformName, final int onUpdateAccountCallback) {
		// Follows the same flow and reply strings as update. The only difference is that the
		// platform name is forwarded to the SDK. Because the two methods share isUpdating, a
		// pending upgrade from either one makes the other reply "is_updating".
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				Cocos2dxLuaJavaBridge.retainLuaFunction(onUpdateAccountCallback);

				if (isUpdating) {
					Log.d("Syvimex", "isUpdating = true ");
					_activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							String callbackString = "is_updating";
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									onUpdateAccountCallback, callbackString);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
						}
					});
				} else {
					Log.d("Syvimex", "isUpdating = false");
					isUpdating = true;
					
					// platformName is passed through unchanged, with no check here against a list
					// of supported names.
					SyvimexPlatform.getInstance().getUserManager().requestUpgradeThirdPlatform(_activity, platformName, new UserUpgradeHandler() {

						@Override
						protected void onUpgradeSuccess(final User user) {
							Log.d("Syvimex", "update =====================> 升级成功 ");
							_activity.runOnGLThread(new Runnable() {
								public void run() {
									// Clearing the flag inside the GL runnable, rather than in the
									// handler body, keeps every write to it on the GL thread
									// alongside the check in run.
									isUpdating = false;
									String bindType = user.getUserType();
									String callbackString = "update_success" + "#" + bindType;
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}

						@Override
						protected void onUserCancel() {
							Log.d("Syvimex", "update =====================> 用户取消 ");

							_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									isUpdating = false;
									String callbackString = "update_cancle";
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}

						@Override
						protected void onUpgradeFailed() {
							Log.d("Syvimex", "update =====================> 升级失败 ");

							_activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									isUpdating = false;
									String callbackString = "update_failed";
									Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
											onUpdateAccountCallback, callbackString);
									Cocos2dxLuaJavaBridge.releaseLuaFunction(onUpdateAccountCallback);
								}
							});
						}

						@Override
						protected void onUnbindSuccess(User user) {
						}
						@Override
						protected void onUnbindFaild() {
						}
					});
				}
			}
		});
	}

	/**
	 * 在GP上面分享内容.
	 *
	 * @param message 分享的消息
	 */
	static public void shareGooglePlus(final String message, final String targetLink, final int onShareCallback) {
		// The arguments are logged on the calling thread before anything is posted. Five outcomes
		// are sent to Lua: "cancel", "success", "failed", "platform_not_support" and
		// "platform_not_disabled".
		Log.d("Syvimex", "shareGooglePlus =====================> message = " + message);
		Log.d("Syvimex", "shareGooglePlus =====================> targetLink = " + targetLink);
		Log.d("Syvimex", "shareGooglePlus =====================> onShareCallback = " + onShareCallback);

		// The request is built and sent on the calling thread, and the handlers post each Lua call
		// to the GL thread. No retain or release is done for this handle here.
		ShareManager.ShareRequest request = new ShareManager.ShareRequest();
		request.setMessage(message);
		request.setTargetLink(targetLink);

		// Only the message and target link are set for this request. Caption, description and
		// picture are left unset.
		SyvimexPlatform.getInstance().getShareManager().requestShare(_activity, "GooglePlus", request, new ShareHandler() {
			@Override
			protected void onUserCancel() {
				// The string is built before posting, so the runnable captures it as an
				// effectively final local.
				String callbackString = "cancel";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});

				Log.d("Syvimex", "shareGooglePlus =====================> 用户取消 ");
			}

			@Override
			protected void onShareSuccess(String data) {
				String callbackString = "success";
				Log.d("Syvimex", "shareGooglePlus =====================> 分享成功");
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
			}

			@Override
			protected void onShareFailed() {
				String callbackString = "failed";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});

				Log.d("Syvimex", "shareGooglePlus =====================> 分享失败 ");
			}

			@Override
			protected void onPlatformNotSupport() {
				String callbackString = "platform_not_support";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
				Log.d("Syvimex", "shareGooglePlus =====================> 平台不支持分享 ");
			}

			@Override
			protected void onPlatformDisabled() {
				// The disabled-platform case sends "platform_not_disabled" as written, which Lua
				// has to match exactly.
				String callbackString = "platform_not_disabled";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
				Log.d("Syvimex", "shareGooglePlus =====================> 平台未开启 ");
			}
		});
	}

	/**
	 * 在Facebook上面分享内容.
	 *
	 * @param caption       标题
	 * @param description   描述
	 * @param pictureLink   图片的链接
	 * @param targetLink    目标链接
	 * @param onShareCallback 分享结果的回调
	 */
	static public void shareFaceBook(final String caption, final String description, final String pictureLink, final String targetLink, final int onShareCallback) {
		// Unlike the Google Plus and VK paths, this one builds and sends the request on the GL
		// thread and retains the handle first. Each of its five outcome runnables then releases
		// the handle after calling Lua.
		Log.d("Syvimex", "shareFaceBook =====================> caption = " + caption);
		Log.d("Syvimex", "shareFaceBook =====================> description = " + description);
		Log.d("Syvimex", "shareFaceBook =====================> pictureLink = " + pictureLink);
		Log.d("Syvimex", "shareFaceBook =====================> targetLink = " + targetLink);
		Log.d("Syvimex", "shareFaceBook =====================> onShareCallback = " + onShareCallback);

		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {

				Cocos2dxLuaJavaBridge.retainLuaFunction(onShareCallback);
				// Facebook is the only share request that gets caption, description, picture link
				// and target link together.
				ShareManager.ShareRequest request = new ShareManager.ShareRequest();
				request.setCaption(caption);
				request.setDescription(description);
				request.setPictureLink(pictureLink);
				request.setTargetLink(targetLink);

				// The outcome strings are the same five as the Google Plus path, so one Lua
				// handler can serve every share method.
				SyvimexPlatform.getInstance().getShareManager().requestShare(_activity, "Facebook", request, new ShareHandler() {
					@Override
					protected void onUserCancel() {
						Log.d("Syvimex", "shareFaceBook =====================> 用户取消 ");

						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "cancel";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										onShareCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onShareCallback);
							}
						});
					}

					@Override
					protected void onShareSuccess(String data) {
						Log.d("Syvimex", "shareFaceBook =====================> 分享成功");
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "success";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										onShareCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onShareCallback);
							}
						});
					}

					@Override
					protected void onShareFailed() {
						Log.d("Syvimex", "shareFaceBook =====================> 分享失败 ");
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "failed";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										onShareCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onShareCallback);
							}
						});
					}

					@Override
					protected void onPlatformNotSupport() {
						Log.d("Syvimex", "shareFaceBook =====================> 平台不支持分享 ");
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "platform_not_support";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										onShareCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onShareCallback);
							}
						});
					}

					@Override
					protected void onPlatformDisabled() {
						Log.d("Syvimex", "shareFaceBook =====================> 平台未开启 ");
						_activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								String callbackString = "platform_not_disabled";
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										onShareCallback, callbackString);
								Cocos2dxLuaJavaBridge.releaseLuaFunction(onShareCallback);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 在VK上面分享.
	 *
	 * @param description   描述
	 * @param pictureLink   图片的链接
	 * @param targetLink    目标链接
	 * @param onShareCallback 分享结果的回调
	 */
	static public void shareVK(final String description, final String pictureLink, final String targetLink, final int onShareCallback) {
		// The VK request sets description, picture link and target link but no caption or message.
		// The five outcome strings are the same as in the other share methods.
		Log.d("Syvimex", "shareVK =====================> description = " + description);
		Log.d("Syvimex", "shareVK =====================> pictureLink = " + pictureLink);
		Log.d("Syvimex", "shareVK =====================> targetLink = " + targetLink);
		Log.d("Syvimex", "shareVK =====================> onShareCallback = " + onShareCallback);

		// The request is built and sent on the calling thread, and the handlers post each Lua call
		// to the GL thread, without a retain or release.
		ShareManager.ShareRequest request = new ShareManager.ShareRequest();
		request.setDescription(description);
		request.setPictureLink(pictureLink);
		request.setTargetLink(targetLink);

		SyvimexPlatform.getInstance().getShareManager().requestShare(_activity, "VK", request, new ShareHandler() {
			@Override
			protected void onUserCancel() {
				String callbackString = "cancel";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});

				Log.d("Syvimex", "VK =====================> 用户取消 ");
			}

			@Override
			protected void onShareSuccess(String data) {
				String callbackString = "success";
				Log.d("Syvimex", "VK =====================> 分享成功");
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
			}

			@Override
			protected void onShareFailed() {
				String callbackString = "failed";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});

				Log.d("Syvimex", "VK =====================> 分享失败 ");
			}

			@Override
			protected void onPlatformNotSupport() {
				String callbackString = "platform_not_support";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
				Log.d("Syvimex", "VK =====================> 平台不支持分享 ");
			}

			@Override
			protected void onPlatformDisabled() {
				String callbackString = "platform_not_disabled";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
								onShareCallback, callbackString);
					}
				});
				Log.d("Syvimex", "VK =====================> 平台未开启 ");
			}
		});
	}

	/**
	 * @param platForm 平台
	 * @param caption  标题
	 * @param description		描述
	 * @param targetLink		目标链接
	 * @param onInviteCallback	回调
	 */
	static public void invite(final String platForm, final String caption, final String description, final String targetLink, final int onInviteCallback) {
		Log.d("Syvimex", "invite =====================> platForm = " + platForm);
		Log.d("Syvimex", "invite =====================> caption = " + caption);
		Log.d("Syvimex", "invite =====================> description = " + description);
		Log.d("Syvimex", "invite =====================> targetLink = " + targetLink);
		Log.d("Syvimex", "invite =====================> onInviteCallback = " + onInviteCallback);

		// The description argument fills the request's message field.
		InviteManager.InviteRequest request = new InviteManager.InviteRequest();
		request.setCaption(caption);
		request.setMessage(description);
		// "Facebook".equals is called on the literal, so a null platForm returns false instead of
		// throwing. A null platform therefore takes the branch that sets the target link. For
		// example, "Facebook" leaves the link unset, while "VK" or null sets it.
		if (!"Facebook".equals(platForm)) { // Facebook 邀请不设置目标链接
			request.setTargetLink(targetLink);
		}

		// Lua receives "cancel", "success" or "failed". The handlers post each call to the GL
		// thread.
		SyvimexPlatform.getInstance().getInviteManager().requestInvite(_activity, platForm, request, new InviteHandler() {
			@Override
			protected void onUserCancel() {
				Log.d("Syvimex", "invite =====================> 用户取消 ");
				String callbackString = "cancel";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							onInviteCallback, callbackString);
					}
				});
			}

			@Override
			protected void onInviteSuccess(String data) {
				Log.d("Syvimex", "invite =====================> 邀请成功 ");
				String callbackString = "success";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							onInviteCallback, callbackString);
					}
				});
			}

			@Override
			protected void onInviteFailed() {
				Log.d("Syvimex", "invite =====================> 邀请失败 ");
				String callbackString = "failed";
				_activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							onInviteCallback, callbackString);
					}
				});
			}
		});
	}

	/**
	 * Has no Lua callback, so the game does not learn the outcome. The log line runs once
	 * bindGameUserInfo returns, whatever that call did.
	 */
	static public void bindGameUser(final String serverID, final String userName, final String userID)
	{
		// Posting to the GL thread keeps this SDK call on the same thread as pay and the other
		// posted requests, so a bind made before pay is handled before pay's own posted runnable.
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Bind gameUser to bill info
				UserManager.GameUserInfo user = new UserManager.GameUserInfo();
				user.setServerId(serverID);
				user.setUsername(userName);
				user.setUserId(userID);
				SyvimexPlatform.getInstance().getUserManager().bindGameUserInfo(user);

				Log.d("Syvimex", "bindGameUser =====================> 绑定成功 ");
			}
		});
	}
	
}
