/*
 * Runs a local proxy agent on Android and ties its service, auth flow and network listeners
 * together. The constructor copies ABI-specific native assets. start() then loads settings and
 * registers listeners, checks platform limits, and starts the proxy controller unless the SDK is
 * disabled or a crash mark is stored. Auth first fetches a phone number (up to three attempts) and
 * then submits an AuthJob. Its callbacks decide whether to keep proxying, fall back to direct, or
 * start the service late. Connectivity broadcasts re-apply the system proxy and submit jobs held
 * while offline. A periodic task repeats auth, and the started, stopped and crashDetected flags
 * steer every callback.
 */
package com.tm.sdk.proxy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.common.log.Logger;
import com.mato.android.matoid.service.mtunnel.HttpHandler;
import com.mato.android.matoid.service.mtunnel.image.ImageSupport;
import com.tm.sdk.config.AccessLogConfig;
import com.tm.sdk.config.ProbeConfig;
import com.tm.sdk.config.TokenDefaults;
import com.tm.sdk.crash.AccessLogReporter;
import com.tm.sdk.crash.AgentException;
import com.tm.sdk.crash.AppInfo;
import com.tm.sdk.crash.AuthState;
import com.tm.sdk.crash.CrashHandler;
import com.tm.sdk.crash.CrashInfo;
import com.tm.sdk.crash.DeviceIdFormatter;
import com.tm.sdk.crash.DnsInfo;
import com.tm.sdk.crash.NetworkInfo;
import com.tm.sdk.crash.PhoneInfo;
import com.tm.sdk.schedule.JobExecutor;
import com.tm.sdk.schedule.ScheduledTask;
import com.tm.sdk.schedule.TaskHandle;
import com.tm.sdk.sync.LockHolder;
import com.tm.sdk.job.AuthJob;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.BaseJob.JobQueue;
import com.tm.sdk.job.CrashLogReportJob;
import com.tm.sdk.job.LogReportJob;
import com.tm.sdk.job.PhoneNumberJob;
import com.tm.sdk.speedtest.HttpSpeedTestTask;
import com.tm.sdk.speedtest.LocalSpeedTestTask;
import com.tm.sdk.speedtest.SpeedTestTask;
import com.tm.sdk.utils.CryptoUtils;
import com.tm.sdk.utils.DeviceInfo;
import com.tm.sdk.utils.HashUtils;
import com.tm.sdk.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is meant to be live: startAgent and launchAgent both register the new agent
 * with ProxyManager. After construction stopped is false and started is still false; started
 * becomes true only when startService succeeds.
 */
public final class ProxyAgentImpl implements ProxyAgent {
    private static String TAG = "MaaAgentImpl";
    private final Context appContext;
    private final Handler mainHandler;
    private String callerTag;
    private DnsInfo radioState;
    /**
     * Both listeners are created in initModules. stop() unregisters them and sets them back to
     * null, so a second stop skips them.
     */
    private NetworkChangeReceiver connectivityReceiver = null;
    private PhoneSignalListener phoneStateListener = null;
    /**
     * Loopback address of the local HTTP handler. startService sets it; stop() and the
     * disabled-SDK branch clear it, and getLocalAddress returns null whenever it is cleared.
     */
    private Address localAddress;
    private Address secondaryAddress;

    private ProxyAgentImpl parentAgent;

    /**
     * Package-visible so ProbeResolverCallback can reach it. It is null before start() creates it
     * and again after stop().
     */
    ProxyController proxyController;
    /**
     * started means the local service runs. stopped means stop() has been called, and once set it
     * makes both auth callbacks return without acting.
     */
    private boolean started = false;
    private boolean stopped = true;
    private boolean resetOnStop = false;
    private final LockHolder lock = new LockHolder();
    /**
     * Set by initModules from isAuthBlocked. When true, start() skips startService and leaves the
     * decision to onAuthSuccess or onAuthFailure.
     */
    private boolean crashDetected = false;
    /**
     * Static, so every instance shares one count. It is reset to 0 before each new phone-number
     * sequence and incremented by each fetchPhoneNumber call.
     */
    private static int authAttempts = 0;
    /**
     * Bit set filled by start() and startService for each failure kind. setMode overwrites the
     * whole value.
     */
    private int errorFlags = 0;
    private PhoneInfo systemInfo;
    private AppInfo appInfo;
    private NetworkInfo networkState;

    private AccessLogReporter accessLogReporter;
    private SettingsStore proxyConfig;
    private final JobQueue jobQueue;
    private JobExecutor jobExecutor;
    /**
     * Jobs held while the network is down, at most one per job name (see enqueueJob).
     * flushPendingJobs submits them on the next network change.
     */
    private final List<BaseJob> pendingJobs;
    private AuthTimeStore authTimeStore;
    /**
     * Handle of the running periodic auth task. scheduleAuth replaces it only when the configured
     * period changes.
     */
    private TaskHandle authTimer;

    private ProxyAgentImpl(Context context, String callerTag, boolean resetOnStop)
            throws AgentException {
        // appContext is assigned first because copyAssetFile below calls getSystemInfo, which
        // reads it.
        this.appContext = getAppContext(context);
        this.callerTag = callerTag;
        CrashHandler.init(appContext);
        CryptoUtils.init(this.appContext);
        this.resetOnStop = resetOnStop;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingJobs = new ArrayList<BaseJob>();

        this.jobExecutor = new JobExecutor();
        this.jobQueue = new JobQueue();
        this.stopped = false;
        copyAssetFile(context, "wspx");
        copyAssetFile(context, "hook");
    }

    /**
     * True when the stored config disables the SDK or the ndk_crash_mark flag is saved.
     * proxyConfig must already exist, so this runs only at the end of initModules.
     */
    private boolean isAuthBlocked() {
        if (!proxyConfig.getConfig().isSdkEnabled()) {
            Logger.debug(this.TAG, "checkPriorityToAuth: enableSDK is false");
            return true;
        } else if (proxyConfig.getBoolean("ndk_crash_mark", false)) {
            Logger.debug(this.TAG, "checkPriorityToAuth: crash found");
            return true;
        } else {
            return false;
        }
    }

