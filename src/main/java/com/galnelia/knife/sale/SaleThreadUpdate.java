/*
 * Runs on its own thread to save edits to one purchase record: within one DBHelper transaction on
 * knife.db3 it updates the sale row, deletes all knife rows under saleInfo.bh and inserts
 * saleInfo.list afresh. Once the transaction succeeds, toPhoto moves or clears the numbered
 * photos. Events go out as 1, then 3 or 4, then 5 from the finally block.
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
* 线程处理类：修改刀具购买信息
*/
public class SaleThreadUpdate extends Thread{
	private int eventId=EventCode.SALE_UPDATE;//事件ID
	private SaleInfo saleInfo;//刀具购买信息对象
	
	public SaleThreadUpdate(SaleInfo saleInfo){
		super();
		this.saleInfo=saleInfo;
	}
	
	public void run(){
		super.run();
		//发送线程开始事件
		postEvent(1,null);
		//修改数据
		updateData();
	}
	
	/***
	 * 处理函数：修改刀具购买信息
	 */
	private void updateData(){
		DBHelper db=null;
		try {
			db=new DBHelper("knife.db3");
			db.setOnInTransaction(new DBHelper.OnInTransaction(){

				public void onTransaction(DBHelper db) throws SQLException {
					Dao<SaleInfo,?> dao=db.getDao(SaleInfo.class);
					
					//更新购买信息表
					if(dao.update(saleInfo)>0){
						//删除原有刀具信息后重新插入
						KnifeDao daoKnife=new KnifeDao();
						// Clearing first means the list replaces the old set instead of adding to
						// it; an empty list leaves the record with no knives.
						daoKnife.deleteByOperationId(saleInfo.bh, db);
						
						Dao<KnifeInfo,String> dao2=db.getDao(KnifeInfo.class);
						for(KnifeInfo k:saleInfo.list){
							dao2.create(k);
						}
					}
				}
				
			});
			
			if(db.transaction()){
				//照片文件归档
				toPhoto();
				
				//输出日志
				AppLog.info("购买人【"+saleInfo.xm+"】的购买信息编辑成功！");
				//发送操作成功事件
				postEvent(3,null);
			}else{
				AppLog.error("购买人【"+saleInfo.xm+"】的购买信息编辑失败！");
				//发送操作失败事件
				postEvent(4,"添加购买记录失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			//输出日志
			AppLog.error("购买人【"+saleInfo.xm+"】的购买信息编辑失败！"+e.getMessage());
			//发送操作失败事件
			postEvent(4,"编辑购买人【"+saleInfo.xm+"】的购买记录失败");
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
		// saleInfo.zjphoto must not be null here, since equals is called on it and this handler
		// catches only IOException.
		try {
			//照片归档
			if(MyFile.isExistFile(App.PHOTO_XC)){
				MyFile.moveFile(App.PHOTO_XC, App.PATH_PHOTO+saleInfo.bh+"_1.jpg");
			}
			// An empty zjphoto means the second photo was cleared, so the archived _2 file is
			// deleted instead of replaced, whether or not a captured file exists.
			if(MyFile.isExistFile(App.PHOTO_ZJ)&&!saleInfo.zjphoto.equals("")){
				MyFile.moveFile(App.PHOTO_ZJ, App.PATH_PHOTO+saleInfo.bh+"_2.jpg");
			}
			if(saleInfo.zjphoto.equals("")){
				MyFile.deleteFile(App.PATH_PHOTO+saleInfo.bh+"_2.jpg");
			}
			// Photos _1 and _3 are replaced only when a new capture file exists; otherwise the
			// archived file stays.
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
