// Stand-in for the belvek AsyncJob: work() off the main thread on data, onResult() on it (null if work() threw).
package io.belvek.android.os;

public abstract class AsyncJob<D, R> extends AsyncNoArgument<R> {
    protected D data;

    public void execute(D data) {
        this.data = data;
        execute();
    }
}
