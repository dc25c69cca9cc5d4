package com.alnenor.droid.data;

public class DB {

    /** Where the shown data came from: the node dump, or a downloaded asset package. */
    public enum StateType { DUMP, DOWNLOAD }
}
