/*
 * Runs a PageCrawlTask in the background and exposes its results and messages as LiveData that
 * outlive configuration changes. The task receives the application, the results LiveData, the
 * request arguments and the message event, and publishes into those objects itself. Observers read
 * them through getResults and getMessageEvent. The task is cancelled when the ViewModel is
 * cleared.
 */
package com.zalteria.httpredirectiontrace.report;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zalteria.httpredirectiontrace.util.IntLiveEvent;
import com.zalteria.httpredirectiontrace.model.HttpTraceModel;
import com.zalteria.httpredirectiontrace.result.PageCrawlTask;
import com.zalteria.httpredirectiontrace.result.Resource;

import java.util.List;

public class ReportViewModel extends AndroidViewModel {
    private static final String TAG = ReportViewModel.class.getSimpleName();

    private IntLiveEvent messageEvent;
    private MutableLiveData<Resource<List<HttpTraceModel>>> reportLiveData;
    private PageCrawlTask webToolTask;

    public ReportViewModel(Application application) {
        super(application);

        messageEvent = new IntLiveEvent();
    }

    public void startWebToolTask(Bundle args) {
        // The LiveData is created lazily here and in getResults, so observers may subscribe before
        // or after the first run and both see the same instance.
        if (reportLiveData == null) {
            reportLiveData = new MutableLiveData<>();
        }

        if (webToolTask != null) {
            // An AsyncTask instance can run only once, so a finished task is replaced by a new
            // one, while a pending or running task makes this call return without starting
            // anything.
            if (webToolTask.getStatus() != AsyncTask.Status.FINISHED) {
                Log.w(TAG, "runWebToolTask: Cannot execute task: the task has already been executed (a task can be executed only once");
                return;
            } else {
                webToolTask = new PageCrawlTask(getApplication(), reportLiveData, args, messageEvent);
            }
        } else {
            webToolTask = new PageCrawlTask(getApplication(), reportLiveData, args, messageEvent);
        }
        webToolTask.execute();
    }

    @Override
    protected void onCleared() {//Called when the ViewModel is no longer used and will be destroyed.
        super.onCleared();
        cancelTask();
    }

    public LiveData<Resource<List<HttpTraceModel>>> getResults() {
        if (reportLiveData == null) {
            reportLiveData = new MutableLiveData<>();
        }
        return reportLiveData;
    }

    public void cancelTask() {
        if (webToolTask != null) {
            if (webToolTask.getStatus() != AsyncTask.Status.FINISHED) {
                // Passing true allows the running task's thread to be interrupted; a finished task
                // is left alone.
                webToolTask.cancel(true);
            }
        }
    }

    public IntLiveEvent getMessageEvent() {
        return messageEvent;
    }
}
