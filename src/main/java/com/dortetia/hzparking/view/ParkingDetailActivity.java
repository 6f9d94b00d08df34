/*
 * Shows one parking facility passed in the launching intent's extras and lets the user favourite
 * it, share a message or navigate to it. onCreate binds the views and fills them from the layer
 * key and the Parking object through the static lookup tables. It then takes the favourite flag
 * from the extras or asks UserService for it. The isInFavorites field is the shared state:
 * refreshFaviItem reads it for the menu icon, and the isFavorites, collect and unCollect callbacks
 * write it before refreshing that icon.
 */
package com.dortetia.hzparking.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.map.MarkerManager;
import com.dortetia.hzparking.map.NaviManager;
import com.dortetia.hzparking.model.Parking;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.rpc.response.IsInFavoritesResponse;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.Ln;

import java.util.HashMap;
import java.util.Map;

public class ParkingDetailActivity extends BaseSherlockActivity implements View.OnClickListener {
	private static final String LOG_TAG="HzParkDetail";
	/**
	 * Keyed by the "layer" extra, giving the action bar title here and the background drawable in
	 * LAYER_RES; only "road", "solid" and "lots" have entries.
	 */
	static Map<String, String> LAYER_TITLES= new HashMap<String, String>();
	static Map<String, Integer> LAYER_RES;
	static SparseIntArray STATES;
	static Map<String, String> FEES;
	static {

		LAYER_TITLES.put("road", "街边停车位");
		LAYER_TITLES.put("solid", "立体车库");
		LAYER_TITLES.put("lots", "地下停车场");
		
		LAYER_RES = new HashMap<String, Integer>();
		LAYER_RES.put("road", R.drawable.parking_background_road);
		LAYER_RES.put("solid", R.drawable.parking_background_solid);
		LAYER_RES.put("lots", R.drawable.parking_background_lots);
		
		// Maps Parking.getState() to a pin drawable; states 2 and 3 share the medium icon, and
		// setParking folds any state above 4 into 0.
		STATES = new SparseIntArray();
		STATES.put(0, R.drawable.pin_offstreet_no_rate);
		STATES.put(1, R.drawable.pin_offstreet_high);
		STATES.put(2, R.drawable.pin_offstreet_medium);
		STATES.put(3, R.drawable.pin_offstreet_medium);
		STATES.put(4, R.drawable.pin_offstreet_low);
		
		// Maps a park-fee code to the amount shown; setParking wraps a hit as "￥%s元", so "02"
		// displays as "￥4元".
		FEES = new HashMap<String, String>();
		FEES.put("01", "6");
		FEES.put("02", "4");
		FEES.put("03", "2");
		FEES.put("21", "5");
		FEES.put("99", "5");
	}

