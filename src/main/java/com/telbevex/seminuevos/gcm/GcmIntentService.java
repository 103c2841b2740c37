package com.telbevex.seminuevos.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.ui.Acciones;
import com.telbevex.seminuevos.ui.Alertas;
import com.telbevex.seminuevos.ui.BusquedaDetalle;
import com.telbevex.seminuevos.ui.SemiNuevosConsts;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles the GCM intents forwarded by GcmBroadcastReceiver on a worker thread, turns each into a
 * notification, and then releases the receiver's wake lock.
 */
public class GcmIntentService extends IntentService implements SemiNuevosConsts
{
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    public static final String TAG = "Seminuevo";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message type
             * is ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Error de envío: " + extras.toString(), null, null, null);
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
            {
                sendNotification("Mensaje eliminado en el servidor: " + extras.toString(), null, null, null);
            }
            else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
            {
                String msg = extras.getString("message");
                Log.i(TAG, "Received: " + extras.toString());

                String pubID = extras.getString("publicacion_id");
                String propID = extras.getString("propietario_id");
                String searchID = extras.getString("search_id");
                sendNotification(msg, pubID, propID, searchID);
            }
        }
        
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String publicacion_id, String propietario_id, String search_id) {
    	String tag = "com.telbevex.seminuevo";
    	int pubId = 0;
    	int srchId = 0;
    	int id = 0;
    	
    	// The id comes from the last non-null of owner, publication and search, in that order. For
    	// example, owner "7" and publication "42" give tag "com.telbevex.seminuevo.PROP.PUB" and id 42.
    	if (propietario_id != null) 
    	{
    		tag += ".PROP";
    		// The ids must be decimal integer strings. Integer.parseInt throws
    		// NumberFormatException on anything else.
    		int propId = Integer.parseInt(propietario_id);
    		id = propId;
    	}
    	
    	if (publicacion_id != null) 
    	{
    		tag += ".PUB";
    		pubId = Integer.parseInt(publicacion_id);
    		id = pubId;
    	}

    	if (search_id != null) 
    	{
    		tag += ".BUS";
    		srchId = Integer.parseInt(search_id);
    		id = srchId;
    	}
    	
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri sound = Uri.parse("android.resource://" + this.getPackageName() + "/2131034112"); 
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Acciones.class);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
        .setSmallIcon(com.telbevex.seminuevo.R.drawable.ic_launcher)
        .setContentTitle("Seminuevo")
        .setTicker("Seminuevos")
        .setAutoCancel(true)
        .setSound(sound)
        .setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND)
        .setStyle(new NotificationCompat.BigTextStyle()
        .bigText(msg))
        .setContentText(msg);


        
        if (publicacion_id != null)
        {
            Intent publicacionIntent = 
            new Intent(this, BusquedaDetalle.class)
            .putExtra("publicacion_id", pubId)
            .putExtra("notificado", true);
        	stackBuilder.addNextIntent(publicacionIntent);
        }
        else if (propietario_id != null)
        {
            Intent propietarioIntent = 
                    new Intent(this, Alertas.class)
                    .putExtra("search_id", srchId);
            stackBuilder.addNextIntent(propietarioIntent);
        }
        
        // Extras don't tell PendingIntents apart, so the request code is the notification's id: each
        // notice keeps its own PendingIntent and extras (FLAG_UPDATE_CURRENT only refreshes the same one).
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    id,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        
        // A later notification with the same tag and id replaces the earlier one. Send-error and
        // deleted messages always use tag "com.telbevex.seminuevo" and id 0, so each replaces the last.
        mNotificationManager.notify(tag, id, mBuilder.build());
    }
}
