/*
 * Listens for a local broadcast and, when it carries the integer extra "command" equal to 1, stops
 * pushing on the service it was given.
 */
package push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommandReceiver extends BroadcastReceiver {
    public final DefaultPushService service;

    public CommandReceiver(DefaultPushService defaultPushService) {
        this.service = defaultPushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, so broadcasts without a command are ignored.
        if (intent.getIntExtra("command", 0) == 1) {
            context.getPackageName();
            this.service.stopPushing();
        }
    }
}
