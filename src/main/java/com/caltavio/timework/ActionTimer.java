/*
 * Holds one timed action's data as nine strings: a description, nowTime, a comment, the time
 * stamps timeDEB, timeSUS, timeREP and timeEND, a duration text and a status tag. The constructor
 * stores all nine values as given, and each getter or setter reads or replaces one field. Nothing
 * here parses or checks a value, but RecyclerViewAdapterCool depends on the formats of timeSUS,
 * timeREP, timeEND, duree and tag when it binds a row.
 */
package com.caltavio.timework;

public class ActionTimer {
    private String actionDesc;
    private String nowTime;
    private String specialCom;
    private String timeDEB;
    /**
     * The adapter shows at most the first 16 characters of this value and of timeREP.
     */
    private String timeSUS;
    private String timeREP;
    /**
     * Read only for rows tagged "E", where the adapter cuts it to 16 characters, so a shorter
     * value makes that substring throw.
     */
    private String timeEND;
    /**
     * The adapter expects a day count, then "j", then the rest, and throws if there is no "j".
     */
    private String duree;
    /**
     * The adapter styles "R", "S" and "E" and compares with equals, so a null tag throws when the
     * row is bound.
     */
    private String tag;


    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public String getSpecialCom() {
        return specialCom;
    }

    public void setSpecialCom(String specialCom) {
        this.specialCom = specialCom;
    }


    public String getTimeDEB() {
        return timeDEB;
    }

    public void setTimeDEB(String timeDEB) {
        this.timeDEB = timeDEB;
    }

    public String getTimeSUS() {
        return timeSUS;
    }

    public void setTimeSUS(String timeSUS) {
        this.timeSUS = timeSUS;
    }

    public String getTimeREP() {
        return timeREP;
    }

    public void setTimeREP(String timeREP) {
        this.timeREP = timeREP;
    }

    public String getTimeEND() {
        return timeEND;
    }

    public void setTimeEND(String timeEND) {
        this.timeEND = timeEND;
    }

    public String getDuree() {
        return duree;
    }

    public void setDuree(String duree) {
        this.duree = duree;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Argument order matches field order, and no argument is checked for null.
     */
    public ActionTimer(String actionDesc, String nowTime, String specialCom, String timeDEB, String timeSUS, String timeREP, String timeEND, String duree, String tag) {
        this.actionDesc = actionDesc;
        this.nowTime = nowTime;
        this.specialCom = specialCom;
        this.timeDEB = timeDEB;
        this.timeSUS = timeSUS;
        this.timeREP = timeREP;
        this.timeEND = timeEND;
        this.duree = duree;
        this.tag = tag;

    }

    private void majEnregOnKey(String actionDesc,String nowTime,String specialCom,String timeDEB
            ,String timeSUS,String timeREP,String timeEND,String duree,String tag){
    }
}
