package com.brilanex.mobile.myport.watch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Test helpers for the watch app: what the watch's host does (the data layer, the clock). */
public final class WatchTests {
    private WatchTests() {
    }

    /** The next activity the app starts, letting the main looper and the data layer's threads run meanwhile. */
    static Intent nextStartedActivity() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** A message from the phone, as the data layer hands it to a WearableListenerService. */
    public static MessageEvent message(String path, String payload) {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        return new MessageEvent() {
            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        };
    }
}
