package com.syvimex.engine;

import static org.junit.Assert.assertEquals;

import com.syvimex.HostTestCase;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class InitTest extends HostTestCase {

    private final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);

    private final SyvimexPlatform.PlatformInitCompleteCallback callback = new SyvimexPlatform.PlatformInitCompleteCallback() {
        @Override
        public void onPlatformInitComplete(int statusCode) {
            codes.add(statusCode);
        }
    };

    @Test
    public void upToDateVersionCompletesInit() throws Exception {
        SyvimexPlatform.init(game, callback);
        assertEquals(Integer.valueOf(SyvimexPlatform.PlatformInitCompleteCallback.SUCCESS), codes.poll(15, TimeUnit.SECONDS));
    }
}
