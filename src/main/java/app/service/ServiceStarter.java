/*
 * Keeps the app context in a static field and stores an owner, and provides a listener that starts
 * the owner's service.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import push.service.DefaultPushService;
import app.push.sdk.service.launch.LauncherOwner;
import app.push.sdk.service.launch.ServiceLauncher;

public class ServiceStarter {
    public ServiceHolder.Listener listener = new ServiceHolder.Listener() {
        // Requires the owner to be a LauncherOwner; it starts the launcher's service class, then
        // enables the DefaultPushService component.
        public void start() {
            Owner currentOwner = ServiceStarter.this.owner;
            LauncherOwner launcherOwner = (LauncherOwner) currentOwner;
            ServiceLauncher launcher = launcherOwner.launcher;
            launcher.context.startService(new Intent(launcher.context, launcher.serviceClass));

            ServiceLauncher componentLauncher = launcherOwner.launcher;
            ServiceLauncher.enableComponent(componentLauncher, new ComponentName(componentLauncher.context, DefaultPushService.class));
        }
    };

    public static Context appContext;
    public Owner owner;

    public interface Owner {
    }

    public ServiceStarter(Context context, Owner owner) {
        // Each construction overwrites the shared static context.
        appContext = context;
        this.owner = owner;
    }
}
