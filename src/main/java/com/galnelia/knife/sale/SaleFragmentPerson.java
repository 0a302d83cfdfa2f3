/*
 * Collects and shows the buyer part of a sale record: name, ID number, nation, phone, home and
 * current address, purpose of purchase, and a site photo and an ID-card photo. Picker screens, the
 * camera and an external card reader all return through onActivityResult by request code; they
 * fill the text fields and keep each picked code in the field's tag. getCheckInput validates the
 * form and getInput turns the fields and tags into a string map. loadDetails fills the form from a
 * stored SaleInfo and locks it read-only, and from then on deleting a photo no longer removes its
 * file, because isAddNew is false.
 */
package com.galnelia.knife.sale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galnelia.knife.App;
import com.galnelia.knife.PhotoActivity;
import com.galnelia.knife.R;
import com.galnelia.knife.area.AreaListActivity;
import com.galnelia.knife.dic.DicDao;
import com.galnelia.knife.dic.DicPickerActivity;
import com.galnelia.knife.util.AESUtil;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.AppUtil;
import com.galnelia.knife.util.IDCard;
import com.galnelia.knife.util.MD5Utils;
import com.galnelia.knife.util.Permission;
import com.galnelia.knife.util.TempUtil;
import com.galnelia.utils.MyCamera;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyIDCard;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SaleFragmentPerson extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {
	private EditText editTextName = null;
	private EditText editTextIDCard = null;
	private EditText editTextNation = null;
	private EditText editTextTel = null;
	private EditText editTextHomeAddr = null;
	private EditText editTextNowAddr = null;
	private EditText editTextSaleUse = null;
	private ImageView imageViewOcr = null;
	private ImageView imageViewHomeAddr = null;
	private ImageView imageViewNowRegion = null;
	private ImageView imageViewNation = null;
	private ImageView imageViewCard = null;
	private ImageButton imageButtonCardDel = null;
	private ImageView imageViewSite = null;
	private ImageButton imageButtonSiteDel = null;
	/**
	 * An empty string means there is no photo, and every check tests for "" or a zero trimmed
	 * length, so clearing a path must set "" rather than null.
	 */
	public String photoPathSite = "";
	public String photoPathCard = "";
	
	private ProgressDialog progressDlg = null;
	/**
	 * Stays true until loadDetails runs, and only while it is true does the delete confirmation
	 * remove the photo file from disk.
	 */
	private boolean isAddNew = true;
	/**
	 * Blocks the camera for empty photo slots only; tapping a filled slot still opens the viewer.
	 */
	private boolean readOnly = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_person, container, false);
		editTextName = (EditText) view.findViewById(R.id.editTextName);
		editTextIDCard = (EditText) view.findViewById(R.id.editTextIDCard);
		editTextTel = (EditText) view.findViewById(R.id.editTextTel);
		editTextNation = (EditText) view.findViewById(R.id.editTextNation);
		editTextHomeAddr = (EditText) view.findViewById(R.id.editTextHomeAddr);
		editTextNowAddr = (EditText) view.findViewById(R.id.editTextNowAddr);
		editTextSaleUse = (EditText) view.findViewById(R.id.editTextSaleUse);
		imageViewOcr = (ImageView)view.findViewById(R.id.imageViewOcr);
		imageViewNation = (ImageView)view.findViewById(R.id.imageViewNation);
		imageViewHomeAddr = (ImageView)view.findViewById(R.id.imageViewHomeAddr);
		imageViewNowRegion = (ImageView)view.findViewById(R.id.imageViewNowAddr);
		imageViewCard = (ImageView)view.findViewById(R.id.imageViewIdcard);
		imageButtonCardDel = (ImageButton)view.findViewById(R.id.imageButtonIdcardDel);
		imageViewSite = (ImageView)view.findViewById(R.id.imageViewSite);
		imageButtonSiteDel = (ImageButton)view.findViewById(R.id.imageButtonSiteDel);		
		imageViewCard.setOnClickListener(this);
		editTextIDCard.setOnFocusChangeListener(this);
		imageViewHomeAddr.setOnClickListener(this);
		imageViewNowRegion.setOnClickListener(this);
		imageViewOcr.setOnClickListener(this);
		imageViewNation.setOnClickListener(this);
		imageButtonCardDel.setOnClickListener(this);
		imageViewSite.setOnClickListener(this);
		imageButtonSiteDel.setOnClickListener(this);
		// Created once per view and released in onDestroy.
		progressDlg = MyView.getProgressDlg(getActivity());
		return view;
	}
	
	@Override
	public void onDestroy() {
		if (progressDlg != null) {
			if (progressDlg.isShowing()) progressDlg.dismiss();
			progressDlg = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled return of any request leaves the form unchanged, so the branches below never
		// read extras from a cancelled picker.
		if (resultCode == Activity.RESULT_CANCELED) return;
		switch (requestCode) {
		case 0: // 现场照片
			// The camera was pointed at the fixed path App.PHOTO_XC, so that file is compressed in
			// place, with the same source and target, before it is shown.
			photoPathSite =  App.PHOTO_XC;
			TempUtil.compressPhotoToD1(photoPathSite, photoPathSite, App.PHOTO_QUALITY);
			showPhoto(imageViewSite, imageButtonSiteDel, photoPathSite);
			break;
		case 1: // 证件照片
			photoPathCard = App.PHOTO_ZJ;
			TempUtil.compressPhotoToD1(photoPathCard, photoPathCard, App.PHOTO_QUALITY);
			showPhoto(imageViewCard, imageButtonCardDel, photoPathCard);
			break;
		case 2: //户籍地
			// The area picker returns "name" for display and "id" for the tag; getInput sends the
			// tag as homeRegion.
			editTextHomeAddr.setText(data.getExtras().getString("name"));
			editTextHomeAddr.setTag(data.getExtras().getString("id"));
			break;
		case 3: //现住地
			editTextNowAddr.setTag(data.getExtras().getString("id"));
			editTextNowAddr.setText(data.getExtras().getString("name"));
			break;
			
		case 4: //民族
			// The dictionary picker returns the label as "dicItem" and the code as "id"; getInput
			// reads nation only from the tag.
			editTextNation.setText(data.getExtras().getString("dicItem"));
			editTextNation.setTag(data.getExtras().getString("id"));
			break;
			
		case 5: // 关闭证件识别界面
			// A result code of 1 from the reader asks for another scan; any other non-cancelled
			// result is treated as a finished read.
			if(resultCode==1){
				// 继续使用证件识别
				openOcr();
			}else{
				closeOcr(data);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs both when the field gains focus and when it loses it, and normalizes whatever has
		// been typed so far.
		String idcard = editTextIDCard.getText().toString();
		int idcardLen = idcard.trim().length();
		if (idcardLen > 0) {
			// A value with an asterisk is left as it is and not validated.
			if (idcard.contains("*")) return;
			// A 17-character entry gets the check character X, so 17 digits become an 18-character
			// number.
			if (idcardLen == 17) {
				idcard += "X";
				editTextIDCard.setText(idcard);
			}
			// Old 15-digit numbers are widened to 18 digits through MyIDCard.toCardId18.
			if (idcardLen == 15) {
				String idcard18 = MyIDCard.toCardId18(idcard);
				editTextIDCard.setText(idcard18);
			}
			// A failed check only shows a toast; the text and the focus are left as they are.
			boolean isCheckIdCard = MyIDCard.check(idcard, MyIDCard.CheckLevel.HIG);
			if (!isCheckIdCard) {
				MyToast.cs(getActivity(), "请填写正确的购买人身份证号");
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imageViewOcr:
			// When Permission.ocr() is false the reader is never launched and a toast says the
			// feature is not enabled.
			if(Permission.ocr()){
				openOcr();
			}else{
				MyToast.cs(getActivity(), "该功能尚未开通");
			}
			break;
		case R.id.imageViewNation:
			intent = new Intent(getActivity(), DicPickerActivity.class);
			intent.putExtra("dicName", "nation");
			intent.putExtra("dicTitle", "请选择民族");
			startActivityForResult(intent, 4);
			break;
		case R.id.imageViewHomeAddr:
			intent = new Intent(getActivity(), AreaListActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.imageViewNowAddr:
			intent = new Intent(getActivity(), AreaListActivity.class);
			startActivityForResult(intent, 3);
			break;			
		case R.id.imageViewSite:
			// An empty slot opens the camera unless the form is read-only; a filled slot opens
			// PhotoActivity to view the photo.
			if (photoPathSite.equals("")) {
				Intent intentCamera = MyCamera.getIntent(App.PHOTO_XC);
				if (!readOnly) {
					startActivityForResult(intentCamera, 0);
				}
			} else {
				intent = new Intent(getActivity(), PhotoActivity.class);
				intent.putExtra("photoTitle", "购买人现场照片");
				intent.putExtra("photoPath", photoPathSite);
				startActivity(intent);
			}
			break;
		case R.id.imageButtonSiteDel:
			MyMsgBox.confirm(getActivity(), "确定要删除现场照片吗？", "取消", "确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Only new records delete the file; for a loaded record only the reference
						// is cleared, so the stored file stays on disk.
						if (isAddNew) {
							if (MyFile.isExistFile(photoPathSite)) {
								MyFile.deleteFile(photoPathSite);
							}
						}
						photoPathSite = "";
						imageViewSite.setImageResource(R.drawable.ic_add_photo);
						imageButtonSiteDel.setVisibility(View.GONE);
					}
				}
			});
			break;
		case R.id.imageViewIdcard:
			if (photoPathCard.equals("")) {
				Intent intentCamera = MyCamera.getIntent(App.PHOTO_ZJ);
				if (!readOnly) {
					startActivityForResult(intentCamera, 1);
				}
			} else {
				intent = new Intent(getActivity(), PhotoActivity.class);
				intent.putExtra("photoTitle", "购买人证件照片");
				intent.putExtra("photoPath", photoPathCard);
				startActivity(intent);
			}
			break;
		case R.id.imageButtonIdcardDel:
			MyMsgBox.confirm(getActivity(), "确定要删除证件照片吗？", "取消", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						if (isAddNew) {
							if (MyFile.isExistFile(photoPathCard)) {
								MyFile.deleteFile(photoPathCard);
							}
						}
						photoPathCard = "";
						imageViewCard.setImageResource(R.drawable.ic_add_photo);
						imageButtonCardDel.setVisibility(View.GONE);
					}
				}
			});
			break;
		}
	}
	
	/**
	 * Stops at the first failing check, focusing that field and showing its toast, so the order of
	 * the checks decides which message the user sees. The site photo is required, but the card
	 * photo is not.
	 */
	public boolean getCheckInput() {
		boolean ret = false;
		if (editTextName.getText().toString().trim().length() <= 0) {
			editTextName.requestFocus();
			MyToast.cs(getActivity(), "请填写购买人姓名");
			return ret;
		}

		if (editTextIDCard.getText().toString().trim().length() <= 0) {
			editTextIDCard.requestFocus();
			MyToast.cs(getActivity(), "请填写购买人身份证号");
			return ret;
		}
		// Appends X to a 17-character number before the check, so the number that passes is the
		// one getInput later reads.
		if (editTextIDCard.getText().toString().trim().length() == 17) {
			editTextIDCard.setText(editTextIDCard.getText().toString().trim() + "X");
		}

		boolean isCheckIdCard = MyIDCard.check(editTextIDCard.getText().toString().trim(), MyIDCard.CheckLevel.HIG);
		if (!isCheckIdCard) {
			editTextIDCard.requestFocus();
			MyToast.cs(getActivity(), "请填写正确的购买人身份证号");
			return ret;
		}

		if (editTextNation.getText().toString().trim().length() <= 0) {
			editTextNation.requestFocus();
			MyToast.cs(getActivity(), "请选择购买人民族");
			return ret;
		}

		if (editTextTel.getText().toString().trim().length() <= 0) {
			editTextTel.requestFocus();
			MyToast.cs(getActivity(), "请填写购买人联系电话");
			return ret;
		}
		
		// Any phone entry shorter than 11 characters is rejected; longer entries pass.
		if (editTextTel.getText().toString().trim().length() < 11) {
			editTextTel.requestFocus();
			MyToast.cs(getActivity(), "请填写有效的购买人联系电话");
			return ret;
		}
		
		if (editTextHomeAddr.getText().toString().trim().length() <= 0) {
			editTextHomeAddr.requestFocus();
			MyToast.cs(getActivity(), "请填写购买人户籍详址");
			return ret;
		}

		if (editTextNowAddr.getText().toString().trim().length() <= 0) {
			editTextNowAddr.requestFocus();
			MyToast.cs(getActivity(), "请填写购买人现住地址");
			return ret;
		}
		
		if (editTextSaleUse.getText().toString().trim().length() <= 0) {
			editTextSaleUse.requestFocus();
			MyToast.cs(getActivity(), "请填写购买用途");
			return ret;
		}
		
		if (photoPathSite.trim().length() <= 0) {
			MyToast.cs(getActivity(), "请拍摄购买人现场照片");
			return ret;
		}
		ret = true;
		return ret;
	}

	/**
	 * Meant to be called after getCheckInput returns true, because nation is read from its tag,
	 * and that tag is set only by the picker, the reader or loadDetails.
	 */
	public Map<String, String> getInput() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", editTextName.getText().toString());
		// 将15位身份证号码转換成18位的身份证号
		String idcard = editTextIDCard.getText().toString().trim();
		int idcard_lenght = idcard.length();
		// Only the value put into the map is widened; the text in the field is not changed.
		if (idcard_lenght == 15) {
			idcard = MyIDCard.toCardId18(idcard);
		}
		map.put("idCard", idcard);
		map.put("tel", editTextTel.getText().toString());
		map.put("homeAddr", editTextHomeAddr.getText().toString());
		// When no area was picked, the region falls back to the first six characters of the ID
		// number, so "110105…" gives "110105". The tag is written back to the field, so later
		// calls reuse it.
		if (editTextHomeAddr.getTag() == null || editTextHomeAddr.getTag().equals("")) {
			editTextHomeAddr.setTag(editTextIDCard.getText().toString().substring(0, 6));
		}
		if(editTextNowAddr.getTag() == null|| editTextNowAddr.getTag().equals("")){
			editTextNowAddr.setTag(editTextIDCard.getText().toString().substring(0, 6));
		}
		map.put("homeRegion", editTextHomeAddr.getTag().toString());
		map.put("nowRegion", editTextNowAddr.getTag().toString());
		map.put("nation", editTextNation.getTag().toString());
		map.put("nowAddr", editTextNowAddr.getText().toString());
		map.put("saleUse", editTextSaleUse.getText().toString());
		map.put("photoSite", photoPathSite);
		map.put("photoCard", photoPathCard);
		return map;
	}

	/**
	 * Maps the stored columns onto the fields and turns the stored nation code into its label
	 * through DicDao, keeping the code in the tag.
	 */
	public void loadDetails(SaleInfo saleInfo) {
		isAddNew = false;
		editTextName.setText(saleInfo.xm);
		editTextIDCard.setText(saleInfo.sfzh);
		editTextTel.setText(saleInfo.lxdh);
		editTextHomeAddr.setText(saleInfo.hjdxz);
		editTextHomeAddr.setTag(saleInfo.hjdqh);
		editTextNation.setTag(saleInfo.mz);
		editTextNation.setText(DicDao.getNameByTypeAndId("nation", saleInfo.mz));
		editTextNowAddr.setTag(saleInfo.xzdqh);
		editTextNowAddr.setText(saleInfo.xzdxz);
		editTextSaleUse.setText(saleInfo.gmyt);
		if (saleInfo.xcphoto.trim().length() > 0) {
			// Stored names are relative to App.PATH_PHOTO. The path is kept even when the file is
			// missing, so the slot still counts as filled and a tap opens the viewer.
			photoPathSite =  App.PATH_PHOTO + saleInfo.xcphoto;
			if (MyFile.isExistFile(photoPathSite)) {
				imageViewSite.setImageBitmap(BitmapFactory.decodeFile(photoPathSite));
			}
		} else {
			photoPathSite = "";
			imageViewSite.setImageResource(R.drawable.ic_add_photo);
			imageButtonSiteDel.setVisibility(View.GONE);
		}
		if (saleInfo.zjphoto.trim().length() > 0) {
			photoPathCard = App.PATH_PHOTO + saleInfo.zjphoto;
			if (MyFile.isExistFile(photoPathCard)) {
				imageViewCard.setImageBitmap(BitmapFactory.decodeFile(photoPathCard));
			}
		} else {
			photoPathCard = "";
			imageViewCard.setImageResource(R.drawable.ic_add_photo);
			imageButtonCardDel.setVisibility(View.GONE);
		}
		// Every loaded record ends up locked; call setReadOnly(false) afterwards to allow edits.
		setReadOnly(true);
	}
	
	/**
	 * Hides the picker icons and both delete buttons when read-only. When editing is turned back
	 * on, a delete button shows only for a filled slot. The nation text field is not part of the
	 * enable toggle, because it is filled only through its picker.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly) {
			imageViewOcr.setVisibility(View.GONE);
			imageViewNation.setVisibility(View.GONE);
			imageViewHomeAddr.setVisibility(View.GONE);
			imageViewNowRegion.setVisibility(View.GONE);
			imageButtonCardDel.setVisibility(View.GONE);
			imageButtonSiteDel.setVisibility(View.GONE);
		} else {
			imageViewOcr.setVisibility(View.VISIBLE);
			imageViewNation.setVisibility(View.VISIBLE);
			imageViewHomeAddr.setVisibility(View.VISIBLE);
			imageViewNowRegion.setVisibility(View.VISIBLE);
			if (photoPathSite.trim().length() > 0) {
				imageButtonSiteDel.setVisibility(View.VISIBLE);
			} else {
				imageButtonSiteDel.setVisibility(View.GONE);
			}
			if (photoPathCard.trim().length() > 0) {
				imageButtonCardDel.setVisibility(View.VISIBLE);
			} else {
				imageButtonCardDel.setVisibility(View.GONE);
			}			
		}
		MyView.setViewEnabled(editTextName, !readOnly);
		MyView.setViewEnabled(editTextIDCard, !readOnly);
		MyView.setViewEnabled(editTextTel, !readOnly);
		MyView.setViewEnabled(editTextHomeAddr, !readOnly);
		MyView.setViewEnabled(editTextNowAddr, !readOnly);
		MyView.setViewEnabled(editTextSaleUse, !readOnly);
	}
	
	/**
	 * 打开证件识别控件
	 */
	private void openOcr() {
		try {
			// Started from the hosting activity with request code 5, the same code the case 5
			// branch handles.
			Intent intentReader = new Intent("com.hdty.action.CI");
			intentReader.putExtra("save", false);
			getActivity().startActivityForResult(intentReader, 5);
		} catch (Exception e) {
			MyMsgBox.info(getActivity(), "您还没有安装证件识别组件，请先安装");
		}
	}
	
	/**
	 * 关闭证件识别控件，返回识别结果
	 */
	private void closeOcr(Intent data) {
		// Expects the read as JSON in the "idcard" extra; a missing, blank or unparsable value
		// clears the card fields instead.
		String idcardJson = data.getStringExtra("idcard");
		if (idcardJson != null && idcardJson.trim().length() > 0) {
			IDCard idcard = MyJson.fromJson(idcardJson, IDCard.class);
			if (idcard == null) {
				cleanIDCardInfo();
				return;
			}
			String packageName = "com.hdic.ci.v2.extend";
			String id = idcard.id;
			String name = idcard.name;
			// 如果已安装识别扩展组件且版本号大于10，证号和姓名为AES加密，需先解密
			if (AppUtil.isAppInstalled(getActivity(), packageName) && AppUtil.getAppVersionCode(getActivity(), packageName) > 10) {
				try {
					id = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
					name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
				} catch (Exception ex) {
				}
			}
			editTextName.setText(name);
			editTextIDCard.setText(id);
			editTextHomeAddr.setText(idcard.address);
			// The region tag is set only when the id has more than six characters; otherwise the
			// home-area tag keeps its earlier value.
			if (id != null && !id.equals("") && id.length() > 6) {
				String region = id.substring(0, 6);
				editTextHomeAddr.setTag(region);
			}
			editTextNation.setText(DicDao.getNameByTypeAndId("nation", idcard.nationCode));
			editTextNation.setTag(idcard.nationCode);
			try {
				// The reader's photo is moved into App.PHOTO_ZJ only if it exists and lies outside
				// this app's data directory; otherwise the card slot stays as it was.
				if (MyFile.isExistFile(idcard.photoPath) && isOutsideAppData(idcard.photoPath)) {
					MyFile.moveFile(idcard.photoPath, App.PHOTO_ZJ);
					photoPathCard = App.PHOTO_ZJ;
					imageViewCard.setImageBitmap(BitmapFactory.decodeFile(App.PHOTO_ZJ));
					imageButtonCardDel.setVisibility(View.VISIBLE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				AppLog.error("获取购买人证件照片失败！" + e.getMessage());
			}

		} else {
			cleanIDCardInfo();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
	 * keeps a sibling such as "<dataDir>2" from matching as inside. If a path cannot be resolved,
	 * the result is false and the photo is not moved.
	 */
	private boolean isOutsideAppData(String path) {
		try {
			String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Clears only what a card read fills; phone, current address, purpose, the site photo and the
	 * area and nation tags stay.
	 */
	private void cleanIDCardInfo() {
		editTextName.setText("");
		editTextIDCard.setText("");
		editTextHomeAddr.setText("");
		editTextNation.setText("");
		photoPathCard = "";
		imageViewCard.setImageResource(R.drawable.ic_add_photo);
		imageButtonCardDel.setVisibility(View.GONE);
	}
	
	/**
	 * Scales the image to 200 by 150 for the slot and shows its delete button.
	 */
	private void showPhoto(ImageView imagetView, ImageButton imageButton, String photoPath) {
		MyView.setImageView(imagetView, photoPath, 200, 150);
		imageButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true as soon as any field or photo holds input, which lets a caller tell whether the
	 * form is untouched. Home address and phone count only with more than one character.
	 */
	public boolean getCheckValueNull() {
		boolean ret = false;
		if (editTextName.getText().toString().trim().length() > 0) ret = true;
		if (editTextIDCard.getText().toString().trim().length() > 0) ret = true;
		if (editTextNation.getText().toString().trim().length() > 0) ret = true;
		if (editTextHomeAddr.getText().toString().trim().length() > 1) ret = true;
		if (editTextTel.getText().toString().trim().length() > 1) ret = true;
		if (editTextNowAddr.getText().toString().trim().length() > 0) ret = true;
		if (editTextSaleUse.getText().toString().trim().length() > 0) ret = true;
		if (photoPathCard.trim().length() > 0) ret = true;
		if (photoPathSite.trim().length() > 0) ret = true;
		return ret;
	}
	
}
