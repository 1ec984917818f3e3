/*
 * Decodes the authentication answer. An id of 0 makes the connection authenticate again; any other
 * id is stored with the notification-server address, and the kept link is requested.
 */
package app.push.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.connect.proto.GetGPidResponse;
import push.service.PushService;
import app.prefs.PrefsStore;

import com.squareup.wire.ProtoAdapter;
import okio.Buffer;

import java.io.IOException;

public class GPidResponseHandler extends MessageHandler {

    @Override
    public void handle(byte[] data, int offset, int length) throws IOException {
        ProtoAdapter<GetGPidResponse> adapter = GetGPidResponse.ADAPTER;
        Buffer buffer = new Buffer();
        buffer.write(data, offset, length);
        GetGPidResponse response = adapter.decode(buffer);

        long gPid = response.gPid;

        if (gPid == 0L) {
            PushService.eventBus.dispatch("RECONNECT_WHEN_INVALID_GIP_RECEIVED", null);
        } else {
            // -1 is still stored and still leads to the kept link, but sends no update broadcast.
            if (gPid != -1L) {
                Context context = PushService.appContext;

                // Without an application context the broadcast is skipped, but the id is saved
                // anyway.
                if (context != null) {
                    Intent intent = new Intent("com.ixtefen.android.gpns.GPID_UPDATE");
                    intent.putExtra("gpid_update_intent_extra_gpid", gPid);
                    context.sendBroadcast(intent);
                }
            }

            SharedPreferences.Editor editor = PrefsStore.getInstance().prefs.edit();
            editor.putLong("CONNECTION_ID", gPid);
            // commit writes synchronously, so the id is saved before the kept link is requested.
            editor.commit();

            String connServerAddr = response.connServerAddr;

            PrefsStore.getInstance().putString("CONNECTION_ADDRESS", connServerAddr);
            PushService.eventBus.dispatch("CONNECT_NOTIFICATION_SERVER", null);
        }
    }
}
