/*
 * Callbacks ParkingAlarmManager fires as a countdown starts, ticks, ends or is cancelled.
 */
package com.dortetia.hzparking.alarm;

/**
 * 定时监听器
 */
public interface CountdownHandler {
	public void onStartAlarm();

	public void onSecondStep(long time);

	public void onCountdownEnd();

	public void onCancel();
}
