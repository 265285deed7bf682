/*
 * Clears the app's notifications through the system NotificationManager, using the context given
 * at construction.
 */
package fcm;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications.
 */
public class NotificationUtils {

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Removes every notification the app has shown.
     */
    public void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes only this app's notifications.
        notificationManager.cancelAll();
    }
}
