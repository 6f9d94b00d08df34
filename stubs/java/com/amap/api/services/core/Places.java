// Stand-in's own table (not part of the real AMap SDK): a few Hangzhou places (GCJ-02) that the search stand-ins search.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Places {
	public static final class Entry {
		public final String id;
		public final String name;
		public final String snippet;
		public final double lat;
		public final double lng;
		public final String city;

		Entry(String id, String name, String snippet, double lat, double lng, String city) {
			this.id = id;
			this.name = name;
			this.snippet = snippet;
			this.lat = lat;
			this.lng = lng;
			this.city = city;
		}

		public PoiItem toPoiItem() {
			return new PoiItem(id, new LatLonPoint(lat, lng), name, snippet);
		}
	}

	private static final String HZ = "杭州市";

	public static final List<Entry> ALL = Collections.unmodifiableList(Arrays.asList(
			new Entry("HZ01", "西湖", "西湖区龙井路1号", 30.2460, 120.1508, HZ),
			new Entry("HZ02", "断桥残雪", "西湖区北山街", 30.2589, 120.1516, HZ),
			new Entry("HZ03", "雷峰塔", "西湖区南山路15号", 30.2316, 120.1488, HZ),
			new Entry("HZ04", "灵隐寺", "西湖区法云弄1号", 30.2408, 120.1014, HZ),
			new Entry("HZ05", "杭州东站", "上城区天城路1号", 30.2909, 120.2127, HZ),
			new Entry("HZ06", "杭州火车站(城站)", "上城区环城东路1号", 30.2440, 120.1823, HZ),
			new Entry("HZ07", "武林广场", "拱墅区武林广场", 30.2722, 120.1636, HZ),
			new Entry("HZ08", "湖滨银泰in77", "上城区延安路258号", 30.2575, 120.1632, HZ),
			new Entry("HZ09", "西溪湿地", "西湖区天目山路518号", 30.2705, 120.0654, HZ),
			new Entry("HZ10", "浙江大学玉泉校区", "西湖区浙大路38号", 30.2636, 120.1236, HZ),
			new Entry("HZ11", "钱江新城市民中心", "上城区解放东路18号", 30.2455, 120.2125, HZ),
			new Entry("HZ12", "宋城", "西湖区之江路148号", 30.1740, 120.1046, HZ)));

	private Places() {
	}

	/** Entries whose name contains keyword (case-insensitive); a null/empty city matches any city. */
	public static List<Entry> find(String keyword, String city) {
		List<Entry> out = new ArrayList<Entry>();
		if (keyword == null || keyword.trim().isEmpty()) {
			return out;
		}
		String key = keyword.trim().toLowerCase(Locale.ROOT);
		for (Entry e : ALL) {
			if (e.name.toLowerCase(Locale.ROOT).contains(key) && cityMatches(e.city, city)) {
				out.add(e);
			}
		}
		return out;
	}

	private static boolean cityMatches(String entryCity, String city) {
		if (city == null || city.trim().isEmpty()) {
			return true;
		}
		String c = city.trim();
		return entryCity.equals(c) || entryCity.equals(c + "市");
	}
}
