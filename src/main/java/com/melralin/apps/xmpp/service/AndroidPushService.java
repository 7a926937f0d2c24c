/*
 * Keeps one XMPP connection for push messages. Every start, from onStartCommand or reconnect, goes
 * through startLogin. startLogin returns early once destroyed, while logged in, or within a minute
 * of the previous attempt; otherwise it starts an AppKeyThread on a new thread. connect, register
 * and login are package-visible steps that act on the shared connection field. Chat bodies passed
 * to onPushMessage become notifications through NotificationBar. onDestroy clears the field and
 * disconnects the old connection on its own thread.
 */
package com.melralin.apps.xmpp.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.json.JSONObject;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.melralin.apps.xmpp.prefs.PushPrefs;

/**
 * The push client: asks the push provider for the XMPP account of this device, registers or logs
 * it in, and shows each pushed chat message in the status bar. The app subclasses it with its key.
 */
public abstract class AndroidPushService extends Service {
    /** The provider's app-key check: POST appkey and deviceid, answers AppKeyInfo as JSON. */
    public static final String APPKEY_URL = "http://push.melralin.example/push/appkey";
    /**
     * Standard XMPP client port, used when no port is saved.
     */
    static final int DEFAULT_PORT = 5222;
    /** An attempt younger than this is not started again. */
    private static final long ATTEMPT_TIMEOUT = 60000L;

    /**
     * Replaced by each connect and set to null in onDestroy; other threads read it.
     */
    XMPPConnection connection;
    Handler mHandler;
    Context context;
    private ConnectivityReceiver connectivityReceiver;
    private ConnectionStateListener stateListener;
    /**
     * Start time of the latest attempt in epoch milliseconds, compared with ATTEMPT_TIMEOUT in
     * startLogin.
     */
    private volatile long attemptAt;
    /**
     * Set first in onDestroy so any later startLogin returns without starting a thread.
     */
    private volatile boolean destroyed;

