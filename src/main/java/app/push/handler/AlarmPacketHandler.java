package app.push.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.connect.proto.GetGPidResponse;
import push.service.PushService;
import app.prefs.PrefsStore;

import f.f_2;

public class AlarmPacketHandler extends MessageHandler {

    @Override
    public void handle(byte[] data, int offset, int length) {
        d.i.a.c_2<GetGPidResponse> adapter = GetGPidResponse.ADAPTER;
        f_2 buffer = new f_2();
        buffer.Y(data, offset, length);
        GetGPidResponse response = adapter.c(buffer);

        long gPid = response.gPid;

        if (gPid == 0L) {
            PushService.pushSettings.dispatch("RECONNECT_WHEN_INVALID_GIP_RECEIVED", null);
        } else {
            if (gPid != -1L) {
                Context context = PushService.appContext;

                if (context != null) {
                    Intent intent = new Intent("com.ixtefen.android.gpns.GPID_UPDATE");
                    intent.putExtra("gpid_update_intent_extra_gpid", gPid);
                    context.sendBroadcast(intent);
                }
            }

            SharedPreferences.Editor editor = PrefsStore.getInstance().prefs.edit();
            editor.putLong("CONNECTION_ID", gPid);
            editor.commit();

            String connServerAddr = response.connServerAddr;

            PrefsStore.getInstance().putString("CONNECTION_ADDRESS", connServerAddr);
            PushService.pushSettings.dispatch("CONNECT_NOTIFICATION_SERVER", null);
        }
    }
}
