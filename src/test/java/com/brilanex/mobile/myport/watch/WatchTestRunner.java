package com.brilanex.mobile.myport.watch;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/**
 * Runs a test on the watch app: its manifest (src/watch/AndroidManifest.xml) and the resources packed under it
 * (target/resources-watch.ap_), instead of the phone app's.
 */
public class WatchTestRunner extends RobolectricTestRunner {
    public WatchTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties phone = super.getBuildSystemApiProperties();
        Properties watch = new Properties();
        watch.putAll(phone);
        watch.setProperty("android_merged_manifest",
                phone.getProperty("android_merged_manifest").replace("src/main/AndroidManifest.xml", "src/watch/AndroidManifest.xml"));
        watch.setProperty("android_resource_apk",
                phone.getProperty("android_resource_apk").replace("resources.ap_", "resources-watch.ap_"));
        return watch;
    }
}
