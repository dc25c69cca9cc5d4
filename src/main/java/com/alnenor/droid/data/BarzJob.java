package com.alnenor.droid.data;

/** A background job that reports through a messenger. */
public interface BarzJob {

    void setMessenger(HandlerMessenger messenger);

    void execute();
}
