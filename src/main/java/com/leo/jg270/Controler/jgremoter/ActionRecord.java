/*
 * Groups a named series of Actions with a start and end time, and turns it into one
 * comma-separated line and back. generalStringData writes the name, both times, then each action's
 * five fields. parseStringData splits such a line and rebuilds the actions in order.
 */
package com.leo.jg270.Controler.jgremoter;

import android.graphics.PointF;

import com.leo.jg270.Controler.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 操作记录
 */
public class ActionRecord{
    private List<Action> actions = new ArrayList<Action>();//操作集合
    private String keyName = "";
    private Calendar startTime = null;//开始操作的时间
    private Calendar entTime = null;//结束操作的时间

    public ActionRecord(){}

    public  ActionRecord(String keyName,Calendar startTime, Calendar entTime, List<Action> actions){
        this.keyName = keyName;
        this.startTime = startTime;
        this.entTime = entTime;
        // Keeps the given list itself, so later changes to that list show up in this record.
        this.actions = actions;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    /**
     * 设置开始时间
     */
    public void setStartTime(Calendar startTime) {
        this.startTime =startTime;
    }

    public ActionRecord(Calendar startTime){
        this.startTime = startTime;
    }

    public Calendar getEntTime() {
        return entTime;
    }

    /**
     * 设置结束时间
     */
    public void setEntTime(Calendar entTime){
        this.entTime = entTime;
    }


    public List<Action> getActions() {
        return actions;
    }

    public String getKeyName(){
        return keyName;
    }

    public void setKeyName(String keyName){
        this.keyName = keyName;
    }

    public String toDes(){
        // Builds a short label of name, start time and the whole seconds between start and end
        // time.
        return String.format("%s(s:%s d:%ds)",keyName,DateHelper.toMonthAndDateHourString(startTime),
                DateHelper.getDurationSeconds(startTime,entTime));
    }

    public String generalStringData(){
        StringBuffer sb = new StringBuffer();
        // A comma inside keyName or a date string would shift every later field when the line is
        // parsed.
        sb.append(keyName + ",");
        sb.append(DateHelper.toDateTimeString(startTime) + ",");
        sb.append(DateHelper.toDateTimeString(entTime) + ",");
        for(Action action:actions){
            sb.append(action.toSaveString() + ",");
        }
        return sb.toString();
    }

    public ActionRecord parseStringData(String strData){
        String[] data = strData.split(",");
        keyName = data[0];
        startTime = DateHelper.toCalendar(data[1]);
        entTime = DateHelper.toCalendar(data[2]);
        // Appends to the current list rather than replacing it; a tail of fewer than five fields
        // throws ArrayIndexOutOfBoundsException.
        for(int i=3;i<data.length;i+=5){
            Action action = new Action(new PointF(Float.valueOf(data[i]),
                    Float.valueOf(data[i+1])) , Boolean.valueOf(data[i + 2]));
            action.startTime = DateHelper.toCalendar(data[i + 3]);
            action.otherStartTime = DateHelper.toCalendar(data[i + 4]);
            actions.add(action);
        }
        return this;
    }
}
