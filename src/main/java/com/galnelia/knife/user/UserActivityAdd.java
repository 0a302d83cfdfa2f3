/*
 * Screen that registers a new user. Fields are checked when focus leaves them and again when OK is
 * pressed. Valid input is turned into a UserInfo by getUserInfo and posted by UserThreadUpload,
 * and its listener reports the outcome and closes the screen on success. The activity is
 * registered on MyEventBus from initView to onDestroy, so it also reacts to USER_ADD events. When
 * no company id is stored, it first asks the user to activate, either starting
 * RegisterUtils.register or closing the screen.
 */
package com.galnelia.knife.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.R;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.RegisterUtils;
import com.galnelia.knife.util.StatusBarUtils;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.upgrade.fast.utils.MyJson;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

/**
 * 新增用户
 */
public class UserActivityAdd extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private EditText editTextUserId = null;
	private EditText editTextUserName = null;
	private EditText editTextPassword = null;
	private EditText editTextConfirmPassword = null;
	private EditText editTextIDCard = null;
	private Button buttonOk = null;
	private Button buttonBack = null;
	/**
	 * One dialog is shared by activation, the upload listener and the event handler. onDestroy
	 * sets it to null, which is why onComplete checks for null.
	 */
	private ProgressDialog progressDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		// An empty company id is treated as not activated. initView has already run, so
		// progressDlg exists when it is passed to RegisterUtils.register. The cancel label sits on
		// the neutral button and closes the screen; the OK label sits on the positive button.
		if (SettingsLogin.getCompanyId().length() <= 0) {
			MyMsgBox.confirm(this, "软件未激活，确定要激活吗？", "取消", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_NEUTRAL) {// 取消
								finish();
							} else if (which == DialogInterface.BUTTON_POSITIVE) {// 确定
								RegisterUtils.register(progressDlg,
										UserActivityAdd.this);
							}
						}
					});
		}
	}

	private void initView() {
		setContentView(R.layout.activity_user_add);
		StatusBarUtils.setTranslucent(this);
		editTextUserId = (EditText) findViewById(R.id.editTextUserId);
		// The email-address text variation only changes the soft keyboard layout. It does not
		// validate the user id.
		editTextUserId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextUserName.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextConfirmPassword = (EditText) findViewById(R.id.editTextConfirmPassword);
		editTextIDCard = (EditText) findViewById(R.id.editTextIDCard);
		// AbsoluteSizeSpan with dip set to true draws the whole hint at 15dp, independent of the
		// field's own text size. Wrapping it in SpannedString keeps the span when it is passed to
		// setHint.
		SpannableString ss = new SpannableString("字母 X 可省略");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editTextIDCard.setHint(new SpannedString(ss));
		buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonOk.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		editTextUserId.setOnFocusChangeListener(this);
		editTextConfirmPassword.setOnFocusChangeListener(this);
		editTextIDCard.setOnFocusChangeListener(this);

		progressDlg = MyView.getProgressDlg(this);
		// This registration is paired with the unregister in onDestroy; without it,
		// onEventMainThread never receives events.
		MyEventBus.register(this);
	}

	/**
	 * 收集用户输入信息
	 */
	private UserInfo getUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.userid = editTextUserId.getText().toString().trim();
		userInfo.idcard = editTextIDCard.getText().toString().trim();
		// A 15-character ID number is expanded to the 18-character form before sending. A
		// 17-character entry already has X appended by onClick, so it arrives here as 18
		// characters.
		if (userInfo.idcard.length() == 15) {
			userInfo.idcard = MyIDCard.toCardId18(userInfo.idcard);
		}
		userInfo.password = editTextPassword.getText().toString().trim();
		userInfo.name = editTextUserName.getText().toString().trim();
		// The creation and modification fields get the same timestamp and the same logged-in user
		// name. A new record therefore starts out as created and last changed at the same moment
		// by the same person.
		userInfo.tjsj = MyDateTime.toShort(MyDateTime.getNowLong(true));
		userInfo.tjr = SettingsLogin.getUserName();
		userInfo.czsj = MyDateTime.toShort(MyDateTime.getNowLong(true));
		userInfo.czr = SettingsLogin.getUserName();
		userInfo.qybm = SettingsLogin.getCompanyId();
		userInfo.sjgsdwdm = SettingsLogin.getOrgId();
		return userInfo;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		case R.id.editTextConfirmPassword:
			if (!editTextPassword.getText().toString().trim()
					.equals(editTextConfirmPassword.getText().toString().trim())) {
				if (!hasFocus) {
					MyToast.cs(this, "密码不一致");
				}
			}
			break;

		case R.id.editTextIDCard:
			String idCard = editTextIDCard.getText().toString().trim();
			int idCardLen = idCard.length();
			// Values containing an asterisk are neither rewritten nor checked.
			if (idCardLen > 0 && !idCard.contains("*")) {
				// Example: 17 characters become 18 by appending X. idCardLen keeps the old length,
				// so the 15 branch cannot also fire. The check below tests the local string, which
				// holds the appended X for 17-character input but still holds the original 15
				// characters for 15-character input.
				if (idCardLen == 17) {
					idCard += "X";
					editTextIDCard.setText(idCard);
				}
				if (idCardLen == 15) {
					editTextIDCard.setText(MyIDCard.toCardId18(idCard));
				}
				// 身份证合法性
				if (!MyIDCard.check(idCard, MyIDCard.CheckLevel.HIG)) {
					MyToast.cs(this, "请填写有效的身份证号");
				}
			}
			break;
		}
	}

	/**
	 * 事件接收
	 */
	public void onEventMainThread(EventArgs e) {
		// State 1 shows the dialog and state 5 dismisses it. State 3 reports success and closes
		// the screen, and state 4 shows the text in e.data. Other states and other event codes are
		// ignored.
		if (e.code == EventCode.USER_ADD) {
			switch (e.state) {
			case 1:
				progressDlg.setMessage("正在创建用户...");
				progressDlg.show();
				break;
			case 3:
				MyToast.cs(this, "注册成功，现在可以登录了");
				finish();
				break;
			case 4:
				MyToast.cs(this, e.data.toString());
				break;
			case 5:
				progressDlg.dismiss();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonOk:
			// 身份证
			String idCard = editTextIDCard.getText().toString().trim();
			// Appending X before checkInput lets a 17-character entry pass validation as 18
			// characters. Writing it back into the field means getUserInfo reads the completed
			// value.
			if (idCard.length() == 17) {
				idCard += "X";
				editTextIDCard.setText(idCard);
			}
			if (checkInput()) {
				// regiestUserFromNet replaces this message at once with its own before the thread
				// starts.
				progressDlg.setMessage("正在注册...");
				progressDlg.show();
				regiestUserFromNet();
			}
			break;
		case R.id.buttonBack:
			finish();
			break;
		default:
			break;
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

	/**
	 * 从网络注册用户
	 */
	private void regiestUserFromNet() {
		progressDlg.setMessage("正在保存...");
		progressDlg.show();
		// The variable is final so the anonymous listener can name the user in the success log.
		final UserInfo userInfo = getUserInfo();
		UserThreadUpload userThreadUpload = new UserThreadUpload(userInfo);
		userThreadUpload.setOnHttpRequestListener(new OnHttpRequestListener() {

			@Override
			public void onSuccess(HttpResponse res) {
				// errorCode 0 only means the HTTP exchange worked; the server's own verdict is
				// APIResult.code. A nonzero code shows result.info in a message box and leaves the
				// form open for correction. A parse exception is only printed, so the user sees
				// nothing beyond the dialog closing.
				if (res.errorCode == 0) {
					try {
						APIResult result = MyJson.fromJson(res.result, APIResult.class);
						if(result.code == 0){
							AppLog.info("【" + userInfo.name + "】的信息上传成功！");
							MyToast.cs(UserActivityAdd.this, "新用户注册成功");
							finish();
						}else{
							MyMsgBox.info(UserActivityAdd.this, result.info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					MyToast.cs(UserActivityAdd.this, "用户信息上传失败！,错误:" + res.errorInfo);
				}
			}

			@Override
			public void onProgress(HttpResponse res) {

			}

			@Override
			public void onFailed(HttpResponse res) {
				MyToast.cs(UserActivityAdd.this, res.errorInfo);
			}

			@Override
			public void onComplete() {
				// The null check covers a request that finishes after onDestroy has cleared the
				// dialog.
				if (progressDlg != null) progressDlg.dismiss();
			}

		});
		userThreadUpload.start();
	}

	/**
	 * 数据合法性
	 */
	private boolean checkInput() {
		// Checks run in this order and stop at the first failure: user id, real name, password,
		// confirmation, match, ID number present, then ID number valid. The failing field gets
		// focus and a toast, and the method returns true only when every check passes.
		boolean valid = false;
		if (editTextUserId.getText().toString().trim().length() <= 0) {
			editTextUserId.requestFocus();
			MyToast.cs(this, "请填写用户名");
		} else if (editTextUserName.getText().toString().trim().length() <= 0) {
			editTextUserName.requestFocus();
			MyToast.cs(this, "请填写真实姓名");
		} else if (editTextPassword.getText().toString().trim().length() <= 0) {
			editTextPassword.requestFocus();
			MyToast.cs(this, "请填写密码");
		} else if (editTextConfirmPassword.getText().toString().trim().length() <= 0) {
			editTextConfirmPassword.requestFocus();
			MyToast.cs(this, "请填写确认密码");
		} else if (!editTextPassword.getText().toString().trim()
				.equals(editTextConfirmPassword.getText().toString().trim())) {
			editTextPassword.requestFocus();
			MyToast.cs(this, "密码不一致");
		} else if (editTextIDCard.getText().toString().trim().length() <= 0) {
			editTextIDCard.requestFocus();
			MyToast.cs(this, "请填写身份证号");
		} else if (!MyIDCard.check(editTextIDCard.getText().toString().trim(),
				MyIDCard.CheckLevel.HIG)) {
			editTextIDCard.requestFocus();
			MyToast.cs(this, "请填写有效的身份证号");
		} else {
			valid = true;
		}
		return valid;
	}

}
