/*
 * Drives the home screen, which shows sale and knife counts and can start a bulk upload of unsent
 * sales. Counts arrive from HomeStateThread as STAT events and are rendered in handleEventStat.
 * startStatThread first caches the server's uploaded totals in Settings and then always starts a
 * local recount. An upload runs as a confirm dialog, then CheckUploadThread, then
 * SaleThreadUpload, with one shared progress dialog and two counters for the current batch. The
 * unsent-sales text on viewSale also serves as the batch size.
 */
package com.galnelia.knife.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelia.api.APIResult;
import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.R;
import com.galnelia.knife.sale.SaleThreadDelete;
import com.galnelia.knife.sale.SaleThreadUpload;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.ui.HomeStateView;
import com.galnelia.knife.util.Permission;
import com.galnelia.upgrade.fast.http.HttpResponse;
import com.galnelia.upgrade.fast.http.OnHttpRequestListener;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.text.NumberFormat;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Created in initView and shared by checkUpload and uploadSaleInfo; onDestroy dismisses it.
	 */
	private ProgressDialog	progressDlg	= null;
	
	private static final int	BTN_SALE	= 1;	// 购买
	
	private View				view;
	
	private HomeStateView		viewSale;
	private HomeStateView		viewKnife;
	
	private TextView			textViewUserName	= null;
	private TextView			textViewCompany		= null;
	
	/**
	 * Per-batch result counters; both are zero when no upload results are outstanding, and
	 * onEventMainThread relies on that.
	 */
	private int					uploadFailedCount	= 0;
	
	private int					uploadSuccessCount	= 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_home, container, false);
		
		initView();
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		if (!hidden)
		{
			setUserInfo();
			startStatThread();
		}
		else
		{
			super.onHiddenChanged(hidden);
		}
	}
	
	@Override
	public void onDestroy()
	{
		MyEventBus.unregister(this);
		
		if (progressDlg != null)
		{
			if (progressDlg.isShowing())
				progressDlg.dismiss();
			progressDlg = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * STAT events carry fresh counts. Sale add or delete events start a recount only while both
	 * counters are zero, so no recount runs once an upload batch has begun reporting results.
	 */
	public void onEventMainThread(EventArgs e)
	{
		if (e.code == EventCode.STAT)
		{
			handleEventStat(e);
		}
		if (e.code == EventCode.SALE_DELETE || e.code == EventCode.SALE_ADD)
		{
			if (uploadSuccessCount + uploadFailedCount <= 0)
				new HomeStateThread().start();
		}
	}
	
	private void handleEventStat(EventArgs e)
	{
		if (e != null && e.data != null)
		{
			HomeStatInfo statInfo = (HomeStatInfo)e.data;
			
			// Grouping is off so 1234 shows as "1234", not "1,234". allUpload compares this text
			// with "0", and uploadSaleInfo parses it with Integer.parseInt, which would fail on a
			// separator.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setGroupingUsed(false);
			
			viewSale.setTextUpload(nf.format(statInfo.saleUpload));
			viewSale.setTextTotal(nf.format(statInfo.saleTotal));
			viewSale.setTextUnupload(nf.format(statInfo.saleUnUpload));

			viewKnife.setTextUpload(nf.format(statInfo.knifeUpload));
			viewKnife.setTextTotal(nf.format(statInfo.knifeTotal));
			viewKnife.setTextUnupload(nf.format(statInfo.knifeUnUpload));
		}
	}
	
	private void initView()
	{
		viewSale = (HomeStateView)view.findViewById(R.id.viewSale);
		viewSale.setOnClickListener(this);
		viewSale.setLLUploadOnClickListener(this);
		viewSale.setLLTotalOnClickListener(this);
		viewSale.setLLUnUploadOnClickListener(this);
		
		viewKnife = (HomeStateView)view.findViewById(R.id.viewKnife);
		viewKnife.setOnClickListener(this);
		viewKnife.setLLUploadOnClickListener(this);
		viewKnife.setLLTotalOnClickListener(this);
		viewKnife.setLLUnUploadOnClickListener(this);
		
		textViewUserName = (TextView)view.findViewById(R.id.textViewUserName);
		textViewCompany = (TextView)view.findViewById(R.id.textViewCompany);
		
		progressDlg = MyView.getProgressDlg(getActivity());
		
		MyEventBus.register(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.buttonUpload :
				{
					// The tag must be an Integer holding the id of the panel the button belongs
					// to; only the sale panel starts an upload.
					int btnFlag = (Integer)v.getTag();
					switch (btnFlag)
					{
						case R.id.viewSale :
							allUpload("购买", BTN_SALE);
							break;
						default :
							break;
					}
				}
				break;
			default :
				break;
		}
	}
	
	private void setUserInfo()
	{
		textViewUserName.setText(SettingsLogin.getUserName());
		textViewCompany.setText(SettingsLogin.getCompanyName());
		// A blank company name is replaced with the unregistered label.
		if (textViewCompany.getText().toString().trim().length() <= 0)
			textViewCompany.setText("软件未注册");
	}
	
	private void allUpload(String msg, final int btnFlag)
	{
		if (Permission.useable(getActivity()))
		{
			String tMsg = "没有未上传的" + msg + "信息";
			if (btnFlag == BTN_SALE)
			{
				// Compares the displayed text, so a 0 from the last stat refresh stops here with a
				// toast.
				if (viewSale.getTextUnupload().equals("0"))
				{
					MyToast.cs(getActivity(), tMsg);
					return;
				}
			}
			
			MyMsgBox.confirm(getActivity(), "确定要上传全部" + msg + "信息吗？", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// -1 is DialogInterface.BUTTON_POSITIVE; any other button does nothing.
					if (-1 == which)
					{
						switch (btnFlag)
						{
							case BTN_SALE :
								checkUpload();
								break;
							default :
								break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Fetches the server's uploaded counts (GMNUM for sales, DJNUM for knives) and caches them in
	 * Settings, where HomeStateThread reads them. A missing key or a bad number throws inside
	 * onSuccess and is swallowed, so the old cached values stay.
	 */
	private void startStatThread()
	{
		StaticInfoThread staticThread = new StaticInfoThread();
		staticThread.setOnHttpRequestListener(new OnHttpRequestListener() {
			
			@Override
			public void onSuccess(HttpResponse res)
			{
				try
				{
					if (res.errorCode == 0)
					{
						APIResult result = MyJson.fromJson(res.result, APIResult.class);
						if (result.code == 0)
						{
							Map<String, String> statInfo = MyJson.fromJson(result.result, Map.class);
							
							// 缓存已上传的个数
							Settings.setSaleUploadNum(Integer.parseInt(statInfo.get("GMNUM")));
							Settings.setKnifeUploadNum(Integer.parseInt(statInfo.get("DJNUM")));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onProgress(HttpResponse res)
			{
			}
			
			@Override
			public void onFailed(HttpResponse res)
			{
			}
			
			@Override
			public void onComplete()
			{
				// Runs after success and failure alike, so a local recount always follows.
				new HomeStateThread().start();
			}
		});
		
		staticThread.start();
	}
	
	/**
	 * Called only from checkUpload after the server accepts the check; it takes over the dialog
	 * that is already showing.
	 */
	private void uploadSaleInfo()
	{
		progressDlg.setMessage("正在上传...");
		progressDlg.show();
		
		uploadSuccessCount = 0;
		uploadFailedCount = 0;
		
		SaleThreadUpload saleThreadUpload = new SaleThreadUpload();
		saleThreadUpload.setOnHttpRequestListener(new OnHttpRequestListener() {
			
			@Override
			public void onSuccess(HttpResponse res)
			{
				try
				{
					if (res.errorCode == 0)
					{
						APIResult result = MyJson.fromJson(res.result, APIResult.class);
						if (result.code == 0)
						{
							// 删除服务器已处理的信息
							SaleThreadDelete sd = new SaleThreadDelete(result.result, "", false);
							sd.start();
							
							uploadSuccessCount++;
						}
						else
						{
							uploadFailedCount++;
						}
						
						progressDlg.setMessage("已上传成功 " + uploadSuccessCount + " 条，失败 " + uploadFailedCount + " 条...");
					}
				}
				catch (Exception e)
				{
					progressDlg.dismiss();
				}
			}
			
			@Override
			public void onProgress(HttpResponse res)
			{
			}
			
			@Override
			public void onFailed(HttpResponse res)
			{
				uploadFailedCount++;
				progressDlg.setMessage("已上传成功 " + uploadSuccessCount + " 条，失败 " + uploadFailedCount + " 条...");
				// The server error is toasted only when the last expected result arrives.
				if (uploadSuccessCount + uploadFailedCount >= Integer.parseInt(viewSale.getTextUnupload()))
				{
					MyToast.cs(getActivity(), res.errorInfo);
				}
			}
			
			@Override
			public void onComplete()
			{
				// The batch ends when the results reach the displayed unsent count. For example,
				// with 3 unsent sales, the third success or failure closes the dialog, shows a
				// summary, resets the counters and refreshes the stats. Earlier calls do nothing.
				if (uploadSuccessCount + uploadFailedCount >= Integer.parseInt(viewSale.getTextUnupload()))
				{
					progressDlg.dismiss();
					MyToast.cs(getActivity(), "已上传成功 " + uploadSuccessCount + " 条，失败 " + uploadFailedCount + " 条...");
					uploadSuccessCount = 0;
					uploadFailedCount = 0;
					
					// 启动统计线程
					startStatThread();
				}
			}
		});
		saleThreadUpload.start();
	}
	
	private void checkUpload()
	{
		progressDlg.setMessage("正在上传...");
		progressDlg.show();
		
		CheckUploadThread checkThread = new CheckUploadThread();
		checkThread.setOnHttpRequestListener(new OnHttpRequestListener() {
			
			// 检查通过后上传线程接管进度框
			private boolean uploading = false;
			
			@Override
			public void onSuccess(HttpResponse res)
			{
				try
				{
					if (res.errorCode == 0)
					{
						APIResult result = MyJson.fromJson(res.result, APIResult.class);
						if (result.code == 0)
						{
							// Set before uploadSaleInfo so that onComplete leaves the dialog to
							// the upload.
							uploading = true;
							uploadSaleInfo();
						}
						else
						{
							// A non-zero code shows the server's message and no upload starts.
							MyMsgBox.info(getActivity(), result.info);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onProgress(HttpResponse res)
			{
			}
			
			@Override
			public void onFailed(HttpResponse res)
			{
				MyToast.cs(getActivity(), res.errorInfo);
			}
			
			@Override
			public void onComplete()
			{
				// Closes the dialog on every path except a handed-off upload, including failures
				// and parse errors.
				if (!uploading && progressDlg != null)
					progressDlg.dismiss();
			}
		});
		
		checkThread.start();
	}
}
