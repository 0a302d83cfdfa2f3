/*
 * Uploads sale records to the configured server on a background HTTP request thread, with their
 * photos encoded as Base64. The constructor chosen decides what run sends. With no argument it
 * sends every record from SaleDao; with an ID it sends that one stored record; with a SaleInfo it
 * sends that object with the photos just taken. Each path fills the shared info field, attaches
 * photos, then calls upload, which serialises info to JSON and posts it. info is cleared when run
 * ends.
 */
package com.galnelia.knife.sale;

import com.galnelia.api.APIValidateInfo;
import com.galnelia.knife.App;
import com.galnelia.knife.settings.SettingsNetwork;
import com.galnelia.knife.util.MyDeviceUtil;
import com.galnelia.upgrade.fast.http.HttpRequestThread;
import com.galnelia.utils.MyDes;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易数据上传
 */
public class SaleThreadUpload extends HttpRequestThread {
	private SaleInfo info = null;
	private String selectedID = "";
	
	public SaleThreadUpload() {
		super(App.getAppContext());
	}
	
	public SaleThreadUpload(SaleInfo info) {
		super(App.getAppContext());
		this.info = info;		
	}

	public SaleThreadUpload(String selectedID) {
		super(App.getAppContext());
		this.selectedID = selectedID;		
	}

	@Override
	public void run() {
		super.run();
		try {
			// Empty selectedID with no info selects the upload-all mode, and the no-argument
			// constructor leaves both fields in exactly this state.
			if (info == null && "".equals(selectedID)) {
				// 上传全部交易记录
				SaleDao dao = new SaleDao();
				KnifeDao knifeDao = new KnifeDao();
				List<SaleInfo> list = dao.getList(-1);
				for (int i = 0; i < list.size(); i++) {
					// Each iteration replaces info because addPhoto and upload read only that
					// field. upload catches its own exceptions, so one failed post does not stop
					// the loop.
					this.info = list.get(i);
					info.list = knifeDao.getKnifeListBySaleId(info.bh);
					addPhoto();
					upload();
				}
			} else if (info == null && (! "".equals(selectedID))){
				SaleDao dao = new SaleDao();
				KnifeDao knifeDao = new KnifeDao();
				info = dao.getSaleInfoById(selectedID);
				info.list = knifeDao.getKnifeListBySaleId(selectedID);
				addPhoto();
				upload();
			} else {
				// A SaleInfo passed in by the caller gets the fixed capture files rather than the
				// per-record photos named by bh.
				addTempPhoto();
				upload();
			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			info = null;
		}
	}

	private void upload() {
		String urlFormat = "http://%s:%s/HdtyKnifeService/TY01SaleInfo/Add";
		try {
			Map<String, String> params = new HashMap<String, String>();
			APIValidateInfo validateInfo = new APIValidateInfo("", "");
			String json = MyJson.toJson(validateInfo);
			params.put("validate", json);
			json = MyJson.toJson(info);
			params.put("params", json);
			
			String identify = MyDeviceUtil.getDeviceId(App.getAppContext());
			// The device ID is DES-encrypted and sent as params1, beside the JSON fields validate
			// and params.
			String key = MyDes.encrypt(identify, "PLACEHOLDER_DES_KEY");
			params.put("params1", key);
			String uri = String.format(urlFormat, new Object[] { 
				SettingsNetwork.getUploadIp(),
				SettingsNetwork.getUploadPort()
			});
			post(uri, params);
		} catch (Exception x) {
			x.printStackTrace();
			MyLog.exception(x);
		}
	}

	/**
	 * 取得留样照片
	 */
	private void addPhoto() {
		String file = null;
		try {
			// Photos are looked up by record number bh: for bh "A7" the files are A7_1.jpg,
			// A7_2.jpg and A7_3.jpg under PATH_PHOTO. A missing file leaves its field unchanged.
			file = App.PATH_PHOTO + info.bh + "_1.jpg";
			if (MyFile.isExistFile(file)) {
				info.xcphoto = MyFile.readFileToBase64(file);
			}
			file = App.PATH_PHOTO + info.bh + "_2.jpg";
			if (MyFile.isExistFile(file)) {
				info.zjphoto = MyFile.readFileToBase64(file);
			}
			file = App.PATH_PHOTO + info.bh + "_3.jpg";
			if (MyFile.isExistFile(file)) {
				info.wpphoto = MyFile.readFileToBase64(file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得拍摄的照片
	 */
	private void addTempPhoto() {
		try {
			if (MyFile.isExistFile(App.PHOTO_XC)) {
				info.xcphoto = MyFile.readFileToBase64(App.PHOTO_XC);
			}
			if (MyFile.isExistFile(App.PHOTO_ZJ)) {
				info.zjphoto = MyFile.readFileToBase64(App.PHOTO_ZJ);
			}
			if (MyFile.isExistFile(App.PHOTO_WP)) {
				info.wpphoto = MyFile.readFileToBase64(App.PHOTO_WP);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
