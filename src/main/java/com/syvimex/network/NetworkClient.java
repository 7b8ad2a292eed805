/*
 * Runs a NetworkRequest through a subclass's doConnect, wrapped in onConnectStart and
 * onConnectStop. With the watchdog on, connect returns at once. The work runs on a new thread, and
 * a second thread interrupts it if it is still alive after an 11 second sleep. With the watchdog
 * off, the same three calls run on the caller's thread.
 */
package com.syvimex.network;

import com.syvimex.utils.DebugLog;

/**
 * Syvimex network client.
 */
public abstract class NetworkClient {
    /** 以下是Template模式的实现 */

    /**
     * 是否启用Watchdog，启用后Connect函数一旦调用超过一定时长会被中断掉。
     */
    private boolean useWatchdog = true;

    protected NetworkClient() {
    }

    /**
     * connect函数是task的外包容器。
     * @param request request
     */
    public final void connect(final NetworkRequest request) {
        if (useWatchdog) {
            final Thread thread = new Thread() {
                @Override
                public final void run() {
                    request.onConnectStart();
                    doConnect(request);
                    request.onConnectStop();
                }
            };

            final Thread daemon = new Thread() {
                @Override
                public final void run() {
                    try {
                        Thread.sleep(11 * 1000);
                    } catch (InterruptedException e) {
                        DebugLog.error("NetworkClient", "Network Daemon Thread has been interrupted.");
                    }

                    if (thread.isAlive()) {
                        DebugLog.debug("NetworkClient", "Connect Thread run 10s , try interrupt it.");
                        // interrupt only sets the thread's flag and wakes blocking calls that
                        // honour it, so doConnect must respond to it for the connection to stop.
                        thread.interrupt();
                    }
                }
            };

            daemon.start();
            thread.start();
        } else {
            request.onConnectStart();
            doConnect(request);
            request.onConnectStop();
        }
    }

    /**
     * Disables the watchdog.
     */
    public final void disableWatchdog(boolean end){
        // Nothing here sets the flag back to true, so once it is disabled every later connect on
        // this client runs synchronously.
        this.useWatchdog = false;
    }

    /**
     * 实际的Connect函数。
     */
    protected abstract void doConnect(NetworkRequest request);
}
