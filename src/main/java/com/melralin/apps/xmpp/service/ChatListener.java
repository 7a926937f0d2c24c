/*
 * Attaches a new ChatMessageListener to each chat Smack creates, whether started locally or by the
 * peer, so every chat's messages reach the service.
 */
package com.melralin.apps.xmpp.service;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

final class ChatListener implements ChatManagerListener {
    final AndroidPushService service;
    ChatListener(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(new ChatMessageListener(service));
    }
}
