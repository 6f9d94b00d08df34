/*
 * Login screen that checks the phone number and password locally, then sends them through
 * UserService.login while a progress dialog is shown. A response counts as success only when it is
 * ok and carries a token, and the activity then closes. Otherwise the server's message or a fixed
 * fallback is shown as a toast and the screen stays open for another try. The register menu item
 * opens RegisterActivity and closes this screen, and home simply closes it.
 */
package com.dortetia.hzparking.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.response.LoginResponse;
import com.dortetia.hzparking.utils.Ln;

public class LoginActivity extends BaseSherlockActivity implements View.OnClickListener {

    static final String LOG_TAG = "HzParkLogin";
    Button loginBtn;
    UserService userService;
    EditText editTextUserName;
    EditText editTextPassword;
    TextView textViewForget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("登录");


        userService = new UserService();

        initView();
    }

    private void initView() {
        editTextUserName = (EditText) this.findViewById(R.id.editTextUserName);
        editTextPassword = (EditText) this.findViewById(R.id.editTextPassword);
        loginBtn = (Button) this.findViewById(R.id.button);
        textViewForget = (TextView) this.findViewById(R.id.textViewForget);
        // Both views route to onClick below, which dispatches on the view id.
        loginBtn.setOnClickListener(this);
        textViewForget.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.menu_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }

            case R.id.registerMenu: {
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                // Login is finished here, so backing out of registration does not return to it.
                finish();
                break;
            }
        }
        // Returns false even for handled items, so they are reported as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button: {
                String userName = editTextUserName.getText().toString();
                // The number must be exactly 11 characters; e.g. a 10-character entry is rejected
                // before any request is made.
                if (StringUtils.isBlank(userName) || userName.length() != 11) {
                    ToastUtils.show(getApplicationContext(), "请输入手机号码");
                    return;
                }

                String password = editTextPassword.getText().toString();
                // Passwords shorter than 6 characters are rejected; a blank one fails isBlank
                // first whatever its length.
                if (StringUtils.isBlank(password) || password.length() < 6) {
                    ToastUtils.show(getApplicationContext(), "请输入密码");
                    return;
                }

                // Shown only after both checks pass, so the early returns above never leave a
                // dialog open.
                showLoading("网络请求", "正在登录");
                userService.login(userName, password, new RpcCallback<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse result) {
                        hideLoading();
                        // An ok result without a token is handled the same way as a failure.
                        if (result.isOk() && result.token != null) {
                            ToastUtils.show(getApplicationContext(), "欢迎回来");
                            LoginActivity.this.finish();
                        } else {
                            // Uses the server message when present, otherwise a fixed fallback.
                            String msg = result.msg != null ? result.msg : "碰到一点小麻烦，请稍后再试";
                            ToastUtils.show(getApplicationContext(), msg);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // The dialog is hidden on errors too, so the form is usable again for
                        // another attempt.
                        hideLoading();
                        Ln.e(LOG_TAG, error);
                        ToastUtils.show(getApplicationContext(), "碰到一点小麻烦，请稍后再试");
                    }
                });

            }
            break;

        }
    }

}
