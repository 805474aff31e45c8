/*
 * Runs audio recordings as background tasks keyed by request id and reports each outcome back
 * through a ResultReceiver. Callers start it through launch, and onStartCommand routes start and
 * stop intents to startRecording and stopRecording. Each RecordTask reports back through onSuccess
 * or onError, and both of those go to notifyResult. Two maps keyed by request id hold the running
 * Future and the receiver. resultCode and cancelled are instance fields that the latest command
 * overwrites, so every reply carries whatever those fields last held. The methods that touch this
 * state are synchronized on the service instance.
 */
package com.zenratra.battleme.v2.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.zenratra.battleme.v2.model.record.RecordRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.Logger;
import unnamed.RecordTask;

public class RecordingService extends Service implements RecordTask.Callback {

    static {
        RecordingService.class.toString();
    }


    /**
     * Created in onCreate as a cached pool, so each recording runs on its own thread and idle
     * threads are reused.
     */
    public ExecutorService mExecutorService;

    public final static String ACTION_START_RECORDING = "co.raptech.studios.battleme.android.action.START_RECORDING";
    public final static String ACTION_STOP_RECORDING = "co.raptech.studios.battleme.android.action.STOP_RECORDING";
    public final static String EXTRA_IS_RECORD_SUCCESS = "EXTRA_IS_RECORD_SUCCESS";
    public final static String EXTRA_RECORD_REQUEST = "co.raptech.studios.battleme.android.extra.RECORD_REQUEST";
    public final static String EXTRA_RECORD_RESULT_RECEIVER = "co.raptech.studios.battleme.android.extra.RECORD_RESULT_RECEIVER";
    public final static String EXTRA_RECORD_IS_CANCELLED = "co.raptech.studios.battleme.android.extra.RECORD_IS_CANCELLED";
    /**
     * Holds the running task for each request id. An id present here blocks a second start with
     * the same id until notifyResult removes the entry.
     */
    public Map<String, Future> mFutureMap;
    public Map<String, ResultReceiver> mReceiverMap;
    /**
     * Reset to RESULT_CANCELED by every command and raised to RESULT_FIRST_USER by a stop, then
     * sent as the code of each reply.
     */
    public int resultCode;
    public boolean cancelled;

    /**
     * Sends a start command. A stop only reaches this task if its RecordRequest carries the same
     * request id, because stopRecording looks tasks up by that id.
     */
    public static void launch(Context context, RecordRequest request, ResultReceiver receiver) {
        final Intent intent = new Intent(context, RecordingService.class);
        intent.setAction(ACTION_START_RECORDING);
        intent.putExtra(EXTRA_RECORD_REQUEST, request);
        intent.putExtra(EXTRA_RECORD_RESULT_RECEIVER, receiver);
        context.startService(intent);
    }

    @Override
    public void onSuccess(String requestId) {
        notifyResult(true, requestId);
    }

    @Override
    public void onError(String requestId) {
        notifyResult(false, requestId);
    }

    /**
     * Because this is synchronized, a task that finishes at once and calls back blocks in
     * notifyResult until both maps hold its entries, so its receiver is already registered by
     * then.
     */
    public final synchronized void startRecording(RecordRequest recordRequest, ResultReceiver receiver) {
        Logger.debug("onStartRecording");
        if (!mFutureMap.containsKey(recordRequest.getRequestId())) {
            Logger.debug("onStartRecording = " + recordRequest.getSampleRate());
            final Future f = mExecutorService.submit(new RecordTask(recordRequest, this));
            mReceiverMap.put(recordRequest.getRequestId(), receiver);
            mFutureMap.put(recordRequest.getRequestId(), f);
        }
    }

    public final synchronized void stopRecording(RecordRequest recordRequest) {
        if (mFutureMap.containsKey(recordRequest.getRequestId())) {
            final Future future = mFutureMap.get(recordRequest.getRequestId());
            // cancel(true) interrupts the running thread. This method leaves both map entries in
            // place.
            future.cancel(true);
            Logger.debug("onStopRecording resultCode=" + resultCode);
        }
    }

    /**
     * Replies at most once per request: the bundle holds the success flag and the current
     * cancelled flag, then both map entries are dropped so the id can be started again. If no
     * receiver is registered for the id, nothing is sent.
     */
    public final synchronized void notifyResult(boolean success, String requestId) {
        final ResultReceiver resultReceiver = mReceiverMap.get(requestId);
        if (resultReceiver != null) {
            final Bundle resultData = new Bundle();
            resultData.putBoolean(EXTRA_IS_RECORD_SUCCESS, success);
            resultData.putBoolean(EXTRA_RECORD_IS_CANCELLED, cancelled);
            resultReceiver.send(resultCode, resultData);
            mReceiverMap.remove(requestId);
            mFutureMap.remove(requestId);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutorService = Executors.newCachedThreadPool();
        mFutureMap = new HashMap<String, Future>();
        mReceiverMap = new HashMap<String, ResultReceiver>();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        // Set before the intent is read, so a start, or an intent without a request, leaves the
        // code at RESULT_CANCELED.
        resultCode = Activity.RESULT_CANCELED;
        Logger.debug("onStartCommand");
        if (intent != null) {
            Logger.debug("onIntent!=null");
            final RecordRequest recordRequest = intent.getParcelableExtra(EXTRA_RECORD_REQUEST);
            // Defaults to false when the extra is absent. This value is shared by all later
            // replies until the next command arrives.
            cancelled = intent.getBooleanExtra(EXTRA_RECORD_IS_CANCELLED, false);
            if (recordRequest != null) {

                Logger.debug("recordRequest.sample_rate = " + recordRequest.getSampleRate());
                Logger.debug("recordRequest.getDestinationPath = " + recordRequest.getDestinationPath());
                Logger.debug("recordRequest.getRequestId() = " + recordRequest.getRequestId());
                switch (intent.getAction()) {
                    case ACTION_START_RECORDING:
                        Logger.info("received new start command: " + recordRequest.getDestinationPath());
                        final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECORD_RESULT_RECEIVER);
                        startRecording(recordRequest, receiver);
                        break;
                    case ACTION_STOP_RECORDING:
                        Logger.debug("received stop");
                        resultCode = Activity.RESULT_FIRST_USER;
                        stopRecording(recordRequest);
                        break;
                }
            }
        }

        // NOT_STICKY means that if the process is killed, the system does not restart the service
        // with a null intent.
        return Service.START_NOT_STICKY;
    }
}
