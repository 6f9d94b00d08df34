// Stand-in for the AMap search SDK's place result (not served by any registry): a parcelable named point.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String id;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.id = id;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeInt(point == null ? 0 : 1);
		if (point != null) {
			dest.writeDouble(point.getLatitude());
			dest.writeDouble(point.getLongitude());
		}
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel in) {
			String id = in.readString();
			String title = in.readString();
			String snippet = in.readString();
			LatLonPoint point = null;
			if (in.readInt() != 0) {
				double lat = in.readDouble();
				point = new LatLonPoint(lat, in.readDouble());
			}
			return new PoiItem(id, point, title, snippet);
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
