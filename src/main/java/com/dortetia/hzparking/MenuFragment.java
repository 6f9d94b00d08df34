/*
 * Drives the main menu panel over the map. It has four touch entries (car spot, countdown, about
 * screen, favorites) and buttons that cancel the alarm, clear the car spot, or log in and out.
 * State lives in the ParkingAlarmManager, MarkerManager and TokenManager singletons, which the
 * fragment reads when it builds its views and again from their callbacks. Between onResume and
 * onPause it is registered as countdown and location handler, so alarm ticks and position changes
 * redraw the timer and the distance. The host activity must implement MapViewProvider, which
 * supplies the map center and moves the camera.
 */
package com.dortetia.hzparking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dortetia.hzparking.alarm.CountdownHandler;
import com.dortetia.hzparking.alarm.ParkingAlarmManager;
import com.dortetia.hzparking.map.LocationHandler;
import com.dortetia.hzparking.map.MapViewProvider;
import com.dortetia.hzparking.map.MarkerManager;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.rpc.response.LoginResponse;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.Ln;
import com.dortetia.hzparking.view.AboutActivity;
import com.dortetia.hzparking.view.CountdownActivity;
import com.dortetia.hzparking.view.FavoritesActivity;
import com.dortetia.hzparking.view.LoginActivity;
import com.dortetia.hzparking.view.SelectCarLocationActivity;

public class MenuFragment extends Fragment implements View.OnClickListener,CountdownHandler, LocationHandler,View.OnTouchListener {
	private static final String LOG_TAG="HzParkMainMenu";
	MapViewProvider mapViewProvider;
	View markLocationMenu,countdownMenu,settingMenu,favoMenu;
	View countdownTimeView ;
	TextView countdownTimeTextView;
	ImageButton cancelCountdownBtn;
	Button markLocationBtn;

	View markDetailView ;
	TextView markDistanceTextView;
	ImageButton cancelMarkBtn;
	
	ImageView imageViewAccount;
	Button buttonAccount;

