/*
 * Runs on its own thread to load one purchase record and its knife list by id through SaleDao and
 * KnifeDao, and posts the filled SaleInfo as the success event's data. Event 5 follows the outcome
 * event on every path because the catch takes any Exception.
 */
package com.galnelia.knife.sale;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;

import java.util.List;

/***
* 线程处理类:根据ID加载刀具购买信息
*/
public class SaleThreadDetails extends Thread {
	private int eventId=EventCode.SALE_DETAILS;//事件ID
	private String id;//记录ID
	
	public SaleThreadDetails(String saleId){
		super();
		this.id=saleId;
	}
	
	public void run(){
		super.run();
		
		//发送线程开始事件
		postEvent(1,null);
		
		//根据ID查询刀具购买信息
		queryDataById();
	}
	
	/***
	 * 处理函数：根据购买记录id查询刀具购买信息
	 */
	private void queryDataById(){
		SaleDao dao=new SaleDao();
		KnifeDao daoKnife=new KnifeDao();
		
		try {
			SaleInfo saleInfo=dao.getSaleInfoById(id);
			List<KnifeInfo> knifeList=daoKnife.getKnifeListBySaleId(id);
			// A record with no knives counts as a failure, the same as a missing record; a null
			// knife list throws and ends in the catch.
			if(saleInfo!=null&&knifeList.size()>0){
				//将刀具信息对象集合添加到刀具购买信息中
				saleInfo.list=knifeList;
				//发送查询成功事件
				postEvent(3,saleInfo);
			}else{
				//发送查询失败事件
				postEvent(4,"加载刀具购买信息失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			//发送查询失败事件
			postEvent(4,"加载刀具购买信息失败");
		}
		//发送线程结束事件
		postEvent(5,null);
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
