/*
 * Tracks a set of ChildLoadTask instances and turns their per-task events into one combined
 * LoadCallback. The first task start triggers onStart, and the first task cancel triggers
 * onLoading. onFinish fires once the number of finished tasks equals the array length. startTasks
 * resets the shared counter and flags and attaches an adapter callback to each task. The adapters
 * call the outer callback directly, so setCallback has to be called before any task reports an
 * event.
 */
package com.evrodor.module.base.model.child;

/**
 * 多个后台加载任务加载管理器。
 */
public class MultiTaskLoader {
    /**
     * 内部加载任务集合。
     */
    private ChildLoadTask<?>[] tasks;
    /**
     * 外部回调接口。
     */
    private LoadCallback callback;

    /**
     * 标记是否已经调用过start方法。
     */
    private boolean startNotified;

    /**
     * 标记是否已经调用过loading方法。
     */
    private boolean loadingNotified;

    /**
     * 已经完成的任务的数量。
     */
    private int finishedCount;

    /**
     * 外部的回调。
     */
    public static interface LoadCallback {
        /**
         * 只会执行一次，第一个有效任务开始执行的时候调用。
         */
        public default void onStart() {
        }

        /**
         * 只会执行一次，第一个取消的任务执行的时候调用。
         */
        public default void onLoading() {
        }

        /**
         * 只会执行一次，任务加载并处理完毕。
         */
        public void onFinish();
    }


    /**
     * 委托回调的包装类。
     */
    public static class DelegatingCallback implements LoadCallback {

        /**
         * Wrapped target; it may be null, in which case every method does nothing.
         */
        private LoadCallback callback;

        public DelegatingCallback(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onLoading() {
            if (callback != null) {
                callback.onLoading();
            }
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onFinish();
            }
        }


    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Only attaches listeners; running the tasks is left to the caller. With a null array nothing
     * is attached. With an empty array no finish event ever arrives, so onFinish is not reached.
     */
    public void startTasks(ChildLoadTask<?>... tasks) {
        this.tasks = tasks;
        finishedCount = 0;
        startNotified = false;
        loadingNotified = false;
        if (tasks != null) {
            for (ChildLoadTask task : tasks) {
                task.addCallback(new com.evrodor.module.base.model.child.LoadCallback<Object>() {

                    @Override
                    public void onStart() {
                        if (!startNotified) {
                            startNotified = true;
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (!loadingNotified) {
                            loadingNotified = true;
                            callback.onLoading();
                        }

                    }

                    @Override
                    public void onFinish(Object result) {
                        // Each finish adds one; with three tasks, onFinish fires when the third
                        // task reports.
                        finishedCount++;
                        checkFinished();
                    }
                });
            }
        }
    }

    /**
     * 检测是否全部完成。
     */
    private void checkFinished() {
        // Uses equality, not >=, so the combined finish fires when the count reaches exactly
        // tasks.length.
        if (callback != null && tasks != null && finishedCount == tasks.length) {
            callback.onFinish();
        }
    }

}
