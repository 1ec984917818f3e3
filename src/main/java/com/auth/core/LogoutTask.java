package com.auth.core;

/**
 * Signs out of Facebook by dropping its current access token; run on the UI thread.
 */
public class LogoutTask implements Runnable {
    @Override
    public void run() {
        d.e.a_2.e(null);
    }
}
