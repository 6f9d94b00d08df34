package com.dortetia.hzparking.map.amap;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviLocation;

import java.util.Locale;

/**
 * Speaks the navigation texts with the system's text-to-speech engine; the other navigation
 * events need no voice.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {
	private static TTSController INSTANCE;
	private Context context;
	private TextToSpeech textToSpeech;
	private boolean ready;

	public static TTSController getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TTSController(context.getApplicationContext());
		}
		return INSTANCE;
	}

	private TTSController(Context context) {
		this.context = context;
	}

	public void init() {
		if (textToSpeech == null) {
			textToSpeech = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			textToSpeech.setLanguage(Locale.CHINESE);
			ready = true;
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (ready) {
			textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int index) {
	}

	@Override
	public void onCalculateRouteFailure(int code) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
