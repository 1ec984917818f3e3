package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the LINE SDK's login entry: the intent of its sign-in screen for a channel. */
public final class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(context, LineAuthenticationActivity.class).putExtra("channel_id", channelId);
    }
}
