package com.garmedor.coachmarks.Pojo;

import java.util.ArrayList;

/**
 * One page of coach marks: a title and the items shown under it.
 */
public class CoachData {

    private final String title;
    private final ArrayList<CoachItem> coachItems;

    public CoachData(String title, ArrayList<CoachItem> coachItems) {
        this.title = title;
        this.coachItems = coachItems;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<CoachItem> getCoachItems() {
        return coachItems;
    }
}
