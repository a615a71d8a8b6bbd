package com.brilanex.mobile.myport.watch;

import com.brilanex.mobile.myport.LaunchApp;

import org.junit.runner.RunWith;

/**
 * Starts the watch app as its launcher would, following the screens it opens, and saves a screenshot of the screen
 * it reaches (target/screenshots/watch.png). Not part of the normal test run: {@code mvn -q test -Dtest=LaunchWatch}.
 */
@RunWith(WatchTestRunner.class)
public class LaunchWatch extends LaunchApp {
    @Override
    protected String screenshotName() {
        return "watch.png";
    }
}
