/*
 * Builds the settings screen and routes taps on its items to other screens, dialogs, registration
 * and the upgrade check. onCreateView wires the click listeners, shows the device ID in an edit
 * field and creates one progress dialog. That dialog is shared by registration and upgrade
 * checking and dismissed in onDestroy. In the XAM build the field accepts a phone number, which
 * registration validates and stores before registering; in other builds it is read-only.
 */
package com.galnelia.knife.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnelia.knife.App;
import com.galnelia.knife.R;
import com.galnelia.knife.about.AboutActivity;
import com.galnelia.knife.home.MainActivity;
import com.galnelia.knife.log.LogActivityList;
import com.galnelia.knife.login.LoginActivity;
import com.galnelia.knife.user.UserActivityPwd;
import com.galnelia.knife.util.AppUpgradeUtils;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.knife.util.RegisterUtils;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyView;

/**
 * 应用程序全局参数设置界面对应程序类
 */

public class SettingsFragment extends Fragment implements OnClickListener {
	private EditText textViewIeme;

	private AppUpgradeUtils appUpgradeUtils = null;
	private ProgressDialog progressDlg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		// The cast requires the host activity to be MainActivity; any other host makes it throw
		// ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		// When isLogin returns true, the change-password and logout items are hidden and get no
		// listener; otherwise both are wired to onClick.
		if (null != activity && activity.isLogin()) {
			view.findViewById(R.id.textViewChangePwd).setVisibility(View.GONE);
			view.findViewById(R.id.textViewLogout).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.textViewChangePwd).setOnClickListener(this);
			view.findViewById(R.id.textViewLogout).setOnClickListener(this);
		}
		view.findViewById(R.id.textViewServer).setOnClickListener(this);
		view.findViewById(R.id.textViewReg).setOnClickListener(this);
		view.findViewById(R.id.textViewUpgrade).setOnClickListener(this);
		view.findViewById(R.id.textViewCleanup).setOnClickListener(this);
		view.findViewById(R.id.textViewLog).setOnClickListener(this);
		textViewIeme = (EditText) view.findViewById(R.id.textViewIeme);
		TextView hintIeme = (TextView) view.findViewById(R.id.hintIeme);
		if (App.VERSION_NAME.equals("XAM")) {
			textViewIeme.setInputType(InputType.TYPE_CLASS_PHONE);
			hintIeme.setText("手机号码：");
		} else {
			textViewIeme.setFocusable(false);
		}
		// In the XAM build this prefilled text is what textViewReg later reads and checks as the
		// phone number.
		textViewIeme.setText(MyDeviceUtil.getDeviceId(getActivity()));
		view.findViewById(R.id.textViewAbout).setOnClickListener(this);
		view.findViewById(R.id.textViewOcr).setOnClickListener(this);
		progressDlg = MyView.getProgressDlg(getActivity()); // 进度框
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Dismissing a dialog that is still showing and dropping both references keeps the dialog
		// from staying on screen after the fragment is gone.
		if (appUpgradeUtils != null) {
			appUpgradeUtils = null;
		}
		if (progressDlg != null) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			progressDlg = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewAbout:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.textViewLogout:
			MyMsgBox.confirm(getActivity(), "确定要退出登录吗？", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Logout clears state through SettingsLogin, then the login screen
						// replaces the host activity. The host is finished so Back does not return
						// here.
						SettingsLogin.logout();
						getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
						getActivity().finish();
					}
				}
			});
			break;
		case R.id.textViewCleanup:
			startActivity(new Intent(getActivity(), SettingsClean.class));
			break;
		case R.id.textViewOcr:
			try {
				// startActivity throws ActivityNotFoundException when nothing on the device
				// handles this action, and the catch turns that into a prompt to install the
				// component. The stored OCR serial and phone are passed as extras.
				Intent intent = new Intent("com.hdty.action.CI.activity");
				intent.putExtra("sn", Settings.getOcrSN());
				intent.putExtra("phone", Settings.getOcrTel());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				MyMsgBox.info(getActivity(), "您还没有安装证件识别组件，请先安装");
			}
			break;
		case R.id.textViewChangePwd:
			startActivity(new Intent(getActivity(), UserActivityPwd.class));
			break;
		case R.id.textViewLog:
			startActivity(new Intent(getActivity(), LogActivityList.class));
			break;
		case R.id.textViewServer:
			startActivity(new Intent(getActivity(), SettingsNetwork.class));
			break;
		case R.id.textViewReg:
			if (App.VERSION_NAME.equals("XAM")) {
				String phone = textViewIeme.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					// break leaves the switch, so an invalid phone skips both saving and
					// registration.
					break;
				}
				if (!MyDeviceUtil.isMobilePhone(phone)) {
					Toast.makeText(getActivity(), "请输入正确格式的手机号", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only a phone that passed both checks is stored, and it is stored before register
				// is called.
				Settings.setActivePhone(phone);
			}
			RegisterUtils.register(progressDlg, getActivity());
			break;
		case R.id.textViewUpgrade:
			// A new AppUpgradeUtils is made on every tap and shares progressDlg; onDestroy only
			// drops the last reference.
			appUpgradeUtils = new AppUpgradeUtils(getActivity(), progressDlg, false);
			appUpgradeUtils.detectUpgrade();
			break;
		default:
			break;
		}
	}

}