	static  final int UPDATE_TIME=0;
	/**
	 * Timer ticks arrive in onSecondStep and are passed here as UPDATE_TIME messages, with the
	 * formatted text under the "text" key. A Handler built with the no-argument constructor runs
	 * handleMessage on the looper of the thread that created the fragment. It also reveals the
	 * timer view if it was hidden.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
              
            if(msg.what == UPDATE_TIME){
                if( countdownTimeView.getVisibility()!= View.VISIBLE)countdownTimeView.setVisibility(View.VISIBLE);
                String text = msg.getData().getString("text");
                countdownTimeTextView.setText(text);
            }
        }  
    }; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_main_menu_layout, container, false);
		
		//倒计时菜单
		initCountdownMenu(view);
		//标记车位菜单
		initMarkLocationMenu(view);
		//登录菜单
		initAccount(view);
		
		initFavo(view);
		initSetting(view);
		
		
		// Runs after initAccount, so a rejected token can redraw the account views, which are
		// assigned by then.
		checkToken();
		return view;
	}

	private void initSetting(View view) {
		settingMenu=view.findViewById(R.id.settingMenu);
		settingMenu.setOnTouchListener(this);
		
	}

	private void initFavo(View view) {
		favoMenu=view.findViewById(R.id.favoMenu);
		favoMenu.setOnTouchListener(this);
		
	}

	private void checkToken() {
		// Only a stored login is checked against the server, and the reply comes back through the
		// callback rather than as a return value.
		if( TokenManager.getInstance().hasLocalInfo()){
			UserService userService=new UserService();
			userService.checkToken(TokenManager.getInstance().getUserName(), TokenManager.getInstance().getToken(),new RpcCallback<LoginResponse>(){
				@Override
				public void onSuccess(LoginResponse result) {
					// A rejected token drops the local login and redraws the account view. An
					// accepted one leaves the view as initAccount drew it.
					if(!result.isOk()){
						TokenManager.getInstance().clearLocalInfo();
						refreshAccountView();
					}
				}

				@Override
				public void onError(Exception ex) {
					// A failed check only logs, so the local login stays in place.
					Ln.e(LOG_TAG, ex);
				}});
		}
		
	}

	private void initAccount(View view) {
		 imageViewAccount = (ImageView)view. findViewById(R.id.imageViewAccount);
		buttonAccount = (Button)view. findViewById(R.id.buttonAccount);
		imageViewAccount.setOnClickListener(this);
		buttonAccount.setOnClickListener(this);
		refreshAccountView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast makes a host activity that lacks MapViewProvider fail at attach time with
		// ClassCastException, rather than on first map use.
		mapViewProvider=(MapViewProvider) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initCountdownMenu(View view) {
		countdownMenu=view.findViewById(R.id.countdownMenu);
		countdownMenu.setOnTouchListener(this);

		

		countdownTimeView = view.findViewById(R.id.countdownTimeView);
		countdownTimeTextView=(TextView) view.findViewById(R.id.textViewCountdown);
		if( ParkingAlarmManager.getInstance().hasAlarm()){
			countdownTimeView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the timer's layout space, so showing it later does
			// not shift the menu.
			countdownTimeView.setVisibility(View.INVISIBLE);
		}
		cancelCountdownBtn = (ImageButton) view.findViewById(R.id.cancelCountdownBtn);
		cancelCountdownBtn.setOnClickListener(this);
		
	}
	private void initMarkLocationMenu(View view) {
		markLocationMenu=view.findViewById(R.id.markLocationMenu);
		markLocationMenu.setOnTouchListener(this);

		
		markDetailView = view.findViewById(R.id.markDetailView);
		markDistanceTextView = (TextView) view.findViewById(R.id.textViewMarkDistance);
		 markLocationBtn = (Button) view.findViewById(R.id.markLocationBtn);
		
		// The label and detail row start from whether a car spot is already stored.
		// onCarLocationChanged and onRemoveCarLocation keep them in step afterwards.
		if( MarkerManager.getInstance().getCarLocation()!=null){
			markDetailView.setVisibility(View.VISIBLE);
			markLocationBtn.setText("  回到车位");
			refreshCarDistance();
			
		}else{
			markDetailView.setVisibility(View.INVISIBLE);
			markLocationBtn.setText("  标记车位");
		}
		cancelMarkBtn = (ImageButton) view.findViewById(R.id.cancelMarkBtn);
		cancelMarkBtn.setOnClickListener(this);
		
	}
	private void refreshCarDistance() {
		// Needs both the car spot and a position fix; without either, the distance row shows
		// placeholder text.
		if( MarkerManager.getInstance().getCarLocation()==null || MarkerManager.getInstance().getMyLocation()==null ){
			markDistanceTextView.setText("未知距离");
			return ;
		}
		double distance = Geometers.getDistance(MarkerManager.getInstance().getCarLocation().lat, MarkerManager.getInstance().getCarLocation().lng, MarkerManager.getInstance().getMyLocation().lat, MarkerManager.getInstance().getMyLocation().lng);
		// The Geometers.getDistance result is treated as metres: 2345 becomes 2.345 and prints as
		// 2.3 with the kilometre suffix.
		distance/=1000;
		markDistanceTextView.setText(String.format("%.1f公里", distance));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelCountdownBtn:
			if( ParkingAlarmManager.getInstance().hasAlarm()){
				ParkingAlarmManager.getInstance().removeAlarm();
				countdownTimeView.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.cancelMarkBtn:
			if(MarkerManager.getInstance().getCarLocation()!=null){
				MarkerManager.getInstance().removeCarLocation();
				markDetailView.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.imageViewAccount:
		case R.id.buttonAccount:
			// Logging out only clears the stored token locally. Logging in hands off to
			// LoginActivity, and onResume redraws the account view when the user returns.
			if( TokenManager.getInstance().hasLocalInfo()){
				TokenManager.getInstance().clearLocalInfo();
				refreshAccountView();
			}else{
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				getActivity().startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	private void showMarkSelectDialog() {
		ActionSheet.showSheet(getActivity(), 
				new ActionSheet.OnActionSheetSelected(){
					public boolean onClick(int whichButton) {							
							switch (whichButton){
							case 0:
								//标记车位
								if(MarkerManager.getInstance().getMyLocation()==null){
									ToastUtils.show(getActivity(), "正在努力定位中");
									return false;
								}
								// updateCarLocation takes longitude first, then latitude.
								MarkerManager.getInstance().updateCarLocation(MarkerManager.getInstance().getMyLocation().lng, MarkerManager.getInstance().getMyLocation().lat);
								break;
							case 1:
								//标记当前地图中心点
								Intent intent=new Intent(getActivity(),SelectCarLocationActivity.class);
								intent.putExtra("x", mapViewProvider.getCenter().lng);
								intent.putExtra("y", mapViewProvider.getCenter().lat);
								// Started through the host activity, so the result for request
								// code 1001 reaches its onActivityResult, not this fragment's. The
								// map center is passed with x as longitude and y as latitude.
								getActivity().startActivityForResult(intent, 1001);
								break;
							} 
							return true;
							}
						},
				new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
	}
	
	
	/**
	 * Shows the user name with a logout icon below it when a login is stored. Otherwise it shows
	 * the log-in prompt with a login icon on the right.
	 */
	private void refreshAccountView() {
		if( TokenManager.getInstance().hasLocalInfo()){
			imageViewAccount.setImageResource(R.drawable.icon_already_login);
			buttonAccount.setText(TokenManager.getInstance().getUserName());
			buttonAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable( R.drawable.icon_logout_hit));
		}else{
			imageViewAccount.setImageResource(R.drawable.icon_not_login);
			buttonAccount.setText("登录账号");
			buttonAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable( R.drawable.icon_login_hit), null);
		}
		
	}
	@Override
	public void onResume() {
		// Registering here and unregistering in onPause limits alarm ticks and location callbacks
		// to the time the fragment is resumed. The account refresh picks up a login made in
		// LoginActivity.
		ParkingAlarmManager.getInstance().registerCountdownHandler(this);
		MarkerManager.getInstance().registerHandler(this);
		refreshAccountView();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		ParkingAlarmManager.getInstance().unregisterCountdownHandler(this);
		MarkerManager.getInstance().unregisterHandler(this);
		super.onPause();
	}

	@Override
	public void onCountdownEnd() {
	
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onStartAlarm() {
		countdownTimeView.setVisibility(View.VISIBLE);
	}
	/**
	 * Both are in milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
	 */
	static final long HOUR = 60*60*1000;
	static final long DAY=24*HOUR;
	@Override
	public void onSecondStep(long remainTime) {
		 String text="";
		// Picks the unit pair by size. For example, 125000 ms gives 2 minutes and (125000 -
		// 120000) / 1000 = 5 seconds, shown as "2:5". 5400000 ms gives 1 hour and 30 minutes, and
		// 90000000 ms gives 90000 / 86400 = 1 day plus 3600000 / HOUR = 1 hour.
		if (remainTime < HOUR) {
			int min = (int) (((remainTime / 1000))/ 60);
			int sec = (int) (((remainTime - min * 60 * 1000) / 1000));
				text=String.format("%d:%d", min,sec);
		} else if (remainTime >= HOUR && remainTime < DAY) {
			int hour = (int) ((remainTime / 1000)/ 60/60);
			int min = (int) (((remainTime - hour * HOUR) / 60/1000));
				text=String.format("%d小时%d分钟", hour,min);
		}else{
			int day = (int) (((remainTime / 1000))/ 86400);
			int hour = (int) (((remainTime - day * DAY) / HOUR));
				text=String.format("%d天%d小时", day,hour);
		}
		// The text goes through the handler rather than being set directly, so the TextView update
		// runs on the handler's looper.
		Message msg = new Message();     
        msg.what = UPDATE_TIME; 
        Bundle bundle = new Bundle();  
        bundle.putString("text", text);  
        msg.setData(bundle);  
        handler.sendMessage(msg);
	}

	@Override
	public void onCarLocationChanged(double x, double y) {
		markDetailView.setVisibility(View.VISIBLE);
		refreshCarDistance();
		markLocationBtn.setText("  回到车位");
	}

	@Override
	public void onRemoveCarLocation() {
		markDetailView.setVisibility(View.INVISIBLE);
		markLocationBtn.setText("  标记车位");
	}

	@Override
	public void onMyLocationChanged(double myx, double myy) {
		// The coordinates passed in are not used; refreshCarDistance reads both positions from
		// MarkerManager.
		if( MarkerManager.getInstance().getCarLocation()!=null ){
			refreshCarDistance();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP and returns false, so the touch is never consumed and the view's
		// own handling still sees every event.
		if( event.getAction() == MotionEvent.ACTION_UP ){
			switch(v.getId()){
			case R.id.markLocationMenu:
				if( MarkerManager.getInstance().getCarLocation() != null ){
					//回到车位地点
					mapViewProvider.moveTo(MarkerManager.getInstance().getCarLocation().lng, MarkerManager.getInstance().getCarLocation().lat, 17);
				}else{
					//标记车位
					showMarkSelectDialog();
				}
				break;
			case R.id.countdownMenu:
				// The countdown screen opens only while no alarm runs; an active alarm is stopped
				// with the cancel button.
				if( !ParkingAlarmManager.getInstance().hasAlarm() ){
					startActivity(CountdownActivity.class);
				}
				break;
			case R.id.settingMenu:
				startActivity(AboutActivity.class);
				break;
			case R.id.favoMenu:
				// Favorites need a stored login; without one, only a toast appears.
				if( !TokenManager.getInstance().hasLocalInfo()){
					ToastUtils.show(getActivity(), "请您先登录");
				}else{
					startActivity(FavoritesActivity.class);
				}
				break;
			}
		}
		return false;
	}
	/**
	 * Launches the class through the fragment's startActivity(Intent), then asks the host activity
	 * for a fade-in and fade-out transition.
	 */
	private void startActivity(Class cls){
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
		getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
