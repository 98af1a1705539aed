package com.zalverex.tm.cpe.softwaremodule;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RecoverySystem;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.container.upgrade.TaskModel;
import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.CpeRpcMethodListener;
import com.zalverex.tm.cpe.core.manager.SoftwaremoduleManager;
import com.zalverex.tm.cpe.core.manager.listener.OperatorListner;
import com.zalverex.tm.cpe.softwaremodule.upgrand.DownloadListener;
import com.zalverex.tm.cpe.softwaremodule.upgrand.DownloadTask;
import com.zalverex.tm.cpe.softwaremodule.upgrand.SoftwareModuleConstants;
import com.zalverex.tm.cpe.softwaremodule.upgrand.UpgradTask;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodCallback;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.AcsRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.TransferCompleteRequest;
import com.zalverex.tm.cpe.tr069.common.FaultStruct;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Software module: installs, uninstalls and starts apps through UpgradTask, and carries out the
 * files the ACS sends with Download, reporting TRANSFER COMPLETE.
 */
public class SoftwareModuleComponent extends CpeComonent implements SoftwaremoduleManager {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(SoftwareModuleComponent.class);

    private CpeContext mContext;

    private HandlerThread mHandlerThread;

    public SoftwareModuleComponent() {
        mHandlerThread = new HandlerThread("SoftwareModuleHandler");
        mHandlerThread.start();
    }

    /**
     * Runs the steps UpgradTask posts by message code, as ChangeDUState does; one per UpgradTask.
     */
    private class UpgradHandler extends Handler {
        private UpgradTask mUpgradTask;

