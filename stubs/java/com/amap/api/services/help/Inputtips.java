// Stand-in for the AMap search SDK's input suggestions (not served by any registry): suggests places from a small table of Hangzhou places; only the members this app calls.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		if (keyword == null || keyword.trim().isEmpty()) {
			throw new AMapException("keyword is blank");
		}
		// Tips come from the Places table, not AMap's online service as in the SDK; district gets
		// the street address.
		final List<Tip> tips = new ArrayList<Tip>();
		for (Places.Entry e : Places.find(keyword, city)) {
			tips.add(new Tip(e.name, e.snippet));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetInputtips(tips, 0);
				}
			}
		});
	}
}