	MenuItem faviItem;
	UserService userService;
	ImageView imageViewParkingLayer;
	ImageView imageViewParkingState;
	TextView textViewName;
	TextView textViewAddress;
	TextView textViewHour;
	TextView textViewMonth;
	TextView textViewAdmin;
	TextView textViewPhone;
	ImageButton btnNavi;
	ImageButton btnCall;
	String layer;
	Parking parking;
	boolean isInFavorites;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		Bundle bundle=getIntent().getExtras();
		// Views, content and service are set up only when extras are present; initView must run
		// before setParking, because setParking writes into the views it binds.
		if(null != bundle) {
			layer = bundle.getString("layer");
			parking = (Parking)bundle.get("parking");
			initView();
			setParking(layer, parking);
			// Created before the favourite check below, which calls it.
			userService = new UserService();
			// When the caller passes the favourite state it is used as is and no server query is
			// made.
			if(bundle.containsKey("isInFavorites")){
				isInFavorites = bundle.getBoolean("isInFavorites");
			}else{
				checkIsInFavorites();
			}
		}
	}

	private void checkIsInFavorites() {
	    // The query runs only when TokenManager holds local info; otherwise isInFavorites keeps
	    // its default false.
	    if(TokenManager.getInstance().hasLocalInfo()){
    	userService.isFavorites(layer, parking.getParkingId(), new RpcCallback<IsInFavoritesResponse>() {
			@Override
			public void onSuccess(IsInFavoritesResponse result) {
				if(result.isOk()){
					isInFavorites = result.isInFavorites;
					// The icon only needs changing when the answer is true, since false matches
					// the icon already shown; if the menu does not exist yet, onCreateOptionsMenu
					// applies the new value later.
					if(isInFavorites)refreshFaviItem();
				}
			}

			@Override
			public void onError(Exception e) {
                Ln.e(LOG_TAG, e);
			}
    	});
	    }
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_detail, menu);
		faviItem = menu.findItem(R.id.faviMenu);
		// Applies whatever favourite state onCreate or an earlier callback has already set, since
		// that can arrive before the menu exists.
		refreshFaviItem();
		return super.onCreateOptionsMenu(menu);
	}
	
	private void refreshFaviItem() {
		// faviItem is null until onCreateOptionsMenu runs, so calls before that change nothing.
		if(faviItem != null){
			if(isInFavorites){
				faviItem.setIcon(R.drawable.icon_favi_push);
			}else{
				faviItem.setIcon(R.drawable.icon_favi);
			}
		}
	}

	private void initView(){
		imageViewParkingLayer=(ImageView)findViewById(R.id.imageViewParkingLayer);
		imageViewParkingState=(ImageView)findViewById(R.id.imageViewParkingStatus);
		textViewName=(TextView)findViewById(R.id.textViewName);
		textViewAddress=(TextView)findViewById(R.id.textViewAddress);
		btnNavi=(ImageButton)findViewById(R.id.imageButtonNavi);
		btnCall=(ImageButton)findViewById(R.id.imageButtonCall);
		textViewHour=(TextView)findViewById(R.id.textViewHour);
		textViewMonth=(TextView)findViewById(R.id.textViewMonth);
		textViewAdmin=(TextView)findViewById(R.id.textViewAdmin);
		textViewPhone=(TextView)findViewById(R.id.textViewPhone);
	}

	private void setParking(String layer, Parking parking){
		getSupportActionBar().setTitle(LAYER_TITLES.get(layer));
		textViewName.setText(parking.getName());
		textViewAddress.setText(parking.getAddress());
		imageViewParkingLayer.setImageResource(LAYER_RES.get(layer));
		int state = parking.getState();
		// States above 4 have no entry in STATES and take state 0's icon.
		if(state>4)state=0;
		imageViewParkingState.setImageResource(STATES.get(state));
		if(parking.getParkFee()!=null){
			String fee = FEES.get(parking.getParkFee());
			// A code missing from FEES is shown as the raw string, without the currency format.
			if(fee==null){
				fee = parking.getParkFee();
			}else{
				fee = String.format("￥%s元", fee);
			}
			textViewHour.setText(fee);
		}else{
			textViewHour.setText("未知");
		}
		// The monthly fee always shows as unknown, and the phone text and call button are hidden
		// whatever the Parking holds.
		textViewMonth.setText("未知");
		textViewPhone.setVisibility(View.INVISIBLE);
		btnCall.setVisibility(View.INVISIBLE);
		
		// Only the navigation button gets this listener; onClick handles just that id.
		btnNavi.setOnClickListener(this);
	}



	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			Intent sendIntent;
			switch(item.getItemId()){
				case android.R.id.home : finish();
				break;
				case R.id.faviMenu: {
					// Toggles the state: unCollect when already a favourite, collect otherwise;
					// the flag and icon change only after the server reports success.
					if(isInFavorites){
						showLoading("网络请求", "正在处理");
						userService.unCollect(layer, parking.getParkingId(), new RpcCallback<RpcResponse>() {
							@Override
							public void onSuccess(RpcResponse result) {
								hideLoading();
								// A non-ok reply shows the server message, or a generic one when
								// it has none, and leaves the favourite state unchanged.
								if(!result.isOk()){
									ToastUtils.show(ParkingDetailActivity.this, result.msg != null ? result.msg : "服务器或网络异常");
									return;
								}
								ToastUtils.show(ParkingDetailActivity.this, "取消收藏成功");
								isInFavorites = false;
								refreshFaviItem();
							}
			
							@Override
							public void onError(Exception e) {
								hideLoading();
                                Ln.e(LOG_TAG, e);
			                    // An error message containing "401" is treated as not logged in.
			                    // Any other error, one without a message too, gets the generic network message.
			                    if(String.valueOf(e.getMessage()).contains("401")){
									ToastUtils.show(ParkingDetailActivity.this, "请先登录");
			                    }else{
									ToastUtils.show(ParkingDetailActivity.this, "服务器或网络异常");
			                    }
							}
						});
						break;
					}else{
						showLoading("网络请求", "正在收藏");
						userService.collect(layer, parking.getParkingId(), new RpcCallback<RpcResponse>() {
							@Override
							public void onSuccess(RpcResponse result) {
								hideLoading();
								if(!result.isOk()){
									ToastUtils.show(ParkingDetailActivity.this, result.msg != null ? result.msg : "服务器或网络异常");
									return;
								}
								isInFavorites = true;
								ToastUtils.show(ParkingDetailActivity.this, "收藏成功");
								refreshFaviItem();
							}
			
							@Override
							public void onError(Exception e) {
								hideLoading();
                                Ln.e(LOG_TAG, e);
			                    if(String.valueOf(e.getMessage()).contains("401")){
									ToastUtils.show(ParkingDetailActivity.this, "请先登录");
			                    }else{
									ToastUtils.show(ParkingDetailActivity.this, "服务器或网络异常");
			                    }
							}
						});
					}
				}
				break;
				case R.id.shareMenu:
					// Sends a fixed text/plain message to whichever app handles ACTION_SEND; no
					// details of this parking are included.
					sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, "我用好停车APP找到了停车场,你也来试试吧");
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
				break;
			}
			return false;
		}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageButtonNavi:
			Geometers.Latlng mylocation = MarkerManager.getInstance().getMyLocation();
			Geometers.Latlng destination = new Geometers.Latlng(parking.getLat(), parking.getLng());
			// Without a known own location nothing is launched, and the destination built above is
			// dropped.
			if(mylocation == null){
				ToastUtils.show(this, "尚未定位您的位置,请检查GPS设置");
				break;
			}
			// Both ends go through the same wgs2gcj conversion, so the provider receives start and
			// destination in one coordinate form.
			mylocation = Geometers.wgs2gcj(mylocation.lat, mylocation.lng);
			destination = Geometers.wgs2gcj(destination.lat, destination.lng);
			NaviManager.getInstance().getProvider().naviByCar(mylocation.lat, mylocation.lng, destination.lat, destination.lng);
			break;
		}
	}
}
