package com.alnenor.droid.data;

/** A nomination: nominee node nid in a campaign's contest (campaign category). */
public class BarzNomination implements BestOfData {
    public int nid, campaign, campaignCategory, nominee;
}
