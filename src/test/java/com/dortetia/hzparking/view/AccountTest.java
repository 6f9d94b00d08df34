/*
 * Robolectric tests of the account screens: login input checks and token storage, registration
 * with the code button, the token check when MainActivity starts, and log-out. Password reset is
 * tested by calling UserService directly. Verification codes are read back with
 * ParkingServer.lastSms, and results are checked through toasts, TokenManager state and the
 * intents each activity starts. Each test uses a different phone number because the server
 * outlives single tests.
 */
package com.dortetia.hzparking.view;

import static com.dortetia.hzparking.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dortetia.hzparking.MainActivity;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.TestSupport;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.rpc.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.server();
	}

	/**
	 * Sets the field's text directly, with no key events, so any text watchers fire but the
	 * keyboard is never involved.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginChecksInputAndStoresTheToken() throws Exception {
		TestSupport.register("13900000001", "secret1");
		// register logs the phone in, so the stored login is cleared here; with no login, the
		// account button opens LoginActivity instead of logging out.
		TokenManager.getInstance().clearLocalInfo();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.buttonAccount).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		// A ten-digit number is rejected before any request is sent. The toast is asserted right
		// after the click, with no await.
		type(login, R.id.editTextUserName, "1390000000");
		login.findViewById(R.id.button).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editTextUserName, "13900000001");
		// A five-character password is likewise refused locally with the password toast.
		type(login, R.id.editTextPassword, "12345");
		login.findViewById(R.id.button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A well-formed but wrong password reaches the server, so its error toast is awaited.
		// Afterwards no token may be stored.
		type(login, R.id.editTextPassword, "wrong-password");
		login.findViewById(R.id.button).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TokenManager.getInstance().hasLocalInfo());

		type(login, R.id.editTextPassword, "secret1");
		login.findViewById(R.id.button).performClick();
		// A successful login finishes LoginActivity and stores the phone as the user name.
		await(() -> login.isFinishing());
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000001", TokenManager.getInstance().getUserName());
		// The pause/resume cycle makes MainActivity read TokenManager again, so the account button
		// shows the phone number.
		main.pause().resume();
		assertEquals("13900000001", ((Button) main.get().findViewById(R.id.buttonAccount)).getText().toString());
	}

	@Test
	public void registerGetsCodeLocksButtonAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register menu item starts RegisterActivity and finishes LoginActivity.
		shadowOf(login).clickMenuItem(R.id.registerMenu);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		Button getCode = (Button) register.findViewById(R.id.buttonGetCode);
		type(register, R.id.editTextUserName, "139");
		getCode.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editTextUserName, "13900000002");
		getCode.performClick();
		// Only a valid number starts a request. Once the code is sent, the button shows a
		// countdown that starts at 60 seconds.
		await(() -> "60秒".equals(getCode.getText().toString()));
		String code = TestSupport.server().lastSms("13900000002");
		// A click during the countdown must send nothing. After settle, the last code recorded for
		// the phone is unchanged.
		getCode.performClick();
		TestSupport.settle();
		assertEquals(code, TestSupport.server().lastSms("13900000002"));

		type(register, R.id.editTextPassword, "secret2");
		type(register, R.id.editTextNumber, "浙A88888");
		// A two-digit code is refused locally before submission.
		type(register, R.id.editTextCode, "12");
		register.findViewById(R.id.buttonSubmit).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.editTextCode, code);
		register.findViewById(R.id.buttonSubmit).performClick();
		// Submitting the code that was received finishes the activity and leaves the new phone
		// logged in.
		await(() -> register.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", TokenManager.getInstance().getUserName());
	}

	@Test
	public void tokenCheckAtStartAndLogOut() throws Exception {
		TestSupport.register("13900000003", "secret3");
		String token = TokenManager.getInstance().getToken();
		// Keeps the user name but swaps in a token the server refuses. MainActivity's check at
		// start then clears the local login and restores the login label.
		TokenManager.getInstance().setToken("13900000003", "token-the-server-rejects");
		Button rejected = (Button) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.buttonAccount);
		await(() -> "登录账号".equals(rejected.getText().toString()));
		assertFalse(TokenManager.getInstance().hasLocalInfo());

		TokenManager.getInstance().setToken("13900000003", token);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button account = (Button) main.findViewById(R.id.buttonAccount);
		TestSupport.settle();
		assertEquals("13900000003", account.getText().toString());
		// While logged in, the account button logs out in place: the label returns and no activity
		// is started.
		account.performClick();
		assertFalse(TokenManager.getInstance().hasLocalInfo());
		assertEquals("登录账号", account.getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void resetPasswordNeedsTheSmsCode() throws Exception {
		TestSupport.register("13900000004", "secret4");
		UserService service = new UserService();
		TestSupport.Answer<RpcResponse> sent = new TestSupport.Answer<RpcResponse>();
		service.verification("13900000004", sent);
		assertTrue(sent.get().isOk());
		String code = TestSupport.server().lastSms("13900000004");
		TestSupport.Answer<RpcResponse> wrong = new TestSupport.Answer<RpcResponse>();
		// Chooses a code that cannot match the one sent. For example, a sent code of "0000" gives
		// "0001", and any other code gives "0000".
		service.resetPassword("13900000004", code.equals("0000") ? "0001" : "0000", wrong);
		assertFalse(wrong.get().isOk());

		TestSupport.Answer<RpcResponse> reset = new TestSupport.Answer<RpcResponse>();
		service.resetPassword("13900000004", code, reset);
		assertTrue(reset.get().isOk());
		TestSupport.Answer<LoginResponse> old = new TestSupport.Answer<LoginResponse>();
		// After the reset, the registration password no longer works.
		service.login("13900000004", "secret4", old);
		assertFalse(old.get().isOk());
		TestSupport.Answer<LoginResponse> renewed = new TestSupport.Answer<LoginResponse>();
		// lastSms is read again after the reset, and whatever it now holds is accepted as the
		// password.
		service.login("13900000004", TestSupport.server().lastSms("13900000004"), renewed);
		assertTrue(renewed.get().isOk());
	}
}
