/*
 * Recounts the home-screen figures on a worker thread and posts them as STAT code 3 with a
 * HomeStatInfo, which HomeFragment.handleEventStat renders. Unsent sales for the logged-in user
 * come from knife.db3. Uploaded figures come from the values cached in Settings, and each total is
 * the sum of the two.
 */
package com.galnelia.knife.home;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.settings.SettingsLogin;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;

import java.sql.SQLException;

public class HomeStateThread extends Thread
{
	private HomeStatInfo	statInfo	= null;

	@Override
	public void run()
	{
		statInfo = new HomeStatInfo();

		stateUnUploadCount();

		postEventBus(3, statInfo);
	}

	private void stateUnUploadCount()
	{
		DBHelper dbHelper = null;

		try
		{
            dbHelper = new DBHelper("knife.db3");
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery("select count(*) from sale where add_user_id = ? and is_upload = '0'",
					new String[] { SettingsLogin.getUserId() });
			if (cursor != null)
			{
				// count(*) returns one row, so the loop assigns once.
				while (cursor.moveToNext())
				{
					statInfo.saleUnUpload = cursor.getInt(0);
				}
			}

			statInfo.saleUpload = Settings.getSaleUploadNum();
			statInfo.saleTotal = statInfo.saleUnUpload + statInfo.saleUpload;
			cursor.close();

            // No is_upload filter here, so every knife row for the user counts toward
            // knifeUnUpload.
            cursor = database.rawQuery("select count(*) from knife where add_user_id = ?",
                    new String[] { SettingsLogin.getUserId() });
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    statInfo.knifeUnUpload = cursor.getInt(0);
                }
            }

            statInfo.knifeUpload = Settings.getKnifeUploadNum();
            // For example, 4 local rows and 10 cached uploaded give a total of 14.
            statInfo.knifeTotal = statInfo.knifeUnUpload + statInfo.knifeUpload;

			cursor.close();
			database.close();
		}
		catch (SQLException | android.database.SQLException x)
		{
			x.printStackTrace();
			AppLog.error("首页统计查询未上传条数失败；" + x.getMessage());
		}
		finally
		{
			if (dbHelper != null)
				dbHelper.close();
		}
	}

	private void postEventBus(int what, Object data)
	{
		if (data == null)
		{
			MyEventBus.post(new EventArgs(this, EventCode.STAT, what));
		}
		else
		{
			MyEventBus.post(new EventArgs(this, EventCode.STAT, what, data));
		}
	}
}
