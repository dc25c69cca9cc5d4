package com.alnenor.droid.data;

/** Something that can be nominated in a contest. */
public interface Nomineeable {
    String getTitle();

    String getSubtitle();

    String getBody();

    String getImage();

    NomineeableType getNomineeableType();

    boolean isInternal();

    int getNid();

    void setNid(int nid);

    Object getTag();
}