    /** The app key given to the provider; accounts are registered with it as password. */
    protected abstract String getAppKey();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Must precede every prefs use, including getInstallationId and a subclass's saveValue
        // after super.onCreate.
        PushPrefs.init(this);
        mHandler = new ServiceHandler(this);
        connectivityReceiver = new ConnectivityReceiver(this);
        // Registered for connectivity-change broadcasts; the matching unregister is in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startLogin();
        // START_STICKY has the system recreate the service after it is killed, which leads back
        // here and to a new attempt.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        unregisterReceiver(connectivityReceiver);
        // Drops queued handler work so nothing posted earlier runs on the destroyed service.
        mHandler.removeCallbacksAndMessages(null);
        final XMPPConnection old = connection;
        connection = null;
        // Disconnecting can block on the network, so it runs off the main thread. The field is
        // cleared first so no other code picks up the closing connection.
        new Thread() {
            @Override
            public void run() {
                close(old);
            }
        }.start();
        super.onDestroy();
    }

    private synchronized void startLogin() {
        // synchronized stops two callers from both passing the check. Example: with attemptAt at
        // t, a call at t+30000 returns and one at t+60000 starts an attempt; the initial attemptAt
        // of 0 never holds back the first call.
        if (destroyed || (connection != null && connection.isAuthenticated())
                || System.currentTimeMillis() - attemptAt < ATTEMPT_TIMEOUT)
            return;
        attemptAt = System.currentTimeMillis();
        new Thread(new AppKeyThread(this)).start();
    }

    private void close(XMPPConnection conn) {
        if (conn == null)
            return;
        // Removed before disconnect so the state listener does not see this deliberate close.
        if (stateListener != null)
            conn.removeConnectionListener(stateListener);
        if (conn.isConnected())
            conn.disconnect();
    }

    AppKeyInfo checkAppKey() throws Exception {
        // Both values are URL-encoded into a form body; the installation id gives the provider a
        // stable device key.
        String form = "appkey=" + URLEncoder.encode(getAppKey(), "UTF-8")
                + "&deviceid=" + URLEncoder.encode(getInstallationId(), "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL(APPKEY_URL).openConnection();
        // Connecting and reading each time out after 20 seconds with an exception to the caller.
        http.setConnectTimeout(20000);
        http.setReadTimeout(20000);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        StringBuilder text = new StringBuilder();
        try {
            OutputStream out = http.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line);
            reader.close();
        } finally {
            // Releases the connection even when writing or reading fails.
            http.disconnect();
        }
        JSONObject json = new JSONObject(text.toString());
        AppKeyInfo info = new AppKeyInfo(this);
        // code is required and getInt throws if it is missing; the other fields fall back to an
        // empty string.
        info.code = json.getInt("code");
        info.host = json.optString("host", "");
        info.account = json.optString("account", "");
        info.port = json.optString("port", "");
        info.message = json.optString("message", "");
        info.remark = json.optString("remark", "");
        return info;
    }

    /** A random id made once per installation, so the provider hands this device the same account. */
    private String getInstallationId() {
        // The first call stores a new UUID; later calls return that stored value until the
        // preferences are cleared.
        String id = PushPrefs.prefs.getString("pref_push_device", "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            PushPrefs.saveValue("pref_push_device", id);
        }
        return id;
    }

    XMPPConnection connect(String host) throws Exception {
        // Any previous connection is closed before the field is replaced.
        close(connection);
        String port = PushPrefs.getPort();
        // An empty saved port means 5222; a non-numeric one makes parseInt throw.
        ConnectionConfiguration config = new ConnectionConfiguration(host,
                port.length() > 0 ? Integer.parseInt(port) : DEFAULT_PORT);
        // reconnect() does the reconnecting, not smack's ReconnectionManager
        config.setReconnectionAllowed(false);
        XMPPConnection conn = new XMPPConnection(config);
        // Stored before connect so onDestroy can close it even while connect is still blocking.
        connection = conn;
        conn.connect();
        // Returns null rather than throwing when connect ends without a live connection.
        return conn.isConnected() ? conn : null;
    }

    void register(String host) throws Exception {
        String account = PushPrefs.getAccount();
        Registration registration = new Registration();
        registration.setType(IQ.Type.SET);
        // Sent to the server's service name, with the saved account as username and the app key as
        // password.
        registration.setTo(connection.getServiceName());
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("username", account);
        attributes.put("password", getAppKey());
        registration.setAttributes(attributes);
        // The filter passes only IQ packets with this request's packet ID, so the listener sees
        // just the answer to this registration. It is added before sending so a fast reply is not
        // missed.
        connection.addPacketListener(new RegisterListener(this, new AppKeyInfo(this), host, account),
                new AndFilter(new PacketIDFilter(registration.getPacketID()), new PacketTypeFilter(IQ.class)));
        connection.sendPacket(registration);
    }

    void login(String host, String account, String password, int attempts) throws Exception {
        // Chat and packet listeners are in place before login, so packets right after
        // authentication are handled. The state listener is added only once login has succeeded.
        connection.getChatManager().addChatListener(new ChatListener(this));
        JabberPacketListener packetListener = new JabberPacketListener(this);
        connection.addPacketListener(packetListener, packetListener);
        connection.login(account, password);
        connection.getRoster().addRosterListener(new RosterEventListener(this));
        stateListener = new ConnectionStateListener(this, this);
        connection.addConnectionListener(stateListener);
        Log.d("AndroidPushService", "logged in as " + connection.getUser());
    }

    /** Starts a new check and login unless logged in or an attempt is under way; never blocks. */
    void reconnect(Context ctx) throws Exception {
        startLogin();
    }

    protected void onPushMessage(String body) {
        // a chat message without body (e.g. a chat state) is no push
        if (body == null)
            return;
        // The body travels under message_content in the Bundle handed to NotificationBar.notifi.
        Bundle bundle = new Bundle();
        bundle.putString("message_content", body);
        NotificationBar.notifi(context, bundle);
    }

    /** Called after a fresh registration (not after a 409 conflict). */
    protected void onAccountRegistered() {
        Log.d("AndroidPushService", "account registered: " + PushPrefs.getAccount());
    }

    static void onLoggedIn(Context ctx) {
        AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancels a pending restart alarm; it matches because restartIntent builds the same
        // PendingIntent each time.
        alarm.cancel(restartIntent(ctx));
    }

    /** ctx is the service itself, so the alarm starts the same (sub)class again. */
    static void scheduleRestart(Context ctx, long triggerAtMillis) {
        try {
            AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at that wall-clock time; setting again replaces an
            // earlier alarm for the same PendingIntent. Failures are only logged.
            alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, restartIntent(ctx));
        } catch (Exception e) {
            Log.e("AndroidPushService", "scheduleRestart--" + e.getMessage());
        }
    }

    private static PendingIntent restartIntent(Context ctx) {
        // Request code 0 and an intent naming only this component make every call yield an equal
        // PendingIntent, which lets cancel find the one set.
        return PendingIntent.getService(ctx, 0, new Intent(ctx, ctx.getClass()), 0);
    }
}
