/*
 * Entry screen that skips straight to MainActivity when SettingsLogin reports a login, and
 * otherwise shows a user name and password form. Both the login button and the password field's Go
 * key call login(). login() checks activation (a non-empty company id), then the typed fields,
 * then the configured server address, before serverLogin() starts a LoginThread. The thread's
 * listener parses the reply, stores the user id and name in SettingsLogin and opens MainActivity,
 * while progressDlg is shared by serverLogin() and onDestroy().
 */
package com.galnelia.knife.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.R;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.user.UserActivityAdd;
import com.galnelia.knife.user.UserInfo;
import com.galnelia.knife.util.StatusBarUtils;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText editTextUserName = null; // 用户名输入框
	private EditText editTextPassword = null; // 密码输入框

	private ProgressDialog progressDlg = null; // 进度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the logged-in branch so onDestroy's unregister always has a matching
		// register, even when the activity finishes at once.
		MyEventBus.register(this);
		// Created before the branch so serverLogin() can use it without a null check.
		progressDlg = MyView.getProgressDlg(this);
		if (SettingsLogin.isLogin()) {
			// 如果已经登录直接进主页面
			startActivity(new Intent(this, MainActivity.class));
			// Finishing without initView() leaves both edit fields null, and nothing on this path
			// reaches login(), which would dereference them.
			finish();
		} else {
			// 如果还没有登录,显示登录界面
			initView();
		}
	}

	private void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 打开软键盘的模式
		setContentView(R.layout.activity_login);
		StatusBarUtils.setTranslucent(this);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		findViewById(R.id.textViewsetting).setOnClickListener(this);
		editTextUserName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editTextPassword.setImeOptions(EditorInfo.IME_ACTION_GO);
		// Go on the password keyboard submits the form just like the login button; any other
		// editor action returns false so the system handles it.
		editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_GO) {
					editTextPassword.clearFocus();
					login();
					handled = true;
				}
				return handled;
			}
		});
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		findViewById(R.id.buttonRegister).setOnClickListener(this);
		// This is only a start-up warning, and login() repeats the same company-id check, so an
		// unactivated install never sends a request.
		if (SettingsLogin.getCompanyId().length() <= 0) {
			MyToast.cs(this, "软件未激活，请先激活软件！");
		}
	}

	@Override
	protected void onDestroy() {
		MyEventBus.unregister(this);
		if (progressDlg != null) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			progressDlg = null;
		}
		super.onDestroy();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textViewsetting: // 进入系统设置
			// The settings entry opens MainActivity with isLogin set to true rather than a
			// separate settings screen; what that flag changes is decided in MainActivity.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("isLogin", true);
			startActivity(intent);
			break;
		case R.id.buttonLogin:
			login();
			break;
		case R.id.buttonRegister:
			startActivity(new Intent(this, UserActivityAdd.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog and starts a LoginThread carrying the typed user id and password;
	 * the listener below decides the outcome, and onComplete() is where the dialog is hidden.
	 */
	private void serverLogin(UserInfo info) {
		progressDlg.setMessage("正在登录...");
		progressDlg.show();
		LoginThread loginThread = new LoginThread(info);
		loginThread.setOnHttpRequestListener(new OnHttpRequestListener() {

			public void onSuccess(HttpResponse res) {
				// There are two levels of status: errorCode is the transport result and
				// result.code is the service's own result, and both must be 0; for example
				// errorCode 0 with code 1 shows the service's info text.
				if (res.errorCode == 0) {
					try {
						APIResult result = MyJson.fromJson(res.result, APIResult.class);
						if (result.code == 0) {
							// The nested result string is itself JSON for a UserInfo; only its
							// userid and name are kept, and the password is not written to
							// SettingsLogin.
							UserInfo userInfo = MyJson.fromJson(result.result, UserInfo.class);
							SettingsLogin.setUserId(userInfo.userid);
							SettingsLogin.setUserName(userInfo.name);
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							finish();
						} else {
							MyMsgBox.info(LoginActivity.this, "登录失败,错误:" + result.info);
						}
					} catch (Exception e) {
						// Any parsing failure, such as a null or malformed body, lands here and is
						// reported as the network being unavailable.
						MyMsgBox.info(LoginActivity.this, "当前网络不可用");
					}
				} else {
					MyMsgBox.info(LoginActivity.this, "登录失败,错误:" + res.errorInfo);
				}
			}

			public void onProgress(HttpResponse res) {
			}

			public void onFailed(HttpResponse res) {
				MyMsgBox.info(LoginActivity.this, "登录失败,错误:" + res.errorInfo);
			}

			public void onComplete() {
				progressDlg.dismiss();
			}

		});
		loginThread.start();
	}

	public void onEventMainThread(EventArgs e) {

	}

	/**
	 * Checks run in a fixed order: activation, then the two fields, then the server address; the
	 * first failure shows a message and stops, so no request is sent.
	 */
	private void login() {
		if (SettingsLogin.getCompanyId().length() <= 0) {
			MyToast.cs(this, "软件未激活，请先激活软件！");
		} else if (checkInput()) {
			UserInfo userInfo = new UserInfo();
			userInfo.userid = editTextUserName.getText().toString().trim();
			userInfo.password = editTextPassword.getText().toString().trim();
			// An empty upload IP or port sends the user to the SettingsNetwork screen instead of
			// posting, because LoginThread builds its URL from these two values.
			if ("".equals(SettingsNetwork.getUploadIp()) || "".equals(SettingsNetwork.getUploadPort())) {
				MyToast.cs(this, "请设置ip和端口");
				startActivity(new Intent(this, SettingsNetwork.class));
			} else {
				serverLogin(userInfo);
			}
		}
	}

	/**
	 * Returns true only when both trimmed fields are non-empty, so whitespace-only input counts as
	 * empty; the first empty field gets focus and its own toast.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (editTextUserName.getText().toString().trim().length() <= 0) {
			editTextUserName.requestFocus();
			MyToast.cs(this, "请输入账号");
		} else if (editTextPassword.getText().toString().trim().length() <= 0) {
			editTextPassword.requestFocus();
			MyToast.cs(this, "请输入密码");
		} else {
			result = true;
		}
		return result;
	}
}
