/*
 * One int constant per style name, covering notification text appearances, notification action
 * widgets and the coordinator layout widget.
 */
package app.res;

public final class Style {
        public static final int TextAppearance_Compat_Notification = 2132017567;

        public static final int TextAppearance_Compat_Notification_Info = 2132017568;

        public static final int TextAppearance_Compat_Notification_Line2 = 2132017569;

        public static final int TextAppearance_Compat_Notification_Time = 2132017570;

        public static final int TextAppearance_Compat_Notification_Title = 2132017571;

        public static final int Widget_Compat_NotificationActionContainer = 2132017832;

        public static final int Widget_Compat_NotificationActionText = 2132017833;

        /**
         * Assigned in the static block, so it is not a compile-time constant and callers read it
         * at run time.
         */
        public static final int Widget_Support_CoordinatorLayout;

        static {
                Widget_Support_CoordinatorLayout = 2132017964;
        }
}
