/*
 * Runs the parking countdown whose deadline is stored in SharedDataHelper as epoch milliseconds,
 * where zero means no countdown. startTask runs a one-second Timer that reports the remaining time
 * to each registered CountdownHandler and clears the stored deadline once it passes.
 * openNotification and closeNotification set and cancel a system alarm that wakes AlarmReceiver at
 * that same deadline. init must run before getInstance, which returns null until then.
 */
package com.dortetia.hzparking.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dortetia.hzparking.utils.SharedDataHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 停车倒计时管理器
 */
public class ParkingAlarmManager {
	static ParkingAlarmManager instance;

	private Context context;
	
	private Timer timer;

	private TimerTask timerTask;

	/**
	 * Set on the timer thread when a countdown runs out so the UI can show a hint later; only
	 * alreadyDoHint clears it.
	 */
	private boolean needShowHint;
	
	private List<CountdownHandler> handlers;

	public static void init(Context context) {
		instance = new ParkingAlarmManager(context);
	}

	public static ParkingAlarmManager getInstance() {
		return instance;
	}	

	private ParkingAlarmManager(Context context) {
		this.context = context;
		// Copy-on-write lets the timer thread iterate while handlers register or unregister from
		// other threads, with no ConcurrentModificationException.
		handlers = new CopyOnWriteArrayList<CountdownHandler>();
	}

	public void startTask() {
		long alarmTime =SharedDataHelper.getInstance().getCountdownTime();
		// Remaining milliseconds. A past deadline, or a stored zero, gives zero or less, and then
		// the method only resets the stored value.
		final long time = alarmTime - System.currentTimeMillis();
		if (time > 0) {
			for (CountdownHandler handler : handlers)
				handler.onStartAlarm();
			timer = new Timer();
			timerTask = new TimerTask() {

				@Override
				public void run() {
					// Each tick rereads the deadline, so removeAlarm zeroing it stops the timer on
					// the next tick. Example: a deadline 2500 ms away gives onSecondStep(1500),
					// then onSecondStep(500), and the third tick sees -500, calls onCountdownEnd,
					// sets the hint flag and stores zero.
					long alarmTime = SharedDataHelper.getInstance()
							.getCountdownTime();
					if (alarmTime != 0) {
						long time = alarmTime - System.currentTimeMillis();
						
						for (CountdownHandler handler : handlers) {
							if (time > 0)
								handler.onSecondStep(time);
							else
								handler.onCountdownEnd();
						}
							
						if (time <= 0) {
							needShowHint = true;
							ParkingAlarmManager.this.stopTask();
							SharedDataHelper.getInstance().setCountdownTime(0L);
						}
					} else {
						ParkingAlarmManager.this.stopTask();
					}
				}
			};
			// The first tick comes after one second, then one every second; handlers run on the
			// Timer's background thread, not the UI thread.
			timer.schedule(timerTask, 1000, 1000);
		} else {
			SharedDataHelper.getInstance().setCountdownTime(0L);
		}
	}

	public boolean needHint() {
		return needShowHint;
	}
	
	public void alreadyDoHint() {
		needShowHint = false;
	}

	/**
	 * Does nothing when no timer runs, and it leaves the stored deadline as it is.
	 */
	public void stopTask() {
		if (timer != null) {
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	/**
	 * Stops ticking, zeroes the deadline and cancels the pending system alarm before each handler
	 * hears onCancel.
	 */
	public void removeAlarm() {
		stopTask();
		SharedDataHelper.getInstance().setCountdownTime(0L);
		closeNotification();
		for (CountdownHandler handler : handlers)
			handler.onCancel();		
	}

	public void registerCountdownHandler(CountdownHandler handler) {
		handlers.add(handler);
	}

	public void unregisterCountdownHandler(CountdownHandler handler) {
		handlers.remove(handler);
	}

	public void openNotification() {
		long alarmTime = SharedDataHelper.getInstance().getCountdownTime();
		final long time = alarmTime - System.currentTimeMillis();
		// A deadline equal to now still schedules. The alarm fires once at the stored time and
		// wakes the device.
		if (time >= 0) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.dortetia.hzparking.parkingalarm.action");
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi); // 配置RTC_WAKEUP,在指定时间进行一次请求唤醒
		}
	}
	
	public boolean hasAlarm() {
		long alarmTime = SharedDataHelper.getInstance().getCountdownTime();
		// True only for a deadline strictly in the future, so a stored zero counts as no alarm.
		return alarmTime > System.currentTimeMillis();
	}

	public void closeNotification() {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.dortetia.hzparking.parkingalarm.action");
		// Same action and request code 0 as openNotification, so the PendingIntent matches and
		// cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		am.cancel(sender);
	}
	
}
