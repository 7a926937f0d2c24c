/*
 * Packet listener and filter for the XMPP connection: accept admits every packet, and
 * processPacket logs any jabber:x:delay timestamp, then inspects Message packets whose
 * "isExecuted" property is not true. Only chat messages are logged with their body; normal,
 * groupchat, headline and error types are ignored, and nothing is forwarded to the service.
 */
package com.melralin.apps.xmpp.service;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;

public class JabberPacketListener implements PacketListener, PacketFilter {
    private AndroidPushService service;
    public JabberPacketListener(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public boolean accept(Packet packet) {
        // Admitting every packet means processPacket sees messages, presences and IQs alike; only
        // the Message branch does anything beyond logging.
        return true;
    }

    @Override
    public void processPacket(Packet packet) {
        Log.d("AndroidPushService", "JabberPacketListener.processPacket()");
        DelayInformation delay = null;
        try {
            delay = (DelayInformation)packet.getExtension("x", "jabber:x:delay");

        } catch (Exception e) {
            Log.e("AndroidPushService", "" + e.getMessage());
        }
        // A delayed packet's stamp is logged, but the packet is still processed below.
        if (delay != null) {
            delay.getFrom();
            Log.d("AndroidPushService", "" + delay.getStamp());
        }
        try {
            if (packet instanceof Message) {
                Message message = (Message)packet;
                // Boolean.TRUE.equals treats a missing property (null) as not executed, so such
                // messages pass and only an explicit true skips them; a property of another type
                // makes the cast throw, which the outer catch logs.
                if (!Boolean.TRUE.equals((Boolean) message.getProperty("isExecuted"))) {
                        Log.d("AndroidPushService", message.getType().toString());
                        switch (message.getType()) {
                        case normal:
                        case groupchat:
                        case headline:
                        case error:
                                break;
                        case chat:
                                Log.d("AndroidPushService", "Msg arrived: " +	message.getBody());
                                if (!"".equals(message.getBody())) {
                                        // the body is read but not handled here
                                        message.getBody();
                                }
                                break;
                        default:
                                Log.d("AndroidPushService", "JabberPacketListener.processPacket(): Unsupported message  type: " + message.getType());
                        }
                }
            }
        } catch (Exception e) {
            Log.e("AndroidPushService", "" + e.getMessage());
        }
    }
}
