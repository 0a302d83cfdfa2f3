/*
 * Edits the log search criteria for LogActivityList. It opens with the start time and level passed
 * in the intent, lets the user pick a date or clear it and tick the info and error boxes, and on
 * confirm returns both values as extras with RESULT_OK. Cancel or up returns RESULT_CANCELED with
 * no data.
 */
package com.galnelia.knife.log;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.galnelia.knife.BaseActivity;
import com.galnelia.knife.R;
import com.galnelia.utils.MyDateTime;

import java.util.Calendar;

/**
 * 自定义搜索日志，搜索条件：时间，日志类型
 */
public class LogActivitySearch extends BaseActivity implements View.OnClickListener
{
    private EditText editTextStartTime = null;
    private CheckBox checkBoxInfoLog = null;
    private CheckBox checkBoxErrorLog = null;
    private ImageView imageViewClean = null;

    /**
     * Hold the criteria received in the intent; they are used only to prefill the views in
     * initView.
     */
    private String logTime = "";
    private int logLevel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.confirm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            case R.id.menu_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.menu_ok:
                Intent data = new Intent();
                // The field text goes through MyDateTime.toShort before being returned; when the
                // screen loads, the incoming value goes through MyDateTime.toLong for display.
                data.putExtra("time", MyDateTime.toShort(editTextStartTime.getText().toString()));
                // Both boxes ticked give ALL and one box gives that level. With neither ticked no
                // level extra is added, so the receiver's getInt reads the Bundle default of 0.
                if (checkBoxInfoLog.isChecked() && checkBoxErrorLog.isChecked())
                {
                    data.putExtra("level", LogLevel.ALL);
                }
                else
                {
                    if (checkBoxInfoLog.isChecked())
                    {
                        data.putExtra("level", LogLevel.INFO);
                    }
                    else if (checkBoxErrorLog.isChecked())
                    {
                        data.putExtra("level", LogLevel.ERROR);
                    }
                }
                setResult(RESULT_OK, data);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.editTextStartTime:
                // The picker always opens at today's date, not at the date already in the field.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // DatePicker months are zero-based, so month index 2 becomes 03; the
                        // result is a zero-padded year-month-day string.
                        editTextStartTime.setText(String.format("%04d-%02d-%02d", year,
                                monthOfYear + 1, dayOfMonth));
                    }
                }, year, month, day).show();
                break;
            case R.id.imageViewClean:
                // Clearing leaves an empty string, which is still passed through toShort on
                // confirm.
                editTextStartTime.setText("");
                break;
        }
    }

    private void initView()
    {
        setContentView(R.layout.activity_log_search);

        editTextStartTime = (EditText) findViewById(R.id.editTextStartTime);
        checkBoxInfoLog = (CheckBox) findViewById(R.id.checkBoxInfoLog);
        checkBoxErrorLog = (CheckBox) findViewById(R.id.checkBoxErrorLog);
        imageViewClean = (ImageView) findViewById(R.id.imageViewClean);

        editTextStartTime.setOnClickListener(this);
        imageViewClean.setOnClickListener(this);

        actionBar.setTitle("搜索日志");
        actionBar.setDisplayHomeAsUpEnabled(true);

        logTime = getIntent().getStringExtra("time");
        logLevel = getIntent().getIntExtra("level", 0);

        editTextStartTime.setText(MyDateTime.toLong(logTime));
        // Each known level sets both boxes; any other value leaves the boxes as the layout defines
        // them.
        if (logLevel == LogLevel.ALL)
        {
            checkBoxInfoLog.setChecked(true);
            checkBoxErrorLog.setChecked(true);
        }
        else if (logLevel == LogLevel.ERROR)
        {
            checkBoxInfoLog.setChecked(false);
            checkBoxErrorLog.setChecked(true);
        }
        else if (logLevel == LogLevel.INFO)
        {
            checkBoxInfoLog.setChecked(true);
            checkBoxErrorLog.setChecked(false);
        }
    }
}
