/*
 * Integer result codes shared by the network layer. Zero means success, small positive values mark
 * client-side failures, and negative values come from the server, grouped by account, third-party
 * binding, email binding and payment. Request classes compare a result's code against these
 * constants to pick a callback and a message.
 */
package com.syvimex.network;

import com.syvimex.utils.NotProguard;

// 错误码类

public class NetworkCode implements NotProguard {
    // 客户端 错误码
    public final static int NO_ERROR = 0;
    public final static int NETWORK_NOT_AVAILABLE = 1;
    public final static int NETWORK_TIMED_OUT = 2;
    public final static int NETWORK_INTERRUPTED = 3;
    public final static int UNKNOWN_SERVER_ERROR = 4;
    public final static int UNKNOWN_HOST_ERROR = 5;
    public final static int PARSE_JSON_ERROR = 6;

    public final static int TOKEN_INVALID = -16;

    // 服务器 错误码
    public final static int CLIENT_ERROR = -10;
    /**
     * CLIENT_ERROR and SERVER_ERROR share -10, just as PARAMS_ERROR and REQUEST_PARAMETER_ERROR
     * share -5. A received code cannot tell either pair apart, and a switch may list only one
     * constant of each pair as a case.
     */
    public final static int SERVER_ERROR = -10;
    public final static int CLIENT_REQUEST_APPID_ERROR = -6;
    public final static int PARAMS_ERROR = -5;
    public final static int REQUEST_PARAMETER_ERROR = -5;

    // Syvimex 错误码
    public final static int SYVIMEX_ERROR_ACCOUNT_INVALID = -100;
    public final static int SYVIMEX_ERROR_PASSWORD_INVALID = -101;
    public final static int SYVIMEX_ERROR_ALREADY_IS_FORMAL_USER = -8001;
    public final static int USERNAME_PASSWORD_ERROR = -104;
    public final static int USER_ACCOUNT_ABNORMITY = -103;
    public final static int USERNAME_EXISTS = -107;

    // 第三方帐号绑定错误码
    public final static int TP_TOKEN_INVALID = -28001;
    public final static int TP_NUMBER_ALREADY_BIND = -28003;

    // 邮箱绑定错误码
    public final static int BOUND_EMAIL_ALREADY = -120;
    public final static int EMAIL_FORMAT_INCORRECT = -116;
    public final static int EMAIL_HAS_BEEN_BOUND = -117;
    public final static int EMAIL_NOT_REGISTERED = -118;
    public final static int MAIN_ACCOUNT_NO_UNBIND = -121;
    public final static int MAIN_ACCOUNT_NOT_REBOUND = -122;

    // 支付 错误码
    public final static int PAY_ORDERID_NOT_EXISTS = -19032;
    public final static int PAY_VERIFY_ORDER_FAILED = -19033;
    public final static int PAY_VERIFY_ORDER_TIMED_OUT = -19034;
}