        UpgradHandler() {
            super(mHandlerThread.getLooper());
            mUpgradTask = new UpgradTask(mContext.getAndroidContext(), this);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SoftwareModuleConstants.DOWNLOAD:
                mUpgradTask.executeInstall();
                break;
            case SoftwareModuleConstants.INSTALL:
                mUpgradTask.installCallBack();
                break;
            case SoftwareModuleConstants.UNINSTALL:
                mUpgradTask.uninstallCallBack();
                break;
            case SoftwareModuleConstants.ONCONNECTFAIL:
                mUpgradTask.reconnectToJrm(msg.getData().getInt("RECONNECTMETHOD"));
                break;
            default:
                LOG.info("not implement method " + msg.what);
                break;
            }
        }
    }

    private UpgradTask newUpgradTask() {
        return new UpgradHandler().mUpgradTask;
    }

    @Override
    public void setContext(CpeContext context) {
        mContext = context;
    }

    @Override
    protected void onStart() throws Exception {
        super.onStart();
        // the Download RPC's broadcast; isKey=false hands its 12 values keyed "0".."11"
        mContext.registerTr069Listener(new CpeRpcMethodListener("tr069.rpcmethod.download", false) {
            @Override
            public void onReceive(Map<String, String> params, String commandKey, String requestId) {
                download(params, commandKey, requestId);
            }
        });
    }

    /**
     * Callers pass: name, version, download url, install type, run immediately, boot start.
     */
    @Override
    public void install(String name, String version, String url, int installType,
            boolean runImmediately, boolean bootStart, OperatorListner l) {
        newUpgradTask().install(name, version, url, installType, runImmediately, bootStart,
                SoftwareModuleConstants.DOWNLOAD_APP, l, null);
    }

    @Override
    public void update(String name, String version, String url, int installType,
            boolean runImmediately, boolean bootStart, OperatorListner l) {
        install(name, version, url, installType, runImmediately, bootStart, l);
    }

    @Override
    public void uninstall(String appPkg, int flag, OperatorListner l) {
        newUpgradTask().uninstall(appPkg, flag, l);
    }

    @Override
    public void start(String appPkg, OperatorListner l) {
        newUpgradTask().start(appPkg, l);
    }

    @Override
    public void stop(String appPkg, OperatorListner l) {
        ActivityManager am = (ActivityManager) mContext.getAndroidContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        try {
            am.forceStopPackage(appPkg);
            if (l != null) {
                l.onStopSuccess(appPkg);
            }
        } catch (SecurityException e) {
            LOG.error("stop " + appPkg + " failed", e);
            if (l != null) {
                l.onStopFailed(appPkg);
            }
        }
    }

    /**
     * OperatorListner has no result for a command, so the exit code is only logged.
     */
    @Override
    public void executeCmd(String cmd, OperatorListner l) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            LOG.info("executeCmd " + cmd + " exit:" + process.waitFor());
        } catch (Exception e) {
            LOG.error("executeCmd " + cmd + " failed", e);
        }
    }

    /**
     * Params "0".."11": commandKey, fileType, url, userName, password, fileSize, targetFileName,
     * delaySeconds, successUrl, failureUrl, storagePath, appType.
     */
    private void download(Map<String, String> params, String commandKey, String requestId) {
        String fileType = params.get("1");
        String url = params.get("2");
        String target = params.get("6");
        LOG.info("download " + fileType + " from " + url);

        TransferCompleteRequest request = new TransferCompleteRequest();
        request.setId(requestId);
        request.setCommandKey(commandKey);
        request.setStartTime(String.valueOf(CommUtility.getCurrentTime()));

        if (SoftwareModuleConstants.DOWNLOAD_APP.equals(fileType)) {
            // the target file name names the package, as the UUID does in ChangeDUState
            newUpgradTask().install(target, "1.0", url, TaskModel.TYPE_APP, false, true, fileType,
                    new TransferListener(request), params.get("11"));
            return;
        }
        String dir;
        if (SoftwareModuleConstants.DOWNLOAD_WALLPAPER_FILE.equals(fileType)) {
            dir = SoftwareModuleConstants.DOWNLOAD_DEFAULT_PATH + File.separator
                    + SoftwareModuleConstants.WALLPAPER_DIR;
        } else if (SoftwareModuleConstants.DOWNLOAD_IMAGE.equals(fileType)
                || SoftwareModuleConstants.DOWNLOAD_IMAGE_WITH_NOTYFY.equals(fileType)
                || SoftwareModuleConstants.DOWNLOAD_LOGO.equals(fileType)
                || SoftwareModuleConstants.DOWNLOAD_BOOT_SOUND_FILE.equals(fileType)) {
            dir = SoftwareModuleConstants.DOWNLOAD_DEFAULT_PATH;
        } else {
            LOG.warn("unsupported file type:" + fileType);
            report(request, fault(FaultStruct.FAULTCODE_DOWNLOAD_FAILED, "unsupported file type"), null);
            return;
        }
        String name = StringUtils.isNotEmpty(target) ? target : url.substring(url.lastIndexOf('/') + 1);
        fetch(url, dir, name, fileType, request);
    }

    /**
     * Downloads url into dir/name with DownloadTask on its own thread.
     */
    private void fetch(final String url, final String dir, final String name, final String fileType,
            final TransferCompleteRequest request) {
        final File file = new File(dir, name);
        // DownloadTask makes only the last folder of dir
        file.getParentFile().mkdirs();
        final DownloadListener listener = new DownloadListener(dir, name) {
            /* DownloadTask reports a failed delete twice: the first outcome counts */
            private boolean mDone = false;

            @Override
            public void onDownloadSizeChange(int size) {
                super.onDownloadSizeChange(size);
                if (size == SoftwareModuleConstants.FULL_PERCENT && !mDone) {
                    mDone = true;
                    if (file.exists()) {
                        onDownloaded(fileType, file, request);
                    } else {
                        report(request, fault(FaultStruct.FAULTCODE_DOWNLOAD_FAILED, "download fault"), null);
                    }
                }
            }

            @Override
            public void onDownloadException(int what) {
                if (!mDone) {
                    mDone = true;
                    LOG.error("download " + url + " failed:" + what);
                    report(request, fault(FaultStruct.FAULTCODE_DOWNLOAD_FAILED, "download fault"), null);
                }
            }
        };
        new Thread("SoftwareModuleDownload") {
            @Override
            public void run() {
                new DownloadTask(url, dir, listener, name).run();
            }
        }.start();
    }

    /**
     * Firmware goes to recovery once the ACS has the TransferComplete; other files stay where they
     * were stored.
     */
    private void onDownloaded(String fileType, final File file, TransferCompleteRequest request) {
        LOG.info(fileType + " stored at " + file);
        if (SoftwareModuleConstants.DOWNLOAD_IMAGE.equals(fileType)
                || SoftwareModuleConstants.DOWNLOAD_IMAGE_WITH_NOTYFY.equals(fileType)) {
            report(request, null, new AcsRpcMethodCallback() {
                @Override
                public void onResponse(AcsRpcMethodResponse resp) {
                    try {
                        RecoverySystem.installPackage(mContext.getAndroidContext(), file);
                    } catch (IOException e) {
                        LOG.error("installPackage " + file + " failed", e);
                    }
                }

                @Override
                public void onFailed(AcsRpcMethodResponse resp) {
                }
            });
        } else {
            report(request, null, null);
        }
    }

    /**
     * Informs "7 TRANSFER COMPLETE", then sends the TransferComplete.
     */
    private void report(final TransferCompleteRequest request, final FaultStruct fault,
            final AcsRpcMethodCallback done) {
        InformRequest.EventStruct event = new InformRequest.EventStruct("7 TRANSFER COMPLETE");
        mContext.getAcsAgent().callAcsInform(event, null, new AcsRpcMethodCallback() {
            @Override
            public void onResponse(AcsRpcMethodResponse resp) {
                if (fault != null) {
                    request.setFaultStruct(fault);
                }
                request.setCompleteTime(String.valueOf(CommUtility.getCurrentTime()));
                mContext.getAcsAgent().callAcs(request, done, true);
            }

            @Override
            public void onFailed(AcsRpcMethodResponse resp) {
            }
        }, true);
    }

    private static FaultStruct fault(int code, String text) {
        FaultStruct fault = new FaultStruct();
        fault.setFaultCode(code);
        fault.setFaultString(text);
        return fault;
    }

    /**
     * Reports the outcome of an APK Download; UpgradTask gives 9800 (download) or 9801 (install).
     */
    private class TransferListener implements OperatorListner {
        private TransferCompleteRequest mRequest;

        TransferListener(TransferCompleteRequest request) {
            mRequest = request;
        }

        @Override
        public void onInstallSuccess(String packageName, String version, String url) {
            report(mRequest, null, null);
        }

        @Override
        public void onInstallFailed(String packageName, String version, String url, int error) {
            report(mRequest, fault(error, error == FaultStruct.FAULTCODE_DOWNLOAD_FAILED
                    ? "download fault" : "install fault"), null);
        }

        @Override
        public void onUpdateSuccess(String packageName, String version, String url) {
        }

        @Override
        public void onUpdateFailed(String packageName, String version, String url) {
        }

        @Override
        public void onUninstallSuccess(String packageName) {
        }

        @Override
        public void onUninstallFailed(String packageName) {
        }

        @Override
        public void onStartSuccess(String packageName) {
        }

        @Override
        public void onStartFailed(String packageName) {
        }

        @Override
        public void onStopSuccess(String packageName) {
        }

        @Override
        public void onStopFailed(String packageName) {
        }
    }
}
