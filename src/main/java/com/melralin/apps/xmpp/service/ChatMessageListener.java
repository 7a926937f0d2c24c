/*
 * Forwards the body of each incoming chat message to the service's push handler, skipping messages
 * that carry a jabber:x:delay extension.
 */
package com.melralin.apps.xmpp.service;

import android.util.Log;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;

final class ChatMessageListener implements MessageListener {
    final AndroidPushService service;
 
    ChatMessageListener(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void processMessage(Chat chat, Message message) {
        DelayInformation delay = null;		
        // If reading the extension throws, delay stays null and the message is still forwarded.
        try {
            delay = (DelayInformation)message.getExtension("x", "jabber:x:delay");
        } catch (Exception e) {
            Log.e("AndroidPushService", "" + e.getMessage());
        }
        // only messages without a delay extension are handled
        if (delay == null)
            service.onPushMessage(message.getBody());
    }
}
