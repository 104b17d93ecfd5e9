/*
 * Holds one recorded touch: its point, a press or release flag, and two timestamps that are both
 * set to now on construction, so getDuration is near zero until otherStartTime is replaced.
 */
package com.leo.jg270.Controler.jgremoter;

import android.graphics.PointF;

import com.leo.jg270.Controler.common.DateHelper;

import java.util.Calendar;

/**
 * 触点事件信息
 */
public class Action {
    public PointF pos;// 目标点
    public boolean isDownEvent;// true:down || false:up
    public Calendar startTime;//操作开始时间
    public Calendar otherStartTime;//操作结束时间或下一次点击的时间

    /**
     * 构造函数
     * @param pos 目标点
     * @param isDownEvent true:down || false:up
     */
    public Action(PointF pos,boolean isDownEvent){
        this.pos = pos;
        this.isDownEvent = isDownEvent;
        startTime = Calendar.getInstance();
        otherStartTime = Calendar.getInstance();
    }

    /**
     * 获得按下时间
     */
    public long getDuration(){
        return DateHelper.getDurationMillis(startTime, otherStartTime);
    }

    /**
     * 获得保存数据
     */
    public String toSaveString(){
        // Writes five comma-separated fields, the layout ActionRecord.parseStringData reads back
        // five at a time, e.g. "12.5,40.0,true,<start>,<other>".
        return pos.x + "," + pos.y + "," + isDownEvent
                + "," + DateHelper.toDateTimeString(startTime)
                + "," + DateHelper.toDateTimeString(otherStartTime);
    }
}
