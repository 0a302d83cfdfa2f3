/*
 * Screen for changing the logged-in user's password, driven by a confirm/cancel options menu. The
 * user id is prefilled from SettingsLogin. menu_ok runs checkInput, builds a UserInfo with the old
 * password in password and the new one in newPassword, and hands it to changePwd. changePwd posts
 * it with ChangPwdThread and closes the screen when the server returns code 0. The activity is
 * registered on MyEventBus between initView and onDestroy, but its event handler does nothing.
 */
package com.galnelia.knife.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

/**
 * @Description 密码修改 
 */
public class UserActivityPwd extends BaseActivity {

	private EditText editTextUserId = null;
	
	private EditText editTextOldPwd = null;
	private EditText  editTextNewPwd = null;
	private EditText editTextPwdConfirm = null;
	private ProgressDialog progressDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		MyEventBus.unregister(this);
		if(progressDlg != null){
			if(progressDlg.isShowing()){
				progressDlg.dismiss();
			}
			progressDlg = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.confirm_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_cancel:
			finish();
			break;
		case R.id.menu_ok:
			if(checkInput()){
				progressDlg.setMessage("正在提交...");
				progressDlg.show();
				// Only three fields are set here. The constructor adds deviceId and qybm, and
				// every other field stays an empty string in the request.
				UserInfo userInfo = new UserInfo();
				userInfo.userid = editTextUserId.getText().toString().trim();
				userInfo.password = editTextOldPwd.getText().toString().trim();
				userInfo.newPassword = editTextNewPwd.getText().toString().trim();
				changePwd(userInfo);
			}
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 事件接收
	 */
	public void onEventMainThread(EventArgs e) {
		
	}
	
	private void initView() {
		setContentView(R.layout.activity_user_pwd);
		editTextUserId = (EditText)findViewById(R.id.editTextUserId);
		editTextOldPwd = (EditText)findViewById(R.id.editTextOldPwd);
		editTextNewPwd = (EditText)findViewById(R.id.editTextNewPwd);
		editTextPwdConfirm = (EditText)findViewById(R.id.editTextPwdConfirm);
		// When no user id is stored, the field is empty, and checkInput then tells the user to log
		// in again instead of letting them type one.
		editTextUserId.setText(SettingsLogin.getUserId());
		actionBar.setTitle("更换密码");
		actionBar.setDisplayHomeAsUpEnabled(true);
 
		progressDlg = MyView.getProgressDlg(this);
		MyEventBus.register(this);
	}
	
	/**
	 * 数据输入合法性
	 */
	private boolean checkInput(){
		// Old, new and confirmation must all be nonempty after trimming, and old must differ from
		// new after trimming. The new-versus-confirm comparison is untrimmed, so "abc " and "abc"
		// fail it even though the trimmed value is what gets sent.
		boolean valid = false;
		if(editTextUserId.getText().toString().trim().length() <= 0){
			editTextUserId.requestFocus();
			MyToast.cs(this, "未获取到用户名，请退出重新登录");
		}else if(editTextOldPwd.getText().toString().trim().length() <= 0){
			editTextOldPwd.requestFocus();
			MyToast.cs(this, "请输入旧密码");
		}else if(editTextNewPwd.getText().toString().trim().length() <= 0){
			editTextNewPwd.requestFocus();
			MyToast.cs(this, "请输入新密码");
		}else if(editTextOldPwd.getText().toString().trim().equals(editTextNewPwd.getText().toString().trim())){
			editTextNewPwd.requestFocus();
			MyToast.cs(this, "新旧密码一致，请重新输入");
		}else if(editTextPwdConfirm.getText().toString().trim().length() <= 0){
			editTextPwdConfirm.requestFocus();
			MyToast.cs(this, "请输入确认密码");
		}else if(!editTextNewPwd.getText().toString().equals(editTextPwdConfirm.getText().toString())){
			editTextPwdConfirm.requestFocus();
			MyToast.cs(this, "两次密码输入不一致");
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * 从网络修改密码
	 */
	private void changePwd(final UserInfo info) {
		// This replaces the message set in onOptionsItemSelected before the thread starts.
		progressDlg.setMessage("修改密码...");
		progressDlg.show();
		ChangPwdThread changeThread = new ChangPwdThread(info);
		changeThread.setOnHttpRequestListener(new OnHttpRequestListener() {
			
			@Override
			public void onSuccess(HttpResponse res) {
				try{
					// Any exception while parsing or reading the result is reported as the network
					// being unavailable. A nonzero code shows the server's info text and keeps the
					// screen open.
					APIResult result = MyJson.fromJson(res.result, APIResult.class); 
					if(result.code == 0){
						MyToast.cl(UserActivityPwd.this, "修改密码成功！");
						finish();
					}else{
						MyToast.cl(UserActivityPwd.this, result.info);
					}
				}catch(Exception e){
					MyToast.cl(UserActivityPwd.this, "当前网络不可用");
				}
			}
			
			@Override
			public void onProgress(HttpResponse res) {
				
			}
			
			@Override
			public void onFailed(HttpResponse res) {
				MyToast.cl(UserActivityPwd.this, res.errorInfo);
			}
			
			@Override
			public void onComplete() {
				// The null check covers a request that completes after onDestroy has released the
				// dialog.
				if (progressDlg != null) progressDlg.dismiss();
			}
		});
		changeThread.start();
	}
}
