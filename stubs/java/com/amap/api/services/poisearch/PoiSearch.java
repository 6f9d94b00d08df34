// Stand-in for the AMap search SDK's place search (not served by any registry): searches a small table of Hangzhou places; only the members this app calls.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public static class Query {
		private final String query;
		private final String city;

		public Query(String query, String ctgr, String city) {
			// ctgr is dropped here; the SDK narrows the search by this category.
			this.query = query;
			this.city = city;
		}

		public String getQueryString() {
			return query;
		}

		public String getCity() {
			return city;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		String text = query == null ? null : query.getQueryString();
		final PoiResult result;
		final int code;
		if (text == null || text.trim().isEmpty()) {
			result = null;
			code = AMapException.CODE_INVALID_PARAMETER;
		} else {
			// Searches only the Places table by name, not AMap's online service as the SDK does.
			List<PoiItem> items = new ArrayList<PoiItem>();
			for (Places.Entry e : Places.find(text, query.getCity())) {
				items.add(e.toPoiItem());
			}
			result = new PoiResult(items);
			code = 0;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onPoiSearched(result, code);
				}
			}
		});
	}
}
