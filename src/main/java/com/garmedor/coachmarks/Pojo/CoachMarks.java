package com.garmedor.coachmarks.Pojo;

import com.garmedor.coachmarks.CoachMarksMgr.ECoachActivity;

import java.util.ArrayList;

/**
 * The coach marks of one screen: its key and its pages. Two entries are equal when their keys are,
 * so the list of all coach marks can be searched by key.
 */
public class CoachMarks {

    private final ECoachActivity activityKey;
    private ArrayList<CoachData> coachDatas;

    public CoachMarks(ECoachActivity activityKey, ArrayList<CoachData> coachDatas) {
        this.activityKey = activityKey;
        this.coachDatas = coachDatas;
    }

    public ECoachActivity getActivityKey() {
        return activityKey;
    }

    public ArrayList<CoachData> getCoachDatas() {
        return coachDatas;
    }

    public void setCoachDatas(ArrayList<CoachData> coachDatas) {
        this.coachDatas = coachDatas;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoachMarks && ((CoachMarks) o).activityKey == activityKey;
    }

    @Override
    public int hashCode() {
        return activityKey == null ? 0 : activityKey.hashCode();
    }
}
