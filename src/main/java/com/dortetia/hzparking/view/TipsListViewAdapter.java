package com.dortetia.hzparking.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions: the place name above its district.
 */
public class TipsListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Tip> tips = new ArrayList<Tip>();

	public TipsListViewAdapter(Context context) {
		this.context = context;
	}

	public void setTips(List<Tip> tips) {
		this.tips = tips;
	}

	@Override
	public int getCount() {
		return tips.size();
	}

	@Override
	public Object getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Tip tip = tips.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(tip.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(tip.getDistrict());
		return convertView;
	}
}
