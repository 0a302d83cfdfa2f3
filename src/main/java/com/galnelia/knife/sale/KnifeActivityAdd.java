/*
 * Form for one knife entry that edits a new or passed-in KnifeInfo, or only shows it in read-only
 * mode. The caller supplies the entry as JSON under knifeInfo, plus a readOnly flag. The type is
 * chosen through DicPickerActivity and comes back in onActivityResult, with the name as the view's
 * text and the id as its tag. Saving copies the fields into knifeInfo and returns it as JSON with
 * RESULT_OK, and this activity never writes to the database.
 */
package com.galnelia.knife.sale;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelia.event.MyEventBus;
import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.knife.dic.DicPickerActivity;
import com.galnelia.upgrade.fast.utils.MyJson;
import com.galnelia.utils.MyToast;
import com.galnelia.utils.MyView;

public class KnifeActivityAdd extends BaseActivity implements View.OnClickListener {

    /**
     * Null until initData receives an entry or the type picker returns; addKnifeInfo writes into
     * this object, so one of those must have happened first.
     */
    private KnifeInfo knifeInfo;

    private EditText editTextKnifeMemo;// 描述
    private TextView textViewKnifeType;// 刀具类型
    private EditText textViewKnifeNum;// 数量

    private ProgressDialog progressDlg = null; // 进度框
    /**
     * Read in initData, onCreateOptionsMenu and onClick: it disables the number and memo fields,
     * hides Save and blocks the type picker.
     */
    private boolean readOnly = false; // 只读模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knife);
        initView();
        // initView must run first because initData fills the views it looks up; initData also sets
        // readOnly before the options menu reads it.
        initData();
    }

    private void initData() {
        // 1.从上个页面传递过来的Bundle数据中直接获取knifeInfo对象
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String knifeInfoData = bundle.getString("knifeInfo");
            // An absent or empty string leaves knifeInfo null and the fields blank, which is the
            // add-new case.
            if (knifeInfoData != null && !"".equals(knifeInfoData)) {
                knifeInfo = MyJson.fromJson(knifeInfoData, KnifeInfo.class);
                textViewKnifeType.setText(knifeInfo.djmc);
                textViewKnifeType.setTag(knifeInfo.djlx);
                textViewKnifeNum.setText(knifeInfo.sl);
                editTextKnifeMemo.setText(knifeInfo.ms);
            }

            // 2.处理readOnly属性
            readOnly = bundle.getBoolean("readOnly", false);
            // The type field is not disabled here; onClick checks readOnly instead.
            MyView.setViewEnabled(textViewKnifeNum, !readOnly);
            MyView.setViewEnabled(editTextKnifeMemo, !readOnly);
            if (readOnly) {
                actionBar.setTitle("刀具详情");
                editTextKnifeMemo.setHint("");
            } else {
                actionBar.setTitle("新增刀具信息");
                editTextKnifeMemo.setHint(R.string.hint_optional);
            }
        }
    }

    private void initView() {
        // 设置按钮
        textViewKnifeType = (TextView) findViewById(R.id.textViewKnifeType);
        textViewKnifeNum = (EditText) findViewById(R.id.textViewKnifeNum);
        editTextKnifeMemo = (EditText) findViewById(R.id.editTextKnifeMemo);

        // 点击事件
        textViewKnifeType.setOnClickListener(this);

        // 设置标题
        actionBar.setTitle("新增刀具信息");
        // 显示左上角的返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressDlg = MyView.getProgressDlg(this);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载视图层次结构到ActionBar
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // 处理readOnly属性
        if (readOnly) {
            // Hiding Save is what stops edits from being returned in read-only mode.
            menu.findItem(R.id.menu_save).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://左上角的返回按钮
            // Back arrow and Cancel both reach finish() without setResult, so the caller gets
            // RESULT_CANCELED and no data.
            case R.id.menu_cancel:
                finish();
                break;
            case R.id.menu_save:
                if (checkInput()) {
                    addKnifeInfo();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only presence is checked: the number is trimmed text and is not parsed, so any non-empty
     * value such as "abc" passes.
     */
    private boolean checkInput() {
        boolean result = false;
        if (textViewKnifeType.getText().toString().trim().length() <= 0) {
            MyToast.cs(this, "请选择刀具类型");
        } else if (textViewKnifeNum.getText().toString().trim().length() <= 0) {
            MyToast.cs(this, "请输入物品数量");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 传递knifeInfo实体
     */
    private void addKnifeInfo() {
        // Relies on knifeInfo and the type tag having been set by initData or onActivityResult,
        // and the non-empty type checked by checkInput is the only guard here.
        Intent knifeData = new Intent();
        knifeInfo.sl = textViewKnifeNum.getText().toString().trim();
        knifeInfo.ms = editTextKnifeMemo.getText().toString().trim();
        knifeInfo.djmc = textViewKnifeType.getText().toString().trim();
        knifeInfo.djlx = textViewKnifeType.getTag().toString().trim();
        // The whole object goes back, so fields this form does not show, such as the ids and
        // times, keep the values the caller passed in.
        knifeData.putExtra("knifeInfo", MyJson.toJson(knifeInfo));
        setResult(RESULT_OK, knifeData);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 is the type picker started in onClick. A fresh KnifeInfo is made
                // when none was passed in, so addKnifeInfo has an object to fill, and its other
                // fields keep their empty defaults.
                case 0: //刀具类型
                    if (knifeInfo == null) {
                        knifeInfo = new KnifeInfo();
                    }
                    // The picker returns the display name as dicItem and its id as id; the id
                    // rides on the view's tag until save.
                    textViewKnifeType.setText(data.getExtras().getString("dicItem"));
                    textViewKnifeType.setTag(data.getExtras().getString("id"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewKnifeType:
                if (!readOnly) {
                    Intent intent = new Intent(this, DicPickerActivity.class);
                    // dicName selects which dictionary the picker lists, and the value is passed
                    // through as is.
                    intent.putExtra("dicName", "338");
                    intent.putExtra("dicTitle", "请选择刀具类型");
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }
}
