/*
 * Turns the parking alarm broadcast into a status-bar notification. Tapping it reopens
 * MainActivity with an "alarm" flag set.
 */
package com.dortetia.hzparking.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dortetia.hzparking.MainActivity;
import com.dortetia.hzparking.R;

public class AlarmReceiver  extends BroadcastReceiver
{
	 //定义唯一的消息通知的ID，避免与与系统中的其他消息通知的ID重复
    static final int NF_ID_BASE = 100;   
    @Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Only the action that ParkingAlarmManager.openNotification schedules with AlarmManager is
		// handled; any other broadcast is ignored.
		if ("com.dortetia.hzparking.parkingalarm.action".equals(action)) {
			NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
			Intent myintent = new Intent(context, MainActivity.class);
			Bundle bundle = new Bundle();
			// The boolean extra "alarm" = true lets MainActivity tell a tap on this notification
			// apart from a normal launch.
			bundle.putBoolean("alarm", true);
			myintent.putExtras(bundle);
			//定义一个PendingIntent对象，当用户点击通知时，系统将会自动调用该Intent启动Activity
			PendingIntent pendingIntent = PendingIntent.getActivity(context,0,
					myintent,0);
			// DEFAULT_ALL plays the default sound, vibration and lights, and auto-cancel removes
			// the notification once it is tapped.
			Notification notification = new Notification.Builder(context)
				.setContentTitle("好停车")
				.setAutoCancel(true)
				.setContentText("停车时间已到")
				.setSmallIcon(R.drawable.ic_launcher)
				.setDefaults(Notification.DEFAULT_ALL)
        	    .setTicker("停车时间已到!")
				.setContentIntent(pendingIntent)
				.getNotification();
		
			Log.e("HzParkAlarm", "notification is ok");
			nm.notify(NF_ID_BASE, notification);
		}
	}

}
