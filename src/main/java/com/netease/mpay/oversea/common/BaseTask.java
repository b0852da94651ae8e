/*
 * Runs each task through prepare, checkParams and start, then does run() on a shared cached thread
 * pool and posts the TaskResult to the main looper. An ApiException becomes a failed result with
 * its own code. Any other RuntimeException is logged and becomes UNKNOWN_ERROR. TaskContext gives
 * run() the stores and, through InitChecker, the device record.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.base.request.DeviceInfo;
import com.netease.mpay.oversea.base.result.TaskResult;
import com.netease.mpay.oversea.common.log.Logger;
import com.netease.mpay.oversea.common.task.TaskParams;
import com.netease.mpay.oversea.init.InitChecker;
import com.netease.mpay.oversea.login.LoginException;
import com.netease.mpay.oversea.provider.ProviderHub;
import com.netease.mpay.oversea.provider.model.KeyValueRecord;
import com.netease.mpay.oversea.provider.model.LoginInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A server task: run() works on a background thread, and its result or error reaches the callback
 * on the main thread.
 */
public abstract class BaseTask<T> {
    /**
     * Shared by all tasks; a cached pool starts threads as needed and reuses idle ones, so tasks
     * do not queue behind each other.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    protected Activity activity;
    protected String gameId;
    private final String key;
    private final TaskCallback<T> callback;
    /**
     * Set by prepare; start falls back to a fresh TaskParams when a subclass skips prepare.
     */
    private TaskParams params;

    protected BaseTask(Activity activity, String gameId, String key, TaskCallback<T> callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Order matters: params exist before the checks, and the checks throw on the caller's thread
     * before any work is queued.
     */
    public void execute() {
        prepare();
        checkParams();
        start();
    }

    protected void prepare() {
        params = new TaskParams(key);
    }

    protected void checkParams() {
        if (activity == null) {
            throw new IllegalStateException("task without an activity");
        }
    }

    protected void start() {
        start(params != null ? params : new TaskParams(key), callback);
    }

    protected void start(final TaskParams params, final TaskCallback<T> callback) {
        // Made on the calling thread but bound to the main looper, so posts reach the main thread
        // whichever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    // BaseTask.this.run names the abstract work; a plain run would name this
                    // Runnable's own method.
                    result = new TaskResult(BaseTask.this.run(new TaskContext(params)));
                } catch (ApiException e) {
                    result = new TaskResult(e.code, e.getResult());
                } catch (RuntimeException e) {
                    // Logged, then reported with the exception's text as the message.
                    Logger.logError(e);
                    result = new TaskResult(ApiResult.UNKNOWN_ERROR, new ApiResult(e.toString()));
                }
                // A final copy lets the inner Runnable capture the result.
                final TaskResult finished = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskFinished(finished, callback);
                    }
                });
            }
        });
    }

    /** The work, on a background thread. */
    protected abstract Object run(TaskContext context) throws ApiException;

    /** On the main thread. */
    @SuppressWarnings("unchecked")
    protected void onTaskFinished(TaskResult result, TaskCallback callback) {
        // With no callback, the result is dropped.
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            // error may be null when an ApiException carried no result.
            callback.handleError(result.code, result.error);
        }
    }

    /**
     * What run() works with: the stores, the device session (the server config is loaded and the
     * device registered on first use) and the current login.
     */
    public class TaskContext {
        public final TaskParams params;
        public final ProviderHub helper;
        /**
         * helper and providerHub are the same ProviderHub under two names.
         */
        public final ProviderHub providerHub;

        protected TaskContext(TaskParams params) {
            this.params = params;
            this.helper = new ProviderHub(activity, gameId);
            this.providerHub = helper;
        }

        public KeyValueRecord getSession() throws LoginException {
            try {
                return InitChecker.prepare(activity, gameId);
            } catch (LoginException e) {
                throw e;
            } catch (ApiException e) {
                throw new LoginException(e.getResult());
            }
        }

        public KeyValueRecord getRecord() throws LoginException {
            return getSession();
        }

        public DeviceInfo getDevice() throws LoginException {
            // The device id is the session record's name field.
            return new DeviceInfo(getSession().name);
        }

        /**
         * Reads the stored login directly, without the session setup that getSession does.
         */
        public LoginInfo getLoginInfo() {
            return helper.getLoginProvider().getLoginInfo();
        }
    }
}
