/*
 * Whenever a client binds to this service, it hands back the binder of an AccountAuthenticator
 * built on this service.
 */
package com.zalsabex.sdk.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.auth.core.account.AccountAuthenticator;

public class AccountAuthenticatorService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return new AccountAuthenticator(this).getIBinder();
  }
}
