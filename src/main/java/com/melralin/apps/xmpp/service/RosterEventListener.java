/*
 * Answers roster additions by sending a subscribe presence to the first added entry; deletions,
 * updates and presence changes are ignored.
 */
package com.melralin.apps.xmpp.service;

import java.util.Collection;
import java.util.Iterator;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

final class RosterEventListener implements RosterListener {
    final AndroidPushService service;
    RosterEventListener(AndroidPushService service) {
        this.service = service;
    }

    @Override
    public final void entriesAdded(Collection entries) {
        // Only the first entry is used; with an empty collection user stays "" and the presence is
        // still sent with that empty address.
        Iterator iterator = entries.iterator();
        String user = "";
        if (iterator.hasNext()) {
            user = (String)iterator.next();
        }

        Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(user);
        service.connection.sendPacket(presence);
    }
    @Override
    public final void entriesDeleted(Collection entries) {
    }
    @Override
    public final void entriesUpdated(Collection entries) {
    }
    @Override
    public final void presenceChanged(Presence presence) {
    }
}
