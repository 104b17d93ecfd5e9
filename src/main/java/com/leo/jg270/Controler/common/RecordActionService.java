/*
 * Keeps recorded action sequences in a static list and stores them in the "operatorRecord"
 * preferences under the keys "0", "1", ... as the strings from generalStringData, read back with
 * parseStringData. getInstance builds the single instance from the static context, which loads the
 * stored records. A recording is started with createRecord, fed by pushAction and ended by
 * closeRecord with a key name, which appends it to the list; saveAll writes the list. selectRecord
 * makes a stored record current again.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.leo.jg270.Controler.jgremoter.Action;
import com.leo.jg270.Controler.jgremoter.ActionRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordActionService {
	
	/**
	 * This must be set before the first getInstance call, because the constructor loads through
	 * it.
	 */
	public static Context context = null;
	private static List<ActionRecord> actionRecordT = new ArrayList<ActionRecord>();
	public static  ActionRecord curActionRecord = null;
	
	private static RecordActionService ra = null;
	public static RecordActionService getInstance(){
		if(ra == null){
			ra = new RecordActionService(context);
		}
		return ra;
	}
	
	private RecordActionService(Context c){
		context = c;
		loadAll();
	}
	
	
	/**
	 * Returns the list itself, so changes made by callers are written by saveAll.
	 */
	public static List<ActionRecord> getActionRecordT() {
		return actionRecordT;
	}
	public static void setActionRecordT(List<ActionRecord> actionRecordT) {
		RecordActionService.actionRecordT = actionRecordT;
	}
	
	/**
	 * 清除所有记录，会保存空的给SharedPrefence
	 */
	public void cleanAllRecord(){
		// Empties the in-memory list and the stored preferences.
		actionRecordT.clear();
		SharedPreferences sp = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// editor.clear removes every stored key, and commit writes synchronously.
		editor.clear();
		editor.commit();
		Toast.makeText(getContext(), "clean all record ok!", Toast.LENGTH_LONG).show();
	}
	private void loadAll(){
		try{
			SharedPreferences sp = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
			String stored = "";
			int index = 0;
			// Keys are read in order until a missing index returns the "EOF" default; any
			// throwable stops loading, and the records already added stay.
			while(!stored.equals("EOF")){
				stored = sp.getString( index + "" , "EOF");
				index ++ ;
				ActionRecord a = new ActionRecord().parseStringData(stored);
				actionRecordT.add(a);
			}
		}catch(Throwable e){

		}
	}
	/**
	 * 全部保存
	 */
	public void saveAll(){
		SharedPreferences sp = getContext().getSharedPreferences("operatorRecord", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Clearing first drops keys left by a longer list: saving 3 records over 5 would otherwise
		// leave "3" and "4" for loadAll to read.
		editor.clear();
		int index = 0;
		//保存所有record
		for(ActionRecord ar : actionRecordT){
			editor.putString(index + "", ar.generalStringData());
			index ++ ;
		}
		editor.commit();
		Toast.makeText(getContext(), "save record ok!" , Toast.LENGTH_LONG).show();
	}

	private Context getContext(){
		return context;
	}
	/**
	 * 创建一个rocord的开始
	 */
	public void createRecord(){
		// This must run before pushAction or closeRecord, which both use curActionRecord.
		curActionRecord = new ActionRecord(Calendar.getInstance());
	}
	
	/**
	 * record的结束
	 */
	public void closeRecord(String keyName){
		// The record is only added to memory; it is stored when saveAll is called.
		curActionRecord.setEntTime(Calendar.getInstance());
		curActionRecord.setKeyName(keyName);
		actionRecordT.add(curActionRecord);
	}
	
	/**
	 * 添加action到记录中
	 */
	public void pushAction(Action a){
		//处理此动作在动作链中的结束时间
		if(curActionRecord.getActions().size() > 0){
			// An action's end is set when the next one arrives, so a null action still sets the
			// last one's otherStartTime without adding anything.
			Action lastAction = curActionRecord.getActions().get(curActionRecord.getActions().size() - 1);
			lastAction.otherStartTime = Calendar.getInstance();
		}
		if(a == null){
			return;
		}
		curActionRecord.getActions().add(a);
	}
	
	/**
	 * 通过键名查找一个循环记忆
	 */
	public ActionRecord selectRecord(String keyName){
		// The first record with a matching key becomes current.
		for(ActionRecord r : actionRecordT){
			if(r.getKeyName().equals(keyName)){
				curActionRecord = r;
				return r;
			}
		}
		return null;
	}
	
	/**
	 * 通过下标查找一个循环记忆
	 */
	public ActionRecord selectRecord(int i){
		// An index outside the list throws IndexOutOfBoundsException and leaves curActionRecord
		// unchanged.
		curActionRecord = actionRecordT.get(i);
		return curActionRecord;
	}


}