    private void checkAuthTimestamp() {
        // A process whose name contains ':' is throttled by the time stored in authTimeStore; any
        // other process always authenticates.
        boolean authTimeStamp = shouldAuthForProcess(this.appContext);
        Log.i(this.TAG, "checkAuthTimeStamp:" + authTimeStamp + "  " + getCurrentProcessName(this.appContext));
        if (authTimeStamp) {
            Log.i(this.TAG, "should perform auth");
            // A missing or expired phone number restarts the fetch sequence, and that sequence
            // ends in refreshAuth. Otherwise auth is refreshed directly.
            if (proxyConfig.isPhoneNumberExpired() || TextUtils.isEmpty(proxyConfig.getPhoneNumber())) {
                authAttempts = 0;
                this.fetchPhoneNumber();
            } else {
                refreshAuth();
            }
            // Only processes other than the configured main one record their auth time, and
            // shouldAuthForProcess reads that time back on the next network change.
            if (!getCurrentProcessName(this.appContext).equals(ProxyManager.getOptions().getProcessName())) {
                authTimeStore.setAuthTime(getCurrentProcessName(this.appContext), System.currentTimeMillis());
            }
        } else {
            Log.i(this.TAG, "should not perform auth");
        }
    }

    private void startService() throws AgentException {
        Logger.info(TAG, "service starting");
        // Any non-zero result sets one error bit and stops the agent before the exception is
        // thrown. For example, result 2 sets 0x8 and throws "service start failed" with code -2.
        int startResult = this.proxyController.start();
        if (startResult != 0) {
            switch (startResult) {
                case 1:
                    this.errorFlags |= 0x00000004;
                    break;
                case 2:
                    this.errorFlags |= 0x00000008;
                    break;
                case 3:
                    this.errorFlags |= 0x00000010;
                    break;
                default:
                    this.errorFlags |= 0x40000000;
            }
            // Stopping first tears down listeners, the controller and the executor, so the caller
            // never receives an exception with a half-started agent.
            this.stop();
            throw ProxyAgentImpl.createStartException(startResult);
        }
        int localPort = HttpHandler.getLocalPort();
        // The proxy always listens on loopback at whatever port HttpHandler reports. The address
        // is saved and then applied to the system on the main thread.
        this.localAddress = new Address("127.0.0.1", localPort);
        NetUtils.saveProxyAddress(this.appContext, this.localAddress, this.resetOnStop);
        this.applyProxyAddress(this.appContext);
        this.started = true;
        Logger.warn(TAG, "service start succeed");
        Logger.info(TAG, "via proxy is " + this.isViaProxy());
    }

    private AuthState getAuthInfo() {
        AuthState authState;
        authState = proxyConfig.getAuthState();
        return authState;
    }

    private void flushPendingJobs() {
        // Removing through the iterator keeps the loop free of ConcurrentModificationException,
        // and the list is empty once the loop ends.
        for (final Iterator it = pendingJobs.iterator(); it.hasNext(); ) {
            final BaseJob baseJob = (BaseJob) it.next();
            it.remove();
            jobQueue.submit(baseJob);
        }
    }

    private boolean isNetworkConnected() {
        // Type 0 counts as disconnected; every other NetworkInfo type counts as connected.
        return networkState.getType() != 0;
    }

    private void toggleAccessLogReport() {
        AccessLogConfig accessLogConfig = proxyConfig.getConfig().getAccessLogConfig();
        // Reporting runs only when both the interval and the entry limit are positive. For
        // example, interval 60 with a limit of 0 disables it and stops any existing reporter.
        boolean reportDisabled = !(accessLogConfig.getReportInterval() > 0 && accessLogConfig.getMaxEntries() > 0);
        if (reportDisabled) {
            if (accessLogReporter != null) {
                Logger.info(TAG, "stop accesslog report");
                accessLogReporter.stop();
            } else {
                Logger.info(TAG, "should not start accesslog report");
            }
        } else {
            // The reporter and its toast callback are created once. Later calls stop a running
            // reporter and start it again, so a changed config takes effect.
            if (this.accessLogReporter == null) {
                this.accessLogReporter = new AccessLogReporter();
                this.accessLogReporter.setCallback(new LogReportJob.LogReportCallback() {
                    @Override
                    public void onSuccess() {
                        showToast("report success");
                    }

                    @Override
                    public void onError(String message) {
                        showToast("report failtrue: " + message);
                    }
                });
            } else {
                Logger.info(TAG, "restart accesslog report");
                if (!this.accessLogReporter.isStopped()) {
                    this.accessLogReporter.stop();
                }
            }
            this.accessLogReporter.start();
        }
    }

    private void refreshAccessLog() {
        this.toggleAccessLogReport();
    }

    /**
     * Loads any stored crash record. It is submitted now if the network is connected, or held in
     * pendingJobs until the next network change.
     */
    private void reportCrash() {
        CrashInfo crashInfo = CrashHandler.loadCrashInfo();
        if (crashInfo != null) {
            BaseJob forwardJob = new CrashLogReportJob(crashInfo);
            if (this.isNetworkConnected()) {
                Logger.info(TAG, "report crash to server");
                jobQueue.submit(forwardJob);
            } else {
                Logger.info(TAG, "network disconnected, crash report job add to failed jobs");
                enqueueJob(forwardJob);
            }
        }
    }

