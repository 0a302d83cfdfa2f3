/*
 * Collects one sale record's input: a sale time, a set of knife rows and one photo. Each row is an
 * inflated knife_item view in knifeLayout, paired with its KnifeInfo in knifeList. Rows are added
 * and edited through KnifeActivityAdd, whose results come back in onActivityResult under request
 * codes 8 and 9; the camera photo comes back under code 1. The host validates with getCheckInput,
 * then reads getInput and getMapInput. loadDetails fills everything from a saved SaleInfo and
 * locks it with setReadOnly(true).
 */
package com.galnelia.knife.sale;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelia.knife.App;
import com.galnelia.knife.PhotoActivity;
import com.galnelia.knife.R;
import com.galnelia.knife.ui.SelectTimePop;
import com.galnelia.knife.util.TempUtil;
import com.galnelia.upgrade.fast.utils.MyJson;
import com.galnelia.utils.MyCamera;
import com.galnelia.utils.MyDateTime;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyMsgBox;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleFragmentKnife extends Fragment implements View.OnClickListener {
	private EditText editTextSaleTime = null;
	private ImageView imageViewKnife = null;
	private ImageButton imageButtonKnifeDel = null;

	/**
	 * Keys are the same row views added to knifeLayout, so a click finds its row by walking up to
	 * that root, and removing a row must drop it from both the layout and this map.
	 */
	private Map<View, KnifeInfo> knifeList = new HashMap<View, KnifeInfo>();
	private LinearLayout knifeLayout;
	private ImageView knifeAdd;
	private boolean readOnly = false;

	/**
	 * An empty string means no photo; onClick, getCheckInput, setReadOnly and getCheckValueNull
	 * all branch on it.
	 */
	public String photoPathKnife = "";
	/**
	 * Cleared by loadDetails, so a confirmed delete only removes the file from disk for a photo
	 * taken for a new record.
	 */
	private boolean isAddNew = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_knife, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		knifeAdd = (ImageView) view.findViewById(R.id.add_knife);
		knifeAdd.setOnClickListener(this);
		knifeLayout = (LinearLayout) view.findViewById(R.id.knifeLayout);
		editTextSaleTime = (EditText) view
				.findViewById(R.id.editTextSaleTime);
		editTextSaleTime.setOnClickListener(this);
		imageViewKnife = (ImageView) view.findViewById(R.id.imageViewKnife);
		imageButtonKnifeDel = (ImageButton) view
				.findViewById(R.id.imageButtonKnifeDel);

		imageViewKnife.setOnClickListener(this);
		imageButtonKnifeDel.setOnClickListener(this);

		// Pre-filled with the current time, so the empty-time check in getCheckInput only fires if
		// the text is cleared.
		editTextSaleTime.setText(MyDateTime.getNowLong());
	}
	/**
	 * The row whose details were last opened; case 9 in onActivityResult writes the edited
	 * KnifeInfo back to this row, so only one edit can be outstanding at a time.
	 */
	private View infoView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editTextSaleTime:
			if (!readOnly) {
				SelectTimePop selectTimePop = new SelectTimePop(getActivity(),
						"yyyy-MM-dd HH:mm");
				selectTimePop.setOnValueListener(new SelectTimePop.OnValueListener() {
					@Override
					@SuppressLint("SimpleDateFormat")
					public void onValue(String val) {
						// val is parsed with this same twelve-digit pattern. Because it is fixed
						// width with the most significant field first, comparing the numbers
						// orders the times: the same hour with minute 45 against 30 gives a larger
						// value and is rejected.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmm");
						String cur = formatter.format(new Date());
						double curDouble = Double.parseDouble(cur);
						double valDouble = Double.parseDouble(val);
						if (curDouble < valDouble) {
							MyToast.cl(getActivity(),
									"售卖时间不能大于当前时间");
						} else {
							Date date = null;
							try {
								date = formatter.parse(val);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							SimpleDateFormat formatter1 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							editTextSaleTime.setText(formatter1.format(date));
						}
					}
				});
			}
			break;
		case R.id.add_knife:
			Intent addIntent = new Intent(getActivity(),
					KnifeActivityAdd.class);
			// Launched through the host activity with code 8, the code onActivityResult handles
			// for a new row.
			getActivity().startActivityForResult(addIntent, 8);
			break;
		case R.id.imageViewKnife:
			if (photoPathKnife.equals("")) {
				// Started from the fragment itself, so the result comes back here with code 1. The
				// camera writes to App.PHOTO_WP. A read-only record takes no photo.
				if (!readOnly) {
					startActivityForResult(MyCamera.getIntent(App.PHOTO_WP), 1);
				}
			} else {
				Intent photoIntent = new Intent(getActivity(),
						PhotoActivity.class);
				photoIntent.putExtra("photoTitle", "刀具照片");
				photoIntent.putExtra("photoPath", photoPathKnife);

				startActivity(photoIntent);
			}
			break;
		case R.id.imageButtonKnifeDel:
			MyMsgBox.confirm(getActivity(), "确定要删除刀具照片吗？", "取消", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// For a loaded record the path is only forgotten; the stored file
								// stays on disk.
								if (isAddNew
										&& MyFile.isExistFile(photoPathKnife)) {
									MyFile.deleteFile(photoPathKnife);
								}
								photoPathKnife = "";
								imageViewKnife.setImageResource(R.drawable.ic_add_photo);
								imageButtonKnifeDel.setVisibility(View.GONE);
							}
						}
					});
			break;
		case R.id.knifeInfo:
			// The row root sits two levels above the clicked icon. It is the map key, so the
			// lookup returns that row's KnifeInfo.
			infoView = (View) v.getParent().getParent();

			KnifeInfo knifeInfo = knifeList.get(infoView);
			Intent lookIntent = new Intent(getActivity(),
					KnifeActivityAdd.class);
			lookIntent.putExtra("knifeInfo", MyJson.toJson(knifeInfo));

			// Sends the current lock state along with the record.
			lookIntent.putExtra("readOnly", readOnly);
			getActivity().startActivityForResult(lookIntent, 9);
			break;
		case R.id.remove_knife:
			View removeView = (View) v.getParent().getParent();
			knifeLayout.removeView(removeView);
			knifeList.remove(removeView);
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private View addKnifeItem(String name, String num) {
		// Inflated without a parent and attached below; callers store the returned root as the key
		// in knifeList.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.knife_item, null);
		view.findViewById(R.id.remove_knife).setOnClickListener(this);
		view.findViewById(R.id.knifeInfo).setOnClickListener(this);
		TextView knifeType = (TextView) view.findViewById(R.id.knife_type);
		knifeType.setText(name);
		TextView knifeNum = (TextView) view.findViewById(R.id.knife_num);
		knifeNum.setText(num);
		knifeLayout.addView(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped before any case runs, so a cancelled camera leaves
		// photoPathKnife unchanged.
		if (resultCode == Activity.RESULT_OK) {
			KnifeInfo knifeInfo;
			switch (requestCode) {
			case 1:// 刀具照片
				photoPathKnife = App.PHOTO_WP;
				// Compresses the photo in place, because the source and target paths are the same.
				TempUtil.compressPhotoToD1(photoPathKnife, photoPathKnife, App.PHOTO_QUALITY);
				showPhoto(imageViewKnife, imageButtonKnifeDel, photoPathKnife);
				break;
			case 8:// 添加刀具返回
				knifeInfo = MyJson.fromJson(data.getExtras()
						.getString("knifeInfo"), KnifeInfo.class);
				knifeList.put(addKnifeItem(knifeInfo.djmc, knifeInfo.sl),
						knifeInfo);
				break;
			case 9:// 编辑刀具返回
				KnifeInfo knifeInfoEdit = MyJson.fromJson(data.getExtras()
						.getString("knifeInfo"), KnifeInfo.class);
				// Replaces the entry under the same key, so the row keeps its place in the layout.
				knifeList.put(infoView, knifeInfoEdit);
				TextView knifeType = (TextView) infoView
						.findViewById(R.id.knife_type);
				knifeType.setText(knifeInfoEdit.djmc);
				TextView knifeNum = (TextView) infoView
						.findViewById(R.id.knife_num);
				knifeNum.setText(knifeInfoEdit.sl);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean getCheckInput() {
		// Checks run in order, and only the first failure shows its toast. True means a time, at
		// least one knife and a photo are all present.
		boolean result = false;
		if (editTextSaleTime.getText().toString().trim().length() <= 0) {
			editTextSaleTime.requestFocus();
			MyToast.cs(getActivity(), "请选择售卖时间");
		} else if (knifeList.size() <= 0) {
			MyToast.cs(getActivity(), "请添加刀具");
		} else if (photoPathKnife.trim().length() <= 0) {
			MyToast.cs(getActivity(), "请拍摄刀具照片");
		} else {
			result = true;
		}
		return result;
	}

	public List<KnifeInfo> getInput() {
		// Follows HashMap iteration over the row views, not the on-screen order of the rows.
		List<KnifeInfo> knife = new ArrayList<KnifeInfo>();
		for (Map.Entry<View, KnifeInfo> entry : knifeList.entrySet()) {
			knife.add(entry.getValue());
		}
		return knife;
	}
	public Map<String, String> getMapInput() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("saleTime", editTextSaleTime.getText().toString());
		map.put("photoKnife", photoPathKnife);
		return map;
	}

	/**
	 * smsj must have at least 12 characters, or substring throws. removeViews keeps child 0 of
	 * knifeLayout and drops the rest, and their entries go too. The record always ends read-only.
	 */
	public void loadDetails(SaleInfo saleInfo) {
		isAddNew = false;
		editTextSaleTime.setText(MyDateTime.toLong(saleInfo.smsj.substring(0,
				12)));

		// 加载刀具列表
		knifeLayout
				.removeViews(1, knifeLayout.getChildCount() - 1);
		knifeList.clear();
		for (int i = 0; i < saleInfo.list.size(); i++) {
			KnifeInfo knifeInfo = saleInfo.list.get(i);
			View view = addKnifeItem(knifeInfo.djmc, knifeInfo.sl);
			knifeList.put(view, knifeInfo);
		}

		// 刀具照片
		if (saleInfo.wpphoto.trim().length() > 0) {
			// The stored name is joined to App.PATH_PHOTO. If that file is absent the path is
			// still kept, so getCheckInput passes while the image view keeps what it showed
			// before.
			photoPathKnife = App.PATH_PHOTO + saleInfo.wpphoto;
			if (MyFile.isExistFile(photoPathKnife)) {
				imageViewKnife.setImageBitmap(BitmapFactory
						.decodeFile(photoPathKnife));
			}
		} else {
			photoPathKnife = "";
			imageViewKnife.setImageResource(R.drawable.ic_add_photo);
			imageButtonKnifeDel.setVisibility(View.GONE);
		}

		setReadOnly(true);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		if (readOnly) {
			knifeAdd.setVisibility(View.GONE);
			imageButtonKnifeDel.setVisibility(View.GONE);
		} else {
			knifeAdd.setVisibility(View.VISIBLE);
			// When editable, the delete button appears only if a photo path is set.
			if (photoPathKnife.trim().length() > 0) {
				imageButtonKnifeDel.setVisibility(View.VISIBLE);
			} else {
				imageButtonKnifeDel.setVisibility(View.GONE);
			}
		}
		// onClick also checks readOnly before opening the time picker.
		editTextSaleTime.setClickable(!readOnly);
		updateKnifeView(readOnly);
	}

	private void updateKnifeView(boolean readOnly) {
		for (Map.Entry<View, KnifeInfo> entry : knifeList.entrySet()) {
			ImageView remoView = (ImageView) entry.getKey().findViewById(
					R.id.remove_knife);
			if (readOnly) {
				remoView.setVisibility(View.GONE);
			} else {
				remoView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * True when anything beyond the pre-filled time was entered: a photo or at least one knife.
	 */
	public boolean getCheckValueNull() {
		return photoPathKnife.trim().length() > 0 || knifeList.size() > 0;
	}

	private void showPhoto(ImageView imagetView, ImageButton imageButton,
			String photoPath) {
		MyView.setImageView(imagetView, photoPath, 200, 150);
		imageButton.setVisibility(View.VISIBLE);
	}
}
