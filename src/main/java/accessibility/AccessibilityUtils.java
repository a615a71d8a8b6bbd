package accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.brilanex.mobile.myport.R;

/**
 * Each delegate below is one static instance shared by every view it is set on.
 */
public class AccessibilityUtils {

    public static View.AccessibilityDelegate unclickableDelegate;
    public static View.AccessibilityDelegate unselectedDelegate;
    public static View.AccessibilityDelegate focusEventDelegate;
    public static View.AccessibilityDelegate selectedDelegate;


    /**
     * Delegate with an "enabled" focus action label; it is created but never stored.
     */
    static {
        new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String label = host.getResources().getString(R.string.enabled);
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, label);
                info.addAction(action);
                host.setClickable(false);
            }
        };
    }

    /**
     *  Marks the view as clickable, selected and activated, with an empty focus action label.
     */
    static {
        selectedDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, "");


                info.addAction(action);
                // These setters change the host view itself, not just the reported node, and run
                // each time node info is built.
                host.setClickable(true);
                host.setSelected(true);
                host.setActivated(true);
            }
        };
    }

    /**
     * Adds an "enabled" focus action label and makes the view unclickable when enabled.
     */
    public static class EnabledStateDelegate extends View.AccessibilityDelegate {

        private final boolean enabled;

        /**
         * @param enabled when true the "enabled" label is added, otherwise nothing is changed
         */
        public EnabledStateDelegate(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(v, info);
            if (true == enabled) {
                String label = v.getResources().getString(R.string.enabled);
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, label);
                info.addAction(action);
                v.setClickable(false);
            }
        }
    }

    /**
     * Adds an empty focus action label and makes the view unclickable.
     */

    static {
        unclickableDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host,
                    AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, "");
                info.addAction(action);
                host.setClickable(false);
            }
        };
    }
    /**
     * Adds an empty focus action label and marks the view as unclickable, unselected and inactive.
     */
    static {
        unselectedDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, "");


                info.addAction(action);
                host.setClickable(false);
                host.setSelected(false);
                host.setActivated(false);
            }
        };
    }
    /**
     * Forwards only accessibility-focus and hover-enter events, and drops them for the
     * view that last received accessibility focus.
     */
    static {
        focusEventDelegate = new View.AccessibilityDelegate() {
            // Shared by all hosts. It starts at -1, which equals View.NO_ID, so views without an
            // id are dropped until another view takes focus.
            int lastFocusedId = -1;

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                // Every other event type is dropped. Hover-enter is also dropped while that view
                // is the last one focused.
                if ((eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) && lastFocusedId != host.getId()) {
                    super.sendAccessibilityEvent(host, eventType);
                    if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        // Only focus events record the id. Focus A is sent (last = A); focus A
                        // again is dropped; hover-enter B is sent and last stays A; focus B is
                        // sent (last = B).
                        lastFocusedId = host.getId();
                    }
                }
            }
        };
    }

    /**
     *  Announces text through the accessibility service.
     * @param context: Context from which this util is called.
     * @param text: Text to be announced
     */
    public static void announceText(Context context, String text) {
        // AccessibilityManager.sendAccessibilityEvent throws IllegalStateException when
        // accessibility is off, so check isAccessibilityEnabled first, as SpeechFeedback.speak
        // does.
        if (!isAccessibilityEnabled(context)) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain();
        event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.sendAccessibilityEvent(event);
    }

    /**
     * @param context: Context from which this util is called.
     * @return whether accessibility is enabled on the device.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        Object accessibilityManagerObject = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Returns false when the context has no accessibility service.
        return null != accessibilityManagerObject && ((AccessibilityManager) accessibilityManagerObject).isEnabled();
    }


    /**
     * Labels the focus action with "enabled" or "disabled" and, when enabled, labels the click action with "disable".
     */
    public static class ToggleStateDelegate extends View.AccessibilityDelegate {

        private final boolean enabled;


        public ToggleStateDelegate(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(v, info);

            // The focus label always reflects the state. The click label "disable" is added only
            // when enabled; when disabled, no click label is added.
            String label = v.getResources().getString( enabled ? R.string.enabled : R.string.disabled);
            AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo
                    .AccessibilityAction(AccessibilityNodeInfo.ACTION_FOCUS, label);
            info.addAction(action);

            if ( enabled) {
                label = v.getResources().getString(R.string.disable);
                AccessibilityNodeInfo.AccessibilityAction action2 = new AccessibilityNodeInfo
                        .AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, label);
                info.addAction(action2);
            }
        }
    }
}
