/*
 * Runs on its own thread to fetch one page of purchase records from SaleDao and turn each into a
 * map of display strings for a list view, posted as the success event's data. Event 5 is posted
 * after the outcome event on every path.
 */
package com.galnelia.knife.sale;

import com.galnelia.event.EventArgs;
import com.galnelia.event.EventCode;
import com.galnelia.event.MyEventBus;
import com.galnelia.utils.MyDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
* 线程处理类：查询购买信息
*/
public class SaleThreadQuery extends Thread {
	private int eventId=EventCode.SALE_QUERY;//事件ID
	private int page;//页码
	
	public SaleThreadQuery(int page){
		super();
		this.page=page;
	}
	public void run(){
		super.run();
		
		//发送线程开始事件
		postEvent(1,null);
		
		//查询数据
		queryData();
	}

	/***
	 * 处理函数：查询数据
	 */
	private void queryData(){
		SaleDao dao=new SaleDao();
		try {
			List<SaleInfo> list=dao.getList(page);
			List<Map<String,Object>> data;
			// A null list is a failure, while an empty list is a success carrying an empty data
			// list.
			if(list!=null){
				data=new ArrayList<Map<String,Object>>();
				for(SaleInfo s:list){			
					Map<String,Object> map=new HashMap<String,Object>();
					// Each map holds labelled text under tel, cardId, saler and saleTime, plus the
					// unlabelled bh under id.
					map.put("tel", "联系电话："+s.lxdh);
					map.put("cardId", "身份证号："+s.sfzh);
					map.put("saler", "购  买  人："+s.xm);
					map.put("saleTime","购买时间："+MyDateTime.toLong(s.smsj));
					map.put("id", s.bh);
					
					data.add(map);
				}
				//发送查询成功事件
				postEvent(3,data);
			}else{
				//发送查询失败事件
				postEvent(4,"获取刀具购买信息列表失败，请重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			//发送查询失败事件
			postEvent(4,"获取刀具购买信息列表失败，请重试");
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
