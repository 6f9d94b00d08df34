/*
 * Registers an account from a phone number, a password, an extra number field and a verification
 * code, and closes once UserService.register succeeds. The get-code button asks
 * UserService.verification for a code. A java.util.Timer then counts down once per second on its
 * own thread and posts each label through MyHandle, which updates the button and the canGetCode
 * flag on the activity's thread. onPause stops the timer but keeps the reference so that onResume
 * can continue the countdown; onDestroy stops it and drops it.
 */
package com.dortetia.hzparking.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.rpc.response.LoginResponse;
import com.dortetia.hzparking.utils.Ln;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseSherlockActivity implements View.OnClickListener {
	static final String LOG_TAG = "HzParkRegister";
	Button submitBtn;
	Button getCodeBtn;
	EditText editTextPassword;
	EditText editTextUserName;
	EditText editTextNumber;
	EditText editTextCode;
	UserService userService;
	//倒计时秒数，60秒才能再次获取验证码
	int secondsToGetAuthCode;
	//控制可否使用获取按钮，避免业务没有完成
	private boolean canGetCode = true;
	Timer timer;
	/**
	 * Created along with the activity, so its messages are handled on the thread that created the
	 * activity, where the button may be changed.
	 */
	MyHandle handle = new MyHandle();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle("注册");
		userService = new UserService();
		initView();
	}

	private void initView() {
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextNumber = (EditText) findViewById(R.id.editTextNumber);
		editTextCode = (EditText) findViewById(R.id.editTextCode);
		submitBtn = (Button) findViewById(R.id.buttonSubmit);
		getCodeBtn = (Button) findViewById(R.id.buttonGetCode);
		submitBtn.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_login, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonGetCode:
			String usernameForCode = editTextUserName.getText().toString();
			// The username must be non-blank and exactly 11 characters; the same check guards
			// submit.
			if (StringUtils.isBlank(usernameForCode) || usernameForCode.length() != 11) {
				ToastUtils.show(getApplicationContext(), "请输入手机号码");
				break;
			}
			// The flag is cleared before the request so that repeated taps cannot start a second
			// request or countdown; every failure path sets it back.
			if (canGetCode) {
				secondsToGetAuthCode = 60;
				canGetCode = false;
				showLoading("网络请求", "正在获取验证码");
				userService.verification(usernameForCode, new RpcCallback<RpcResponse>() {
					@Override
					public void onSuccess(RpcResponse result) {
						hideLoading();
						if (result.isOk()) {
							// Starts the countdown; canGetCode stays false until the timer's final
							// message.
							setTimeToGetAuthCode();
						} else {
							canGetCode = true;
							String msg = result.msg==null?"服务器或网络异常":result.msg;
							ToastUtils.show(getApplicationContext(), msg);
						}
					}

					@Override
					public void onError(Exception e) {
						hideLoading();
						Ln.e(LOG_TAG, e);
						canGetCode = true;
						ToastUtils.show(getApplicationContext(), "服务器或网络异常");
					}
				});
			}
			break;
		case R.id.buttonSubmit:
			String username = editTextUserName.getText().toString();
			if (StringUtils.isBlank(username) || username.length() != 11) {
				ToastUtils.show(getApplicationContext(), "请输入手机号码");
				break;
			}
			String password = editTextPassword.getText().toString();
			// Passwords need at least 6 characters; the number field is sent as typed, with no
			// check.
			if (StringUtils.isBlank(password) || password.length() < 6) {
				ToastUtils.show(getApplicationContext(), "请输入密码");
				break;
			}
			String number = editTextNumber.getText().toString();
			String code = editTextCode.getText().toString();
			// The code must be exactly 4 characters.
			if (StringUtils.isBlank(code) || code.length() != 4) {
				ToastUtils.show(getApplicationContext(), "请输入验证码");
				break;
			}
			showLoading("网络请求", "正在注册");
			userService.register(username,password,number, code, new RpcCallback<LoginResponse>() {
				@Override
				public void onSuccess(LoginResponse result) {
					hideLoading();
					// Success needs both an ok status and a token; an ok reply without a token is
					// reported as a failure.
					if (result.isOk() && result.token != null) {
	                	ToastUtils.show(getApplicationContext(), "注册成功");
						finish();
					}else{
						String msg = result.msg==null?"碰到一点小麻烦，请稍后再试":result.msg;
						ToastUtils.show(getApplicationContext(), msg);
					}
				}
				@Override
				public void onError(Exception e) {
					hideLoading();
					Ln.e(LOG_TAG, e);
					ToastUtils.show(getApplicationContext(), "碰到一点小麻烦，请稍后再试");
				}
			});
			break;
		}
	}
	
	@Override
	public void onResume() {
		// A non-null timer here means onPause stopped a countdown, so a new timer carries on from
		// the current secondsToGetAuthCode.
		if (timer != null) {
			setTimeToGetAuthCode();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// The timer is cancelled but not cleared, which is the marker onResume checks.
		Timer running = timer;
		if (running != null) {
			running.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Timer running = timer;
		if (running != null) {
			running.cancel();
			timer = null;
		}
		hideLoading();
		super.onDestroy();
	}

	/**
	 * Any earlier timer is cancelled first so that only one task decrements secondsToGetAuthCode;
	 * the first tick comes after one second.
	 */
	private void setTimeToGetAuthCode() {
		Timer running = timer;
		if (running != null) {
			running.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Trace: a tick with 60 posts "60秒" and leaves 59, and the tick with 1 posts "1秒"
				// and leaves 0; the next tick resets the count to 60, posts what 0 with the
				// button's own label and stops, so one countdown spans 61 ticks.
				if (secondsToGetAuthCode != 0) {
					String timeMsg = String.valueOf(secondsToGetAuthCode) + "秒";
					secondsToGetAuthCode = secondsToGetAuthCode - 1;
					handle.sendMsg(2, "timeMsg", timeMsg);
				} else {
					secondsToGetAuthCode = 60;
					handle.sendMsg(0, "timeMsg", "获取验证码");
					// The main thread may have cancelled and cleared the timer meanwhile.
					Timer running = timer;
					if (running != null) {
						running.cancel();
					}
					timer = null;
				}
			}
		}, 1000, 1000);
	}
	
	public class MyHandle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			getCodeBtn.setText(msg.getData().getString("timeMsg"));
			// what 0 marks the end of the countdown and allows a new code request; each countdown
			// tick (what 2) keeps requests disabled.
			if (msg.what == 0) {
				canGetCode = true;
			} else {
				canGetCode = false;
			}
			super.handleMessage(msg);
		}

		/**
		 * Puts the text in a Bundle under the given key, but handleMessage reads only "timeMsg",
		 * so callers must pass that key.
		 */
		public void sendMsg(int flag, String key, String msg) {
			Message message = new Message();
			message.what = flag;
			Bundle bundle = new Bundle();
			bundle.putString(key, msg);
			message.setData(bundle);
			this.sendMessage(message);
		}
	}
	
}