    private void fetchPhoneNumber() {
        // Each call clears the shared token and counts one attempt. The PhoneNumberJob callback
        // then retries or moves on to auth.
        authAttempts++;
        TokenDefaults.token = "";
        BaseJob job = new PhoneNumberJob(proxyConfig.getAuthState());
        ((PhoneNumberJob) job).setCallback(new PhoneNumberJob.SpeedTestCallback() {
            @Override
            final public void onSuccess(String message) {
                Logger.info(TAG, "getPhoneNumber success" + message.trim());
                refreshAuth();
            }

            @Override
            final public void onFailure(String message) {
                // String.valueOf turns a null message into "null", so trim() cannot fail here.
                Logger.info(TAG, "getPhoneNumber fail " + String.valueOf(message).trim());
                if (TextUtils.isEmpty(message)) {
                    Logger.info(TAG, "PhoneNumer empty");
                }
                // Trace: the caller sets the count to 0 and the first call makes it 1. Two
                // failures bring it to 3 through two retries, and a third failure sees 3 < 3 as
                // false and goes to refreshAuth. That makes three attempts in all, and auth runs
                // whatever their outcome.
                if (authAttempts < 3) {
                    fetchPhoneNumber();
                } else {
                    refreshAuth();
                }
            }
        });
        jobQueue.submit(job);
    }

    private void startAuth() {
        // Success and failure route to onAuthSuccess and onAuthFailure. While offline the job
        // waits in pendingJobs, deduplicated by name, instead of being submitted.
        AuthJob job = new AuthJob(proxyConfig.getAuthState());
        job.setCallback(new AuthJob.AuthCallback() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "auth success");

                showToast("Pull configuration successfully");
                onAuthSuccess();
            }

