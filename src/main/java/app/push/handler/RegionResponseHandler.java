/*
 * Handles the region-lookup answer. A non-empty region is stored as the regional server address
 * together with the refresh time. In either case the connection is then told to authenticate.
 */
package app.push.handler;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.connect.proto.GetRegionResponse;
import push.service.PushService;
import app.prefs.PrefsStore;

import com.squareup.wire.ProtoAdapter;
import okio.Buffer;

import java.io.IOException;

public class RegionResponseHandler extends MessageHandler {

    @Override
    public void handle(byte[] data, int offset, int length) throws IOException {
        ProtoAdapter<GetRegionResponse> adapter = GetRegionResponse.ADAPTER;
        Buffer buffer = new Buffer();
        buffer.write(data, offset, length);
        GetRegionResponse regionResponse = adapter.decode(buffer);

        String region = regionResponse.region;

        // An empty region keeps whatever address was stored before, and authentication goes there.
        if (!TextUtils.isEmpty(region)) {
            long currentTimeMillis = System.currentTimeMillis();

            SharedPreferences.Editor editor = PrefsStore.getInstance().prefs.edit();
            editor.putLong("LAST_REGION_REFRESH_TIME", currentTimeMillis);
            editor.commit();
            PrefsStore.getInstance().putString("REGIONAL_SERVER_ADDRESS", region);
        }

        PushService.eventBus.dispatch("CONNECT_AUTHENTICATION_SERVER", null);
    }
}
