/* Stand-in for an XG push local message: what a local notification shows and when it is due. */
package com.tencent.android.tpush;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XGLocalMessage {
    private int type = 1;
    private String title = "";
    private String content = "";
    private String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    private String hour = "00";
    private String min = "00";
    private int actionType = 1;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Due date as yyyyMMdd; today unless set.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    /**
     * 1 opens the app's launch activity.
     */
    public void setAction_type(int actionType) {
        this.actionType = actionType;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public String getMin() {
        return min;
    }

    public int getAction_type() {
        return actionType;
    }
}
