/*
 * Delivers a batch of push messages to the apps they target, then acknowledges it. The ids stored
 * under ACK_MSG_LIST are read first, and messages whose id appears there are skipped as repeats.
 * The list is then replaced by this batch's ids, so only the latest batch is remembered. Each new
 * message is broadcast to the installed package whose manifest meta-data carries its application
 * id. An ack is then published on the event bus for the connection to write.
 */
package app.push.handler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.connect.proto.AppMsg;
import app.connect.proto.PushMsg;
import app.connect.proto.PushMsgAck;
import push.service.PushService;
import app.dispatch.event.EventPayload;
import app.prefs.PrefsStore;
import app.connection.Request;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.internal.Internal;
import okio.Buffer;
import okio.ByteString;

import java.io.IOException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMsgHandler extends MessageHandler {

    @Override
    public void handle(byte[] data, int offset, int length) throws IOException {
        ProtoAdapter<PushMsg> adapter = PushMsg.ADAPTER;
        Buffer buffer = new Buffer();
        buffer.write(data, offset, length);
        PushMsg pushMsg = adapter.decode(buffer);
        List<AppMsg> messages = pushMsg.msgs;

        String storedIds = PrefsStore.getInstance().getString("ACK_MSG_LIST", "");

        ArrayList<Integer> storedIdList = new ArrayList<>();

        // An empty stored string splits to one empty item, which the check skips; each other item
        // must parse as an int.
        for (String id : storedIds.split(";")) {
            if (!TextUtils.isEmpty(id)) {
                storedIdList.add(Integer.parseInt(id));
            }
        }

        ArrayList<Integer> allMsgIds = new ArrayList();
        ArrayList<AppMsg> appMsgs = new ArrayList();

        for (AppMsg msg : messages) {
            // Example: stored "5;7;" and a batch with ids 7 and 8 delivers only 8, then stores
            // "7;8;".
            if (!storedIdList.contains(msg.msgId)) {
                appMsgs.add(msg);
            }

            allMsgIds.add(msg.msgId);
        }

        StringBuilder build = new StringBuilder("");

        for (Integer id : allMsgIds) {
            build.append(id.intValue());
            build.append(";");
        }

        PrefsStore.getInstance().putString("ACK_MSG_LIST", build.toString());

        for (AppMsg msg : appMsgs) {
            Context context = PushService.appContext;

            int appId = msg.appId;
            ByteString payload = msg.data;

            String pkg = "";

            // Find the installed app whose manifest declares this push application id.
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                // Apps without the key read as -1; the first matching package wins.
                if (info.metaData != null && Integer.valueOf(
                        info.metaData.getInt("com.ixtefen.sdk.push.applicationId", -1))
                        .intValue() == appId) {
                    pkg = info.packageName;
                    break;
                }
            }

            // A message with no matching installed app is not delivered but still counts as seen.
            if (!TextUtils.isEmpty(pkg)) {
                Intent intent = new Intent();
                intent.setAction("com.ixtefen.android.gpns.NOTIFICATION_RECEIVE");
                intent.addCategory(pkg);
                intent.setPackage(pkg);

                Bundle bundle = new Bundle();
                // new String decodes the payload bytes with the platform default charset.
                bundle.putString("DATA", new String(payload.toByteArray()));

                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        }

        // Only the first message's id goes in the ack, with an empty id list; 3 is the request
        // type of an ack.
        int msgId = pushMsg.msgs.get(0).msgId;
        List<Integer> emptyList = Internal.newMutableList();

        PushMsgAck ack = new PushMsgAck(msgId, emptyList, ByteString.EMPTY);
        Request request = new Request(3, ack.adapter().encode(ack));

        PushService.eventBus.dispatch("ACK_PUSH_MSG", new EventPayload(request));
    }
}
