package com.brilanex.mobile.myport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brilanex.mobile.myport.presentation.main.sip.SipCallActivity;
import com.brilanex.mobile.myport.util.push.FCMMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import sippeer.SipPeer;

/**
 * The intercom around the signed-in app: the door station (the SIP peer, started before the backend so that the SIP
 * settings point at it), pushes delivered as Google Play services delivers them, and swipes on the call screen.
 */
public final class Intercom {
    public final SipPeer door;
    public final AppDriver app;

    private Intercom(SipPeer door, AppDriver app) {
        this.door = door;
        this.app = app;
    }

    /** Anna, whose site has visitor calls, signs in; the first sync stores her SIP settings. */
    public static Intercom signIn() throws Exception {
        SipPeer door = new SipPeer("anna", "door-5");
        return new Intercom(door, AppDriver.signIn("anna@example.com", "harbour-7"));
    }

    /**
     * An FCM data message as Google Play services hands it over: a broadcast to firebase-messaging's receiver, which
     * starts the app's messaging service with it.
     */
    public void push(String... keyValues) throws Exception {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        message.putExtra("google.message_id", "m" + System.nanoTime());
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        app.app.sendBroadcast(message);
        startMessagingService();
    }

    /** Starts the messaging service for the intent firebase-messaging has queued, as Android does. */
    public void startMessagingService() throws Exception {
        android.app.Application application = (android.app.Application) app.app;
        Intent[] started = new Intent[1];
        app.waitUntil("the messaging service", () -> {
            // firebase-messaging also asks Google Play services for a token: there is none on this phone
            while ((started[0] = shadowOf(application).getNextStartedService()) != null
                    && !"com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction())) ;
            return started[0] != null;
        });
        Robolectric.buildService(FCMMessagingService.class, started[0]).create().startCommand(0, 1);
    }

    /** The backend's push for a visitor call on the eu server (Europe): the app starts its SIP account and the call screen. */
    public void pushCall() throws Exception {
        push("action", "sipRecipient", "server", "{\"name\":\"eu\"}", "at", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /** The door station at the main entrance (lock 101 of Harbour Tower) calls; returns the call's number. */
    public int call() {
        Map<String, String> headers = new HashMap<>();
        headers.put("PORT.CONTACT", "\"Main Entrance\" <sip:vcl_5@HT-01.sip.myport.guide>");
        headers.put("PORT.TID_LOCK", "101.0.0.0");
        headers.put("PORT.VCL_ZONE", "1");
        headers.put("PORT.FLOOR_NAME_TR_ID", "Lobby door");
        headers.put("PORT.CAM_URL", "http://lobby-cam.local/snapshot");
        headers.put("PORT.CAM_ROTATION", "90");
        return door.call("\"Main Entrance\" <sip:vcl_5@" + door.hostPort() + ">", headers);
    }

    /**
     * A visitor rings: the push, the registration it starts, the call. An app in the foreground opens the call screen
     * itself; in the background the call's notification (full screen) opens it, here by a tap. Returns the call screen
     * once it shows the caller and the camera.
     */
    public SipCallActivity ring() throws Exception {
        app.waitUntil("the last call's SIP account to stop", () -> count("registered") == count("unregistered"));
        long registrations = count("registered");
        pushCall();
        app.waitUntil("the registration", () -> count("registered") > registrations);
        int number = call();
        assertTrue(door.await("call" + number + " 180", 10000));
        if (!(app.screen() instanceof SipCallActivity)) {
            NotificationManager notifications = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
            shadowOf(notifications).getNotification(5005).contentIntent.send();
        }
        SipCallActivity screen = app.waitFor(SipCallActivity.class);
        ShadowActivity.PermissionsRequest microphone = shadowOf(screen).getLastRequestedPermission();
        if (microphone != null) {
            // the user allows the microphone when the call screen asks for it
            shadowOf((android.app.Application) app.app).grantPermissions(microphone.requestedPermissions);
            screen.onRequestPermissionsResult(microphone.requestCode, microphone.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        app.waitUntil("the caller and the camera", () -> app.text(R.id.tvSipCallFromPlace).equals("Lobby door")
                && ((ImageView) app.view(R.id.ivSipCallCameraImage)).getDrawable() != null);
        return screen;
    }

    private long count(String event) {
        return door.events().stream().filter(event::equals).count();
    }

    /** Waits, while the app runs, until the door station has seen the event ("registered", "call1 200", ...). */
    public void awaitDoor(String event) throws Exception {
        app.waitUntil("the door station's " + event, () -> door.events().contains(event));
    }

    /**
     * Drags a handle of the call screen's swipe row across it (to the other edge: left or right), as a finger does,
     * with the screen drawing a frame after each move (the row follows the finger and reports its progress then).
     */
    public void swipe(int handleId, boolean toLeft) throws Exception {
        Activity screen = app.screen();
        View handle = screen.findViewById(handleId);
        View row = (View) handle.getParent();
        View root = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 5; i++) {
            // the screen settles first: a new camera image lays the screen out anew
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
        float reach = (toLeft ? -1 : 1) * (row.getWidth() - handle.getWidth());
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float part : new float[]{.1f, .2f, .3f, .4f, .5f, .6f, .7f, .8f, .9f, .95f, .96f, .97f}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + reach * part, y, 0));
            root.draw(new Canvas(frame));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + reach, y, 0));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /** Swipes the answer icon to the other edge. */
    public void accept() throws Exception {
        swipe(R.id.ivSipCallAccept, true);
    }

    /** Swipes the decline icon to the other edge. */
    public void decline() throws Exception {
        swipe(R.id.ivSipCallDecline, false);
    }

}
