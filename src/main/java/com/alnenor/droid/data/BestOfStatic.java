package com.alnenor.droid.data;

public class BestOfStatic {

    /** What the campaigns screen opens with. */
    public enum BestOfCommand { SHOW_CAMPAIGNS, SHOW_CATEGORY }
}
