/*
 * Handles the server's reply to an account registration: a success result, or an error containing
 * 409 (the account already exists), fills the shared AppKeyInfo with host and account and sends
 * message 1, which makes ServiceHandler start a login. Other errors are only logged, and non-IQ
 * packets are ignored.
 */
package com.melralin.apps.xmpp.service;

import android.os.Message;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

final class RegisterListener implements PacketListener {
    final AndroidPushService service;
    private final AppKeyInfo info;
    private final String host;
    private final String account;
    RegisterListener(AndroidPushService service, AppKeyInfo info, String host, String account) {
        this.service = service;
        this.info = info;
        this.host = host;
        this.account = account;
    }

    @Override
    public final void processPacket(Packet packet) {
        Log.d("RegisterTask.PacketListener", "processPacket().....");
        Log.d("RegisterTask.PacketListener", "packet=" +  packet.toXML());

        if ((packet instanceof IQ)) {
            IQ iq = (IQ)packet;
            if (iq.getType() == IQ.Type.ERROR) {
                // The error text is searched for the XMPP conflict code 409, so registering an
                // account that already exists is treated as a success and leads to login.
                if (!iq.getError().toString().contains("409")) {
                    Log.e("AndroidPushService", "Unknown error while registering XMPP account! " + iq.getError().getCondition());
                } else {
                    info.code = 0;
                    info.host = host;
                    info.account = account;

                    Message message = new Message();
                    // code is set to 0 but what is 1, and what alone decides login versus
                    // registration in ServiceHandler.
                    message.what = 1;
                    message.obj = info;

                    service.mHandler.sendMessage(message);
                    Log.d("AndroidPushService", "Account registered yet");
                }
            } else if (iq.getType() == IQ.Type.RESULT) {

                // Only a fresh registration also calls onAccountRegistered; the 409 path skips it.
                info.code = 0;
                info.host = host;
                info.account = account;

                Message msg = new Message();
                msg.what = 1;
                msg.obj = info;

                service.mHandler.sendMessage(msg);
                service.onAccountRegistered();
                Log.d("AndroidPushService", "Account registered successfully");
            }
        }
    }
}
