/*
 * Builds and posts a status-bar notification for a push: icon and title come from PushPrefs, the
 * text comes from either the pushed bundle or a stored preference, and tapping it broadcasts an
 * action named after the package with the bundle attached. A static counter gives each
 * notification its own id, so new ones are added rather than replacing earlier ones.
 */
package com.melralin.apps.xmpp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melralin.apps.xmpp.prefs.PushPrefs;

public class NotificationBar {
        /**
         * Shared by all calls; used as the notification id and PendingIntent request code, then
         * incremented, so successive calls post ids 1, 2, 3 and so on for the life of the process.
         */
        private static int notificationId = 1;
        
        public static void notifi(Context context, Bundle bundle){
                try{
                        //得到消息管理器  
                        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
                        
                        // Initialises PushPrefs on first use so the reads below have prefs to
                        // read.
                        if(PushPrefs.prefs==null)
                                PushPrefs.init(context);
                        
                        int icon = PushPrefs.getNotifyIcon();  
                        String title = PushPrefs.getNotifyTitle();  
                        
                        //和服务通信时获得的内容，如果在设置里设置为服务端，则显示通知内容为服务器推送的内容；如果在设置里设置为手机端，则显示通知内容为prefs里的值。
                        String body = PushPrefs.prefs.getString("pref_notify_content", "");  
                        
                        // With custom content off (the default), a bundle holding message_content
                        // replaces the stored text; e.g. a bundle message_content of "Sale" yields
                        // body "Sale" even if the pref holds "Hello".
                        if(!PushPrefs.prefs.getBoolean("pref_notify_custom_content", false)){
                                if(bundle != null && bundle.containsKey("message_content"))
                                        body = bundle.getString("message_content");
                        }
                        
                        //消息的时间  
                        long when = System.currentTimeMillis();  
                        //创建Notification对象  
                        Notification notification = new Notification(icon, title, when);  
                        //点击后自解散  
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
                        //设置声音
                        if(PushPrefs.prefs.getBoolean("pref_notify_sound", true)){
                                // Sound is on unless the pref is set false; lights are used either
                                // way.
                                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS; 
                        }else {
                                notification.defaults |= Notification.DEFAULT_LIGHTS; 
                        }
                
                        notification.setLatestEventInfo(context, body, body, null);
                        
                        // The action is the package name plus ".notification_click", so a receiver
                        // registered for that action gets the tap.
                        Intent clickIntent = new Intent(context.getPackageName() + ".notification_click");
                        
                        if(bundle!= null){
                                clickIntent.putExtras(bundle);
                        }

                        // The notification id as request code gives each notification its own
                        // PendingIntent, so clicking an older one delivers its own bundle.
                        notification.setLatestEventInfo(context, title, body, PendingIntent.getBroadcast(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        
                        //发出通知  
                        manager.notify(notificationId, notification);
                        notificationId++;
                }catch(Exception e){
                        // Any exception is logged; if it occurs before notify, no notification is
                        // posted and the counter is not advanced.
                        Log.e("AndroidPushService", ""+e.getMessage());
                }
        }
}
