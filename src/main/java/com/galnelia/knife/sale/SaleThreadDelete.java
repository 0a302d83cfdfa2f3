/*
 * Runs on its own thread to remove one purchase record by id and then the knife rows tied to it,
 * inside one DBHelper transaction on knife.db3, and deletes the record's numbered photo files once
 * that succeeds. Events go out as 1 at start, 3 or 4 for the outcome, and 5 from the finally
 * block.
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

import java.sql.SQLException;

/***
* 线程操作类：删除刀具购买信息
*/
public class SaleThreadDelete extends Thread{
	private int eventId=EventCode.SALE_DELETE;//事件ID
	private String id;//刀具购买信息ID
	/**
	 * Only controls the AppLog lines; the events are posted whether or not it is set.
	 */
	private boolean isShow;//是否显示处理信息
	private String name;//购买人
	
	public SaleThreadDelete(String selectedId,String name,boolean isShow){
		super();
		this.id=selectedId;
		this.isShow=isShow;
		this.name=name;
	}
	
	public void run(){
		super.run();
		
		//发送线程开始事件
		postEvent(1,null);
		
		//删除数据
		deleteData();
	}
	
	/***
	 * 处理函数：删除数据
	 */
	private void deleteData(){
		DBHelper db=null;
		
		try {
			db=new DBHelper("knife.db3");
			
			// Obtained before the transaction and declared final so the anonymous callback can use
			// it.
			final Dao<SaleInfo,String> dao=db.getDao(SaleInfo.class);
			
			db.setOnInTransaction(new DBHelper.OnInTransaction(){

				public void onTransaction(DBHelper db) throws SQLException {
					//删除一条购买信息
					if(dao.deleteById(id)>0){
						KnifeDao daoKnife=new KnifeDao();
						daoKnife.deleteByOperationId(id, db);
					}
				}
				
			});
			
			if(db.transaction()){
				//删除照片
				deletePhoto();
				
				//输出日志
				if(isShow){
					AppLog.info("【"+name+"】刀具购买信息删除成功！");
				}
				//发送操作成功事件
				postEvent(3,null);
			}else{
				//输出日志
				if(isShow){
					AppLog.error("【"+name+"】刀具购买信息删除失败！");
				}
				//发送操作失败事件
				postEvent(4,"退库记录删除失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			postEvent(4,"删除刀具购买信息失败！");
			
			//输出日志
			if(isShow){
				AppLog.error("【"+name+"】刀具购买信息删除失败！"+e.getMessage());
			}
		}finally{
			if(db!=null){
				db.close();
			}
			
			//发送线程结束事件
			postEvent(5,null);
		}
	}
	
	/***
	 * 处理函数：删除照片
	 */
	private void deletePhoto(){
		// These names follow the bh plus _1, _2 or _3.jpg pattern used when photos are archived,
		// so id must be the record's bh for the files to be found.
		String photo=App.PATH_PHOTO+id+"_1.jpg";
		if(MyFile.isExistFile(photo)){
			MyFile.deleteFile(photo);
		}
		
		photo=App.PATH_PHOTO+id+"_2.jpg";
		if(MyFile.isExistFile(photo)){
			MyFile.deleteFile(photo);
		}
		
		photo=App.PATH_PHOTO+id+"_3.jpg";
		if(MyFile.isExistFile(photo)){
			MyFile.deleteFile(photo);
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
