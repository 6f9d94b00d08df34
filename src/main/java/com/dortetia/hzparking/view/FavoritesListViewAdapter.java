package com.dortetia.hzparking.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortetia.hzparking.model.Favorites;

import java.util.ArrayList;
import java.util.List;

/**
 * One line per favourite lot, showing its name.
 */
public class FavoritesListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Favorites> favorites = new ArrayList<Favorites>();

	public FavoritesListViewAdapter(Context context) {
		this.context = context;
	}

	public void setFavorites(List<Favorites> favorites) {
		this.favorites = favorites != null ? favorites : new ArrayList<Favorites>();
	}

	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(favorites.get(position).getName());
		return convertView;
	}
}
