/*
 * Resolves the account-authenticator intent within the app's own package and checks that it
 * reaches AccountAuthenticatorService, whose metadata must name AccountStore.accountType. It then
 * binds the service and checks the binder's interface descriptor.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;

import app.garena.sdk.storage.AccountStore;

import com.zalsabex.sdk.account.AccountAuthenticatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system finds the guest account type's authenticator service and binds it. */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorServiceTest extends AppHost {
    @Test
    public void bindingGivesTheAuthenticatorOfTheGuestAccountType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
        // GET_META_DATA is needed so that serviceInfo carries the metadata read below.
        ResolveInfo found = app.getPackageManager().resolveService(bind, PackageManager.GET_META_DATA);
        ServiceInfo service = found.serviceInfo;
        assertEquals(AccountAuthenticatorService.class.getName(), service.name);
        XmlResourceParser xml = service.loadXmlMetaData(app.getPackageManager(), "android.accounts.AccountAuthenticator");
        // Skips the document start and any other events up to the first element, the authenticator
        // tag whose attributes are read next.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals(AccountStore.accountType, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        // Binding uses an explicit component built from the service that was resolved.
        bind.setComponent(new ComponentName(service.packageName, service.name));
        IBinder binder = Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind);
        // The descriptor shows that the binder implements the system's authenticator interface.
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }
}
