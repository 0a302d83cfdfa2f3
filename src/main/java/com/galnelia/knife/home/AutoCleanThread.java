/*
 * Runs automatic cleanup on its own thread and reports it as AUTO_CLEAN events: 1 at start, 2 with
 * a message before clearing the log, and 3 if anything was cleaned. The log is cleared only when
 * log cleaning is enabled and the count has reached the limit, e.g. 500 entries against a limit of
 * 500.
 */
package com.galnelia.knife.home;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.log.LogAutoClean;
import com.galnelia.knife.settings.SettingsClean;

public class AutoCleanThread extends Thread
{
	@Override
	public void run()
	{
		postEvent(1, null);
		
		LogAutoClean logClean = new LogAutoClean();
		
		int cleanFlag = 0;
		
		try
		{
			// 清理日志
			if (SettingsClean.isCleanLog())
			{
				long count = logClean.getCount();
				if (count >= SettingsClean.getMaxLogNum())
				{
					postEvent(2, "自动清理日志...");
					logClean.clean();
					cleanFlag++;
				}
			}
			
			if (cleanFlag > 0)
			{
				postEvent(3, null);
			}
		}
		finally
		{
			// Posted in finally, so listeners always get the end event even if cleaning throws.
			postEvent(5, null);
		}
	}
	
	private void postEvent(int what, Object data)
	{
		if (data == null)
		{
			MyEventBus.post(new EventArgs(this, EventCode.AUTO_CLEAN, what));
		}
		else
		{
			MyEventBus.post(new EventArgs(this, EventCode.AUTO_CLEAN, what, data));
		}
	}
}
