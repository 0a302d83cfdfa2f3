/*
 * Runs on its own thread to store one purchase record and its knife rows in a single DBHelper
 * transaction on knife.db3, then moves the captured photos to names built from the record's bh.
 * Listeners see event 1 at start, then 3 or 4 for the outcome, then 5, which the finally block
 * posts on every path.
 */
package com.galnelia.knife.sale;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.knife.App;
import com.galnelia.knife.util.AppLog;
import com.galnelia.knife.util.DBHelper;
import com.galnelia.utils.MyFile;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;

/***
* 线程处理类：添加刀具购买信息
*/
public class SaleThreadAdd extends Thread {
	private int eventId=EventCode.SALE_ADD;//事件ID
	private SaleInfo saleInfo;//刀具购买信息对象
	
	public SaleThreadAdd(SaleInfo saleInfo){
		super();
		this.saleInfo=saleInfo;
	}
	
	public void run(){
		super.run();
		
		//发送线程开始事件
		postEvent(1,null);
		
		//添加数据
		addData();
	}
	
	/***
	 * 处理函数：添加数据
	 */
	private void addData(){
		DBHelper db=null;
		
		try {
			db=new DBHelper("knife.db3");
			
			db.setOnInTransaction(new DBHelper.OnInTransaction(){

				public void onTransaction(DBHelper db) throws SQLException {
					Dao<SaleInfo,?> daoSale=db.getDao(SaleInfo.class);
					
					//插入一条购买记录
					if(daoSale.create(saleInfo)>0){
						//插入刀具信息
						Dao<KnifeInfo,String> daoKnife=db.getDao(KnifeInfo.class);
						for(KnifeInfo k:saleInfo.list){
							daoKnife.create(k);
						}
					}
				}
				
			});
			
			// toPhoto runs only on this branch, so when the transaction fails the captured files
			// stay at their capture paths.
			if(db.transaction()){
				//照片文件归档
				toPhoto();
				
				//输出日志
				AppLog.info("购买人【"+saleInfo.xm+"】的购买信息入库成功！");
				//发送操作成功事件
				postEvent(3,null);
			}else{
				AppLog.error("购买人【"+saleInfo.xm+"】的购买信息入库失败！");
				//发送操作失败事件
				postEvent(4,"添加购买记录失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			//输出日志
			AppLog.error("购买人【"+saleInfo.xm+"】的购买信息入库失败！"+e.getMessage());
			//发送操作失败事件
			postEvent(4,"添加购买人【"+saleInfo.xm+"】的购买记录失败");
		} finally{
			if(db!=null){
				db.close();
			}
			
			//发送线程结束事件
			postEvent(5,null);
		}
	}
	
	/***
	 * 处理函数：文件归档
	 */
	private void toPhoto(){
		// Each move is checked on its own, so a missing capture file leaves that numbered slot
		// untouched; an IOException on one move skips the later moves but is only printed, and the
		// success event is still posted.
		try {
			//照片归档
			if(MyFile.isExistFile(App.PHOTO_XC)){
				MyFile.moveFile(App.PHOTO_XC, App.PATH_PHOTO+saleInfo.bh+"_1.jpg");
			}
			if(MyFile.isExistFile(App.PHOTO_ZJ)){
				MyFile.moveFile(App.PHOTO_ZJ, App.PATH_PHOTO+saleInfo.bh+"_2.jpg");
			}
			if(MyFile.isExistFile(App.PHOTO_WP)){
				MyFile.moveFile(App.PHOTO_WP, App.PATH_PHOTO+saleInfo.bh+"_3.jpg");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 处理函数：发送事件
	 * @param index 事件发送位置，1：开始执行事件，3执行成功，4执行失败，5线程结束
	 * @param data 待发送的数据，没有时请传null
	 */
	private void postEvent(int index,Object data){
		if(data==null){
			MyEventBus.post(new EventArgs(this,eventId,index));
		}else{
			MyEventBus.post(new EventArgs(this,eventId,index,data));
		}
	}
}