            @Override
            public void onError(String message) {
                Logger.info(TAG, "auth failture: " + message);
                showToast(message);
                onAuthFailure();
            }
        });
        if (isNetworkConnected()) {
            Logger.info(TAG, "start auth");
            jobQueue.submit(job);
        } else {
            Logger.info(TAG, "network disconnected, auth job add to failed jobs");
            enqueueJob(job);
        }
    }

    /**
     * Three cases. A stopped agent ignores the result. A started agent reschedules auth and
     * applies the enable flag. A crash-blocked agent that never started gets its late start or
     * stop here. A not-started agent with no crash mark does nothing.
     */
    private synchronized void onAuthSuccess() {
        if (stopped) {
            Logger.debug(TAG, "maa proxy stopped");
        } else if (started) {
            ProxyAgentImpl.this.scheduleAuth();
            if (proxyConfig.getConfig().isSdkEnabled()) {
                Logger.info(TAG, "enableSDK: true");
                toggleAccessLogReport();
                runSpeedTestAsync();
            } else {
                Logger.info(TAG, "enableSDK: false");
                Logger.debug(TAG, "do disable sdk action");
                // Disabling clears the loopback address and resets the system proxy. It then turns
                // via-proxy off in both the config and the controller, so traffic goes direct
                // while the service keeps running.
                localAddress = null;
                resetProxy();
                proxyConfig.getConfig().setViaProxy(false);
                proxyController.setViaProxy(false);
            }
            boolean isViaProxy = ProxyAgentImpl.this.isViaProxy();
            Logger.info(TAG, "isViaProxy:  " + isViaProxy);
            showToast(isViaProxy ? "Accelerated" : "Back to the source");
            proxyController.setLogLevel(0, false);
            proxyController.setLogLevel(2, false);
            proxyController.setLogLevel(3, false);
            proxyController.setLogLevel(4, false);
            proxyController.setLogLevel(1, false);
            proxyController.setSpeedLevel(1);
        } else if (crashDetected) {
            // The crash mark is cleared before the start attempt, so the next initModules will not
            // find it even if startService fails here.
            proxyConfig.setCrashMark(false);
            if (proxyConfig.getConfig().isSdkEnabled()) {
                Logger.info(TAG, "enableSDK is true, start sdk");
                try {
                    ProxyAgentImpl.this.startService();
                    toggleAccessLogReport();
                    ProxyAgentImpl.this.scheduleAuth();
                    runSpeedTestAsync();
                } catch (AgentException e) {
                    Logger.error(TAG, "failed to start service: " + e.getMessage());
                    ProxyAgentImpl.this.stop();
                }
            } else {
                Logger.info(TAG, "enableSDK is false, not start sdk");
                ProxyAgentImpl.this.stop();
            }
        }
    }

    /**
     * A crash-blocked agent that never started is stopped outright. Otherwise proxying falls back
     * to direct only when the auth state asks for it; if it does not, traffic keeps going through
     * the proxy.
     */
    private synchronized void onAuthFailure() {
        if (stopped) {
            Logger.debug(TAG, "maa proxy stopped");
        } else if (crashDetected && !started) {
            stop();
        } else if (proxyConfig.getAuthState().isFallbackOnFailure()) {
            // Auth stays scheduled, so a later successful run can switch proxying back on through
            // onAuthSuccess.
            ProxyAgentImpl.this.scheduleAuth();
            Logger.info(TAG, "set via proxy to false");
            proxyConfig.getConfig().setViaProxy(false);
            proxyController.setViaProxy(false);
            proxyController.setSpeedLevel(0);
        }
    }

    /**
     * Performs the same steps as the disabled-SDK branch of onAuthSuccess.
     */
    private void disableSdk() {
        Logger.debug(TAG, "do disable sdk action");
        localAddress = null;
        resetProxy();
        proxyConfig.getConfig().setViaProxy(false);
        proxyController.setViaProxy(false);
    }

    /**
     * Performs the same steps as the crash branch of onAuthSuccess: clear the mark, then start the
     * service or stop the agent depending on the enable flag.
     */
    private void restartSdk() {
        proxyConfig.setCrashMark(false);
        if (proxyConfig.getConfig().isSdkEnabled()) {
            Logger.info(TAG, "enableSDK is true, start sdk");
            try {
                ProxyAgentImpl.this.startService();
                toggleAccessLogReport();
                ProxyAgentImpl.this.scheduleAuth();
                runSpeedTestAsync();
            } catch (AgentException e) {
                Logger.error(TAG, "failed to start service: " + e.getMessage());
                ProxyAgentImpl.this.stop();
            }
        } else {
            Logger.info(TAG, "enableSDK is false, not start sdk");
            ProxyAgentImpl.this.stop();
        }
    }

    private void stopProxy() {
        stop();
    }

    private void resetProxy() {
        // The system proxy is reset only when the agent was created or switched with resetOnStop.
        // The reset runs on the main thread, and its errors are logged, never thrown.
        if (this.resetOnStop) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        SystemProxy.reset(appContext);
                    } catch (Exception e) {
                        Logger.error(TAG, "failed to reset proxy: " + e.getMessage());
                    }
                }
            });
        }
    }

    private boolean shouldUseProxy() {
        // The current network type selects a policy from the config; a bypass policy means traffic
        // is not proxied.
        return !proxyConfig.getConfig().getNetworkPolicy(networkState.getType()).isBypass();
    }

    private void onNetworkChanged() {
        NetworkInfo state;
        // A WAP network stops the agent completely, just as start() refuses to run on one.
        if (DeviceInfo.isWapNetwork(appContext)) {
            ProxyAgentImpl.this.stop();
        } else {
            state = NetworkInfo.from(this.appContext);
            Logger.debug(TAG, "network change to " + state.getName());
            // Only a real change of network acts. checkAuthTimestamp runs before networkState is
            // replaced, so an auth job it starts still checks the old state. If that state was
            // disconnected, the job is held and then submitted by the flush just below.
            if (!state.isSame(this.networkState)) {
                ProxyAgentImpl.this.checkAuthTimestamp();
                this.networkState = state;
                if (started) {
                    // On a running agent the system proxy is re-applied and the controller is told
                    // about the change before held jobs go out.
                    this.applyProxyAddress(appContext);
                    this.proxyController.onNetworkChanged();
                    ProxyAgentImpl.this.flushPendingJobs();
                } else if (crashDetected) {
                    ProxyAgentImpl.this.flushPendingJobs();
                } else {
                    Logger.error(TAG, "Invalid operate on network changed");
                }
            }
        }
    }

    private void runSpeedTestAsync() {
        // The test runs on the main thread, and any Throwable is caught so it cannot escape into
        // the main looper.
        postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    runSpeedTest();
                } catch (Throwable e) {
                    Logger.error(TAG, "speed test error: " + e.getMessage());
                }
            }
        });
    }

    private void runSpeedTest() {
        String addr;
        SpeedTestTask task;
        ProbeConfig probeConfig = proxyConfig.getConfig().getProbeConfig();
        // No probe IPs means there is nothing to test. The stored dest host is kept, and
        // resetDestHost(null) only reloads it and re-applies via-proxy.
        if (probeConfig.ips == null || probeConfig.ips.isEmpty()) {
            Logger.info(TAG, "speed test closed");
            resetDestHost(null);
            return;
        }
        // A single IP needs no probe and becomes the dest host at once. With two or more, type 0
        // runs a local probe and any other type runs an HTTP probe against probeUrl.
        if (probeConfig.ips.size() == 1) {
            addr = probeConfig.ips.get(0);
            Logger.info(TAG, "only one ip, direct reset dest host: " + addr);
            resetDestHost(addr);
            return;
        }
        resetDestHost(null);
        if (probeConfig.type == 0) {
            Logger.info(TAG, "local probe");
            task = new LocalSpeedTestTask(probeConfig.ips);
        } else {
            Logger.info(TAG, "global probe");
            task = new HttpSpeedTestTask(probeConfig.ips, probeConfig.probeUrl,
                    new ProbeResolverCallback(this));
        }
        // The callback only logs the report, and the task receives the dest host that is currently
        // configured.
        task.setCallback(new SpeedTestReportCallback(this));
        task.setDestHost(proxyConfig.getConfig().getServerConfig().getDestHost());
        task.start();
    }

    private void scheduleAuth() {
        boolean change;
        try {
            change = false;
            if (this.authTimer != null) {
                // The period is converted from minutes to milliseconds. For example, 30 minutes
                // gives 30 * 60 * 1000 = 1,800,000 ms, which is compared with the running task's
                // period.
                long newPeriod = proxyConfig.getConfig().getAuthPeriodMinutes() * 60 * 1000;
                // The cast holds because scheduleAuth is the only place that assigns authTimer,
                // and it always uses an AuthScheduleTask.
                long oldPeriod = ((AuthScheduleTask) this.authTimer.getTask()).getPeriod();
                if (newPeriod != oldPeriod) {
                    change = true;
                    this.authTimer.cancel();
                    Logger.debug(TAG, "Auth period changed");
                }
            } else {
                // The first call always schedules. Later calls cancel and replace the task only
                // when the period differs, so repeated auth successes do not stack timers.
                change = true;
            }
            if (change) {
                AuthScheduleTask runnable = new AuthScheduleTask(this);
                this.authTimer = scheduleTask(runnable);
            }
        } catch (Throwable e) {
            Logger.debug(TAG, "schedual auth error", e);
        }
    }

    private TaskHandle scheduleTask(ScheduledTask task) {
        return jobExecutor.schedule(task);
    }

    /**
     * Copies the ABI-specific asset into the app's private files directory under a fixed name. For
     * example, "wspx" on ABI "x86" reads asset "wspx_x86.tmp" and writes files/wspx.tmp in 1 KB
     * chunks.
     */
    private void copyAssetFile(Context context, String name) {
        final String targetName;
        String targetPath = null;
        FileOutputStream fos = null;
        InputStream is = null;

        // Target file name in the private files directory.
        targetName = name + ".tmp";
        targetPath = context.getFilesDir().getAbsolutePath() + File.separator + targetName;
        File file = new File(targetPath);
        // Any old copy is deleted first, so a failed copy leaves no stale file behind.
        if (true == file.exists()) {
            Logger.debug(TAG, targetName + " already exists delete it");
            if (false == file.delete()) {
                Logger.warn(TAG, "failed to delete " + targetName);
            }
        }

        // Copy the ABI-specific asset file into the private directory.
        try {
            PhoneInfo info = this.getSystemInfo();
            String abi = info.getCpuAbi();
            final String abiDependentName = MessageFormat.format(name + "_{0}.tmp", abi);
            is = context.getAssets().open(abiDependentName);
            fos = context.openFileOutput(targetName, Context.MODE_PRIVATE);

            byte[] buffer = new byte[1024];
            int byteCount = 0;

            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
        } catch (IOException e) {
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    static public void startAgent(Context context, String tag, boolean resetOnStop)
            throws AgentException {
        // The agent is registered with ProxyManager before ProxyManager.start() runs; the elapsed
        // milliseconds are then logged.
        long startTime = System.currentTimeMillis();
        ProxyManager.setAgent(new ProxyAgentImpl(context, tag, resetOnStop));
        ProxyManager.start();
        Logger.info(TAG, "maa proxy start used: " + (System.currentTimeMillis() - startTime));
    }

    private void enqueueJob(BaseJob job) {
        // Deduplicates by job name: the first job held under a name stays, and later ones with the
        // same name are dropped. For example, two auth attempts while offline leave one held
        // AuthJob.
        boolean existsSameJob = false;
        for (Iterator it = pendingJobs.iterator(); it.hasNext(); ) {
            BaseJob item = (BaseJob) it.next();
            if (item.getName().equals(job.getName())) {
                existsSameJob = true;
                break;
            }
        }

        if (!existsSameJob) {
            pendingJobs.add(job);
        }
    }

    private void postToMain(Runnable runnable) {
        // All posted work runs on the main looper through mainHandler, which is fixed at
        // construction.
        if (runnable == null) {
            throw new IllegalArgumentException("runnable can not be null");
        }

        mainHandler.post(runnable);
    }

    private void showToast(final String message) {
        Logger.debug(TAG, "show toast : " + message);
        TokenDefaults config = proxyConfig.getConfig();
        // Toasts are suppressed when disabled in the config or when the toast level is 2.
        // Otherwise they are posted to the main thread, which has the looper that Toast needs.
        if (!config.isToastEnabled() || config.getToastLevel() == 2) {
            Logger.debug(TAG, "show toast is closed");
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void copyAssetFiles(Context context) {
        copyAssetFile(context, "wspx");
        copyAssetFile(context, "hook");
    }

    /**
     * Unlike startAgent, this only creates, registers and initializes the agent; the service is
     * not started.
     */
    static private void launchAgent(Context context, String callerTag, boolean resetOnStop)
            throws AgentException {
        ProxyAgentImpl core = new ProxyAgentImpl(context, callerTag, resetOnStop);
        ProxyManager.setAgent(core);
        core.initModules();
    }

    private synchronized void resetDestHost(String destHost) {
        // An empty or null host keeps the stored dest host. The controller reloads it either way
        // and re-reads via-proxy for the current network.
        if (!TextUtils.isEmpty(destHost)) {
            proxyConfig.getConfig().getServerConfig().setDestHost(destHost);
        }
        proxyController.reloadDestHost();
        proxyController.setViaProxy(isViaProxy());
    }

    private static AgentException createStartException(int code) {
        AgentException exception;
        // Codes 1 to 3 map to fixed messages that all carry -2. Any other code is kept as the
        // exception's own code with the message "unknown".
        switch (code) {
            case 1:
                exception = new AgentException("load wsld failed", -2);
                break;
            case 2:
                exception = new AgentException("service start failed", -2);

                break;
            case 3:
                exception = new AgentException("service start timeout", -2);
                break;
            default:
                exception = new AgentException("unknown", code);
        }

        return exception;
    }

    private static String getCurrentProcessName(Context context) {
        // Finds this process by matching its pid against the running app processes, and returns
        // null when none matches.
        int pd = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : pids) {
            if (info.pid == pd) {
                return info.processName;
            }
        }
        return null;
    }

    private static void onWifiRssiChanged(int rssi) {
        Logger.debug(TAG, "wifi rssi change to : " + rssi);
        // The Wi-Fi RSSI goes to HttpHandler unchanged; onSignalChanged feeds the same sink from
        // the phone signal.
        HttpHandler.setSignalStrength(rssi);
    }

    private boolean shouldAuthForProcess(Context context) {
        boolean shouldAuth = true;
        String currentProcess = getCurrentProcessName(context);
        // Empty names and names without ':' always authenticate. A name with ':' is skipped when
        // its stored auth time lies within the window; for example, a time stored 200,000 ms ago
        // is within 300,000, so auth is skipped.
        if (!TextUtils.isEmpty(currentProcess) &&
                getCurrentProcessName(context).indexOf(":") != -1) {
            long authTime = authTimeStore.getAuthTime(currentProcess);
            // Sub-processes skip auth if it was done less than five minutes ago.
            if (System.currentTimeMillis() - authTime <= 300000L) {
                shouldAuth = false;
            } else {
                shouldAuth = true;
            }
        }
        return shouldAuth;
    }

    private void onSignalChanged(int strength) {
        // Phone signal updates are ignored while the network type is 1. For every other type they
        // reach HttpHandler.
        if (networkState.getType() != 1) {
            Logger.debug(TAG, "phone signal change to :" + strength);
            HttpHandler.setSignalStrength(strength);
        }
    }

    private void applyProxyAddress(final Context context) {
        // The address is read when the runnable runs, not when it is posted, and nothing is
        // applied if Proxy has no address by then.
        postToMain(new Runnable() {
            private ProxyAgentImpl agent;

            @Override
            public void run() {
                Address address = Proxy.getAddress();
                if (address != null) {
                    SystemProxy.apply(context, address.getHost(),
                            address.getPort());
                }
            }
        });
    }

    private static Context getAppContext(Context context) {
        // An Application is kept as it is; any other context is replaced by its application
        // context.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        return context;
    }

    private NetworkInfo getNetworkState() {
        return NetworkInfo.from(appContext);
    }

    private void initModules() {
        // The settings store comes first because the version suffix, DnsInfo and isAuthBlocked all
        // read it.
        proxyConfig = new SettingsStore(appContext);
        authTimeStore = new AuthTimeStore(appContext);
        String versionSuffix = proxyConfig.getConfig().getVersionSuffix();
        if (!TextUtils.isEmpty(versionSuffix)) {
            AppInfo details = getDeviceDetails();
            // The suffix is appended to the base version code, not the current one, so repeated
            // calls do not stack it. For example, base 120 with suffix "b" always gives "120b".
            details.setVersionCode(details.getBaseVersionCode() + versionSuffix);
        }
        networkState = NetworkInfo.from(appContext);
        connectivityReceiver = new NetworkChangeReceiver(this);
        connectivityReceiver.register();
        // The listener is created on the main thread, and its listen() call posts again to
        // register with the telephony service.
        postToMain(new Runnable() {
            @Override
            public void run() {
                phoneStateListener = new PhoneSignalListener(ProxyAgentImpl.this);
                phoneStateListener.listen();
            }
        });
        radioState = new DnsInfo(appContext, proxyConfig);
        crashDetected = isAuthBlocked();
    }

    /**
     * forceWsgDecode returns NONE without probing. A stored -1 means not yet probed: the two bundled
     * sample images are decoded (alpha first, then no alpha) and the result is saved. A stored
     * value indexes ImageSupport.all(), so saved values must follow that order.
     */
    @Override
    public ImageSupport getMediaMode(boolean forceWsgDecode) throws IOException {
        ImageSupport mode = ImageSupport.NONE;
        if (forceWsgDecode) {
            return mode;
        }

        int savedMode = proxyConfig.getInt("wsg_support", -1);
        if (savedMode == -1) {
            // Below Ice Cream Sandwich no sample is decoded, and NONE is saved as the probe
            // result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mode = ImageSupport.NONE;
            } else {
                InputStream alphaStream = appContext.getAssets().open("has_alpha.wsg");
                InputStream noAlphaStream = null;
                // The alpha sample is tried first; the no-alpha sample is opened only if that
                // decode returns null.
                if (BitmapFactory.decodeStream(alphaStream) == null) {
                    noAlphaStream = appContext.getAssets().open("no_alpha.wsg");
                    if (BitmapFactory.decodeStream(noAlphaStream) == null) {
                        mode = ImageSupport.NONE;
                    } else {
                        mode = ImageSupport.NO_ALPHA;
                    }
                } else {
                    mode = ImageSupport.ALPHA;
                }
                alphaStream.close();
                if (noAlphaStream != null) {
                    noAlphaStream.close();
                }
            }

            proxyConfig.setImageSupport(mode.getValue());
        } else {
            mode = ImageSupport.all()[savedMode];
        }
        return mode;
    }

    @Override
    synchronized public Socket openSocket(String host, int port, int timeout) {
        Socket socket = null;
        // Returns null while the agent is not started, when the host is empty, or when socket
        // creation throws.
        if (!started) {
            Logger.debug(TAG, "AgentImpl is not started");
            return null;
        }

        if (TextUtils.isEmpty(host)) {
            Logger.debug(TAG, "host is empty");
            return null;
        }

        try {
            socket = NetUtils.createSocket(host, port, timeout);
        } catch (IOException e) {
        }
        return socket;
    }

    @Override
    public void setMode(int mode) {
        // Replaces every bit, including those start() and startService set.
        this.errorFlags = mode;
    }

    @Override
    public void startWithContext(Context context) {
        // Forces resetOnStop on, so later stops and disables reset the system proxy, then applies
        // the current proxy address.
        this.resetOnStop = true;
        this.applyProxyAddress(getAppContext(context));
    }

    @Override
    synchronized public void closeSocket(Socket socket) throws IOException {
        // Before the agent is started the socket is neither closed nor reported. Otherwise
        // HttpHandler drops the connection by its local port before the socket closes.
        if (!started) {
            Logger.debug(TAG, "AgentImpl is not started");
            return;
        }
        HttpHandler.closeConnection(socket.getLocalPort());
        socket.close();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    synchronized public void start() throws AgentException {

        try {
            // Errors from initModules are swallowed, so the platform checks below still run.
            this.initModules();
        } catch (Throwable e) {
        }

        // The checks run in order (API level, WAP network, CPU ABI), and each sets its own bit and
        // throws with its own code: -5, -4 or -3.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            this.errorFlags |= 0x00000080;
            throw new AgentException("Android api support more than 8", -5);
        }
        if (DeviceInfo.isWapNetwork(appContext)) {
            this.errorFlags |= 0x00000040;
            throw new AgentException("3gwap does not support", -4);
        }
        List<String> abis = DeviceInfo.getSupportedAbis(appContext);
        PhoneInfo sysInfo = this.getSystemInfo();
        String abi = sysInfo.getCpuAbi();
        if (!abis.contains(abi)) {
            this.errorFlags |= 0x00000020;
            throw new AgentException(abi + " cpu arch does not support", -3);
        }

        proxyController = new ProxyController();
        if (HttpHandler.isVideoSupported()) {
            try {
                proxyController.getHttpHandler().setVideoViaProxy(true);
            } catch (Exception ex) {
                this.errorFlags |= 0x00000001;
            } catch (Throwable e) {
                this.errorFlags |= 0x00000001;
            }

            // Runs only when enabling video via the proxy threw. A stored status file whose text
            // is a prefix of the SDK version sets bit 0x2; any other stored text deletes the file.
            if ((this.errorFlags & 0x00000001) == 0x00000001) {
                try {
                    FileInputStream pathStream = this.appContext.openFileInput("status.tmp");
                    // available() sizes the buffer, and the whole file is taken from a single
                    // read.
                    byte[] buffer = new byte[pathStream.available()];
                    pathStream.read(buffer);
                    pathStream.close();
                    String crashVersion = EncodingUtils.getString(buffer, "utf-8");
                    String sdkVersion = ProxyManager.getSdkVersion();
                    Log.e("MATO", "Kooh Crash Last Time, crashVersion(" + crashVersion + ");sdkVersion(" + sdkVersion + ")");

                    if (0 == sdkVersion.indexOf(crashVersion)) {
                        this.errorFlags |= 0x00000002;
                    } else {
                        Log.e("MATO", "delete Kooh Crash file..");
                        appContext.deleteFile("status.tmp");
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException ie) {
                }
            }
        }

        // The service starts before auth, so proxying works while auth is still pending; a
        // disabled SDK or a stored crash mark leaves it to onAuthSuccess.
        if (!crashDetected) {
            Logger.info(TAG, "priority to start service");
            startService();
        }
        // Auth is checked whether or not the service started. Any stored crash record is then
        // submitted now, or held until the network returns.
        Logger.info(TAG, "priority to auth");
        checkAuthTimestamp();
        CrashInfo crashInfo = CrashHandler.loadCrashInfo();
        if (crashInfo != null) {
            BaseJob forwardJob = new CrashLogReportJob(crashInfo);
            if (isNetworkConnected()) {
                Logger.info(TAG, "report crash to server");
                jobQueue.submit(forwardJob);
            } else {
                Logger.info(TAG, "network disconnected, crash report job add to failed jobs");
                enqueueJob(forwardJob);
            }
        }
    }

    @Override
    synchronized public void stop() {
        Logger.info(TAG, "stoping");
        // stopped is set first, so auth callbacks that finish later return without acting.
        this.stopped = true;

        if (this.connectivityReceiver != null) {
            this.connectivityReceiver.unregister();
            this.connectivityReceiver = null;
        }

        if (this.phoneStateListener != null) {
            this.phoneStateListener.stopListening();
            this.phoneStateListener = null;
        }

        // The system proxy is reset only when Proxy reports no address.
        if (Proxy.getAddress() == null) {
            this.resetProxy();
        }

        if (proxyController != null) {
            proxyController.stop();
            proxyController = null;
        }

        // The controller and executor are set to null, so getProxyController and getJobExecutor
        // return null afterwards.
        if (this.jobExecutor != null) {
            this.jobExecutor.shutdown();
            this.jobExecutor = null;
        }

        this.localAddress = null;
        this.started = false;
        Logger.info(TAG, "stopped");
    }

    @Override
    public int getErrorFlags() {
        return this.errorFlags;
    }

    @Override
    public void refreshAuth() {
        // When the auth state needs no auth, only access-log reporting is re-evaluated.
        if (proxyConfig.getAuthState().isAuthRequired()) {
            startAuth();
        } else {
            refreshAccessLog();
        }
    }

    @Override
    public Address getLocalAddress() {
        return localAddress;
    }

    @Override
    public void touchLock() {
        LockHolder lockHolder = lock;
    }

    @Override
    public boolean isViaProxy() {
        // Needs proxyConfig and networkState, so it is valid only after initModules; the result
        // follows the policy for the current network type.
        return !proxyConfig.getConfig().getNetworkPolicy(networkState.getType()).isBypass();
    }

    @Override
    public NetworkInfo getNetworkStateValue() {
        return networkState;
    }

    @Override
    public String getDeviceId() {
        PhoneInfo sysInfo = this.getSystemInfo();
        // The device id is the IMSI passed through DeviceIdFormatter.
        return DeviceIdFormatter.format(sysInfo.getImsi());
    }

    @Override
    public TokenDefaults getAccountConfig() {
        return proxyConfig.getConfig();
    }

    @Override
    public SettingsStore getProxyConfig() {
        return proxyConfig;
    }

    @Override
    public AppInfo getDeviceDetails() {
        AppInfo details;
        // Built on first use and cached in appInfo; later calls return the same object, including
        // any version suffix set by initModules.
        if (appInfo != null) {
            details = appInfo;
        } else {
            details = new AppInfo();
            details.setBaseVersionCode(DeviceInfo.getVersionCode(appContext));
            details.setVersionCode(details.getBaseVersionCode());
            details.setClientVersion(DeviceInfo.getVersionName(appContext));
            details.setAppName(DeviceInfo.getAppName(appContext));
            details.setPackageName(DeviceInfo.getPackageName(appContext));
            details.setAppId(DeviceInfo.getAppId(appContext));

            appInfo = details;
        }

        return details;
    }

    @Override
    public PhoneInfo getSystemInfo() {
        PhoneInfo info;
        // Built on first use from Build fields and DeviceInfo lookups, then cached in systemInfo.
        if (systemInfo != null) {
            info = systemInfo;
        } else {
            info = new PhoneInfo();
            info.setSystemName("android");
            info.setSystemVersion(Build.VERSION.RELEASE);
            info.setModel(Build.MODEL);
            info.setManufacturer(Build.MANUFACTURER);
            info.setDeviceId(DeviceInfo.getDeviceId(appContext));
            info.setImsi(DeviceInfo.getImsi(appContext));
            info.setScreenWidth(DeviceInfo.getScreenWidth());
            info.setScreenHeight(DeviceInfo.getScreenHeight());
            info.setImei(DeviceInfo.getImei(appContext));
            info.setCpuAbi(DeviceInfo.getCpuAbi());

            systemInfo = info;
        }

        return info;
    }

    @Override
    public JobExecutor getJobExecutor() {
        return jobExecutor;
    }

    @Override
    public JobQueue getJobQueue() {
        return jobQueue;
    }

    @Override
    public DnsInfo getRadioState() {
        return radioState;
    }

    @Override
    public void retryAuth() {
        startAuth();
    }

    @Override
    public String getPhoneNumber() {
        String number = "";
        // Returns an empty string until initModules has created the settings store.
        if (proxyConfig != null) {
            number = proxyConfig.getString("phoner_number", "");
        }
        return number;
    }

    @Override
    public String buildAuthUrl() {
        String orderUrl
                , orderInfo = proxyConfig.getOrderInfo();
        orderUrl = null;
        // orderUrl is read from the stored order-info JSON, and a missing key gives an empty
        // string.
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject obj = new JSONObject(orderInfo);
                orderUrl = obj.optString("orderUrl", "");
            } catch (JSONException ignored) {
            }
            Logger.info(TAG, "get orderurl " + orderUrl);
        }

        String ispCode
                , phoneNumber = ""
                , ts = ""
                , authKey = ""
                , clientInfo = "";

        ispCode = ProxyManager.getIspCode();

        phoneNumber = proxyConfig.getPhoneNumber();
        Logger.info(TAG, "get phonenum " + phoneNumber);


        ts = DeviceInfo.getTimestamp();
        // The key hashes the timestamp, a fixed string and the phone number, so it changes with
        // every timestamp.
        authKey = HashUtils.hash((ts + "YOUR_AUTH_SALT" + phoneNumber).getBytes());
        JSONObject objs = new JSONObject();
        try {
            objs.put("authKey", authKey);
            objs.put("timeStamp", ts);
            objs.put("networkType", ProxyManager.getNetwork().getTypeName());
            objs.put("versionCode", getDeviceDetails().getVersionCode());
            objs.put("clientVersion", getDeviceDetails().getClientVersion());
            objs.put("packageName", getDeviceDetails().getPackageName());
            objs.put("systemVersion", getSystemInfo().getSystemVersion());
            objs.put("systemName", getSystemInfo().getSystemName());
            objs.put("model", getSystemInfo().getModel());
            objs.put("carrier", ProxyManager.getCarrier());
            objs.put("imei", getSystemInfo().getImei());
            objs.put("imsi", getSystemInfo().getImsi());
            objs.put("uuid", "");
            objs.put("phoneNumber", phoneNumber);
            objs.put("openid", "");
            // The JSON of app, device and carrier fields is encrypted and then encoded. Any
            // failure leaves clientInfo as an empty string, and the URL is still built.
            String encryptString =
                    CryptoUtils.encrypt("YOUR_CLIENT_INFO_KEY", objs.toString());
            clientInfo = CryptoUtils.encode(encryptString);
        } catch (Exception ignored) {
        }

        String result =
                orderUrl + "?clientInfo=" + clientInfo +
                        "&ispCode=" + ispCode + "&systemName=android";

        return result;
    }

    @Override
    public String getCallerTag() {
        return callerTag;
    }

    @Override
    public boolean isProxyModeSet() {
        // True only when the stored proxy mode is the string "2"; it is false before the settings
        // store exists.
        return proxyConfig != null && proxyConfig.getProxyMode().equals("2");
    }

    @Override
    public ProxyController getProxyController() {
        return proxyController;
    }

    /**
     * The period is fixed at construction and used as both the initial delay and the repeat
     * interval, so the first run comes one full period after scheduling.
     */
    static final class AuthScheduleTask extends ScheduledTask {

        private final ProxyAgentImpl agent;
        private final long period;

        public AuthScheduleTask(ProxyAgentImpl agent) {
            this.agent = agent;
            period = this.agent.getAccountConfig().getAuthPeriodMinutes() * 60 * 1000;
            Logger.debug(TAG, "start schedual auth, period: " + period + " ms");
        }

        @Override
        final protected void execute() {
            // Makes the same choice as checkAuthTimestamp, but without the per-process throttle.
            if (this.agent.proxyConfig.isPhoneNumberExpired() ||
                    TextUtils.isEmpty(this.agent.proxyConfig.getPhoneNumber())) {
                authAttempts = 0;
                this.agent.fetchPhoneNumber();
            } else {
                this.agent.refreshAuth();
            }
        }

        @Override
        final protected long getInitialDelay() {
            return period;
        }

        @Override
        final protected long getPeriod() {
            return period;
        }
    }

    static final class NetworkChangeReceiver extends BroadcastReceiver {
        private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

        private final ProxyAgentImpl agent;

        public NetworkChangeReceiver(ProxyAgentImpl agent) {
            this.agent = agent;
        }

        public final void register() {
            // One receiver handles both connectivity changes and Wi-Fi RSSI changes, registered at
            // filter priority 1000.
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.setPriority(1000);
            agent.appContext.registerReceiver(this, filter);
        }

        public final void unregister() {
            agent.appContext.unregisterReceiver(this);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CONNECTIVITY_CHANGE_ACTION)) {
                agent.onNetworkChanged();
            } else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                try {
                    // Errors while reading the Wi-Fi connection info are caught and logged, so the
                    // broadcast callback never throws.
                    WifiInfo info = DeviceInfo.getWifiManager(context).getConnectionInfo();
                    if (info != null) {
                        ProxyAgentImpl.onWifiRssiChanged(info.getRssi());
                    }
                } catch (Throwable e) {
                    Logger.error(TAG, "onReceive error");
                }
            }
        }
    }

    static final class PhoneSignalListener extends PhoneStateListener {

        private final ProxyAgentImpl agent;

        public PhoneSignalListener(ProxyAgentImpl agent) {
            this.agent = agent;
        }

        /**
         * Registration and removal both post to the main thread; stop() nulls its reference right
         * after posting the removal.
         */
        public void listen() {
            agent.postToMain(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.getTelephonyManager(agent.appContext).listen(PhoneSignalListener.this, LISTEN_SIGNAL_STRENGTHS);
                }
            });
        }

        public void stopListening() {
            agent.postToMain(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.getTelephonyManager(agent.appContext).listen(PhoneSignalListener.this, LISTEN_NONE);
                }
            });
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int strength = 0;
            if (signalStrength.isGsm()) {
                strength = signalStrength.getGsmSignalStrength();
                // For GSM, 99 is passed on unchanged and any other value is converted to dBm. For
                // example, 15 gives 15 * 2 - 113 = -83. For CDMA the dBm reading is used directly.
                if (strength != 99) {
                    strength = (strength * 2) - 113;
                }
            } else {
                strength = signalStrength.getCdmaDbm();
            }
            agent.onSignalChanged(strength);
        }
    }
}
