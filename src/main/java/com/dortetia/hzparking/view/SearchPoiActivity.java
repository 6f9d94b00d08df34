/*
 * Lets the user find a place by name and returns the first matching POI to the calling activity.
 * Each change of text in the action-bar SearchView requests AMap input tips, which fill the list.
 * Submitting the query or tapping a tip runs an asynchronous PoiSearch. onPoiSearched then either
 * sets the result and finishes, or shows a not-found toast. Both kinds of request are limited to
 * the city string given in the calls.
 */
package com.dortetia.hzparking.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dortetia.hzparking.R;

import java.util.List;

public class SearchPoiActivity extends BaseSherlockActivity implements SearchView.OnQueryTextListener, Inputtips.InputtipsListener, AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {
	/**
	 * Passed to setResult in place of a standard result code, so the caller must compare against
	 * this value; the PoiItem travels in the "result" extra.
	 */
	public static int RESULT_CODE = 1000;
	Inputtips inputtips;
	TipsListViewAdapter tipsAdapter;
	ListView listViewTips;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setTitle("搜索");
		// This activity is the listener, so tips arrive in onGetInputtips.
		inputtips = new Inputtips(getApplicationContext(), this);
		initTipsView();
	}

	private void initTipsView() {
		listViewTips = (ListView)findViewById(R.id.listViewTips);
		tipsAdapter = new TipsListViewAdapter(getApplicationContext());
		listViewTips.setAdapter(tipsAdapter);
		listViewTips.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_search, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		// Shown expanded from the start, so typing needs no tap on the search icon first.
		searchView.setIconifiedByDefault(false);
		searchView.setIconified(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("unused")
	private void setSearchIcons(SearchView searchView){
		ImageView search_button = (ImageView) searchView.findViewById(R.id.abs__search_go_btn);
		search_button.setImageResource(R.drawable.ic_menu_search);
	}
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    switch(item.getItemId()){
			case android.R.id.home : finish();
			case R.id.menu_search :
				break;
			}
		    return false;
		}

	@Override
	public boolean onQueryTextSubmit(String query) {
		queryPoi(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		try {
			// A failure to start the request is only printed, and the list keeps its previous
			// tips.
			inputtips.requestInputtips(newText, "杭州市");
		} catch (AMapException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// Null or empty results leave the previous tips in place rather than clearing the list;
		// rCode is not checked.
		if(tipList != null && !tipList.isEmpty()){
			tipsAdapter.setTips(tipList);
			tipsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Tip tip = (Tip)tipsAdapter.getItem(position);
		// The tip's name, not its location, is searched again as a new POI query.
		queryPoi(tip.getName()); 
	}
	
	private void queryPoi(String queryName){
		PoiSearch.Query query = new PoiSearch.Query(queryName, null, "杭州市");
		PoiSearch poiSearch = new PoiSearch(getApplicationContext(), query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		// Only the first POI of the result is returned; a null result or an empty list shows the
		// toast and the activity stays open.
		if(poiResult != null && !poiResult.getPois().isEmpty()){
			PoiItem poi = poiResult.getPois().get(0);
			Intent i=new Intent();
			i.putExtra("result", poi);
			setResult(RESULT_CODE, i);
			finish();
		}else{
			ToastUtils.show(getApplicationContext(), "没有找到地点");
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {}
}
