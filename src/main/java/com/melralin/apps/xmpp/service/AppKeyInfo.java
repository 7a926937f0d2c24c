/*
 * Mutable result of an app-key check or registration, passed as a Handler message object; the
 * constructor starts code at 0 and every string empty.
 */
package com.melralin.apps.xmpp.service;

final class AppKeyInfo {
    final AndroidPushService service;
    public int code;
    public String account;
    public String host;
    public String port;
    public String message;
    public String remark;

    AppKeyInfo(AndroidPushService service) {
        this.service = service;
        code = 0;
        account = "";
        host = "";
        port = "";
        message = "";
        remark = "";
    }
}
