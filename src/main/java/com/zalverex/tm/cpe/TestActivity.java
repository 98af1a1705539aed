/*
 * Runs a one-shot self-check of the box's network and shows live CPU and memory figures on a
 * single screen. A tap on the start button launches a background thread that posts numbered
 * messages to mainHandler, which fills in each result row on the main thread and hides its
 * spinner. Probe results are exchanged through the shared values map, and nativeDiagnostics fills
 * it from the key/value inputs set just before each call. A connectivity receiver keeps
 * isConnected current, and the cable and reachability rows read it. A separate loop started once
 * per activity refreshes CPU and memory until the activity is destroyed.
 */
package com.zalverex.tm.cpe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalverex.tm.common.WifiUtil;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.diagnostics.DiagnosticsComponent;
import com.zalverex.tm.cpe.diagnostics.method.CPUMemeryInfo;
import com.zalverex.tm.cpe.diagnostics.method.IPPingCommand;
import com.zalverex.tm.cpe.monitor.monitortask.NetWorkUtil;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity {
    /**
     * The six codes match the literal cases in mainHandler's switch (1001 to 1006), so a
     * renumbered field must also change its case label.
     */
    private int showCableMessage = 1001;
    private int showIPMessage = 1002;
    private int showNETMessage = 1003;
    private int showDNSMessage = 1004;
    private int showCPUMessage = 1005;
    private int clean = 1006;

    private static final String TAG = "NativeDiagnosticsActivity";

    private TextView cable_status;
    private TextView ip_address;
    private TextView gateway_reachable;
    private TextView out_net_reachable;
    private TextView dns_status;
    private TextView cpu_status;
    private TextView memery_status;
    private Button startButton;
    private Button locationButton;

    private ProgressBar cable_status_progressBar;
    private ProgressBar ip_address_progressBar;
    private ProgressBar gateway_progressBar;
    private ProgressBar out_net_reachable_progressBar;
    private ProgressBar dns_status_progressBar;
    private ProgressBar cpu_status_progressBar;
    private ProgressBar memery_status_progressBar;

    private IPPingCommand mPing;
    private CPUMemeryInfo mCPUMemeryInfo;
    /**
     * Written by the diagnostics thread and the CPU loop, and read on the main thread, all through
     * the same synchronized instance.
     */
    private Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Set by the diagnostics thread after it starts the CPU loop, so later runs of
     * startDiagnostics skip starting a second loop in this activity.
     */
    private boolean isCpuThreadStart = false;
    private boolean isMemeryThreadStart = false;

    private WifiUtil mWifiUtil = null;

    private DiagnosticsManager mDiagnosticsManager;

    /**
     * The two ping targets come from the cfg (keys selfcheck_net_host and selfcheck_dns_host),
     * with the box's fixed targets as defaults.
     */
    private DataConfig mDataConfig = new DataConfig();

    /**
     * Listens only for connectivity changes; each one updates isConnected, and onDestroy undoes
     * the registration.
     */
    private void registerBroadcastReceiver() {
        IntentFilter keeyAliveIntentFilter = new IntentFilter();
        keeyAliveIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getBaseContext().registerReceiver(mBroadcastReceiver, keeyAliveIntentFilter);
    }

    /**
     * Stays false until the first connectivity broadcast arrives, so a check started before that
     * reports no cable and unreachable hosts.
     */
    private boolean isConnected = false;

    /**
     * Runs on the main thread, and so does mainHandler, which reads isConnected.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG,"mBroadcastReceiver "+action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // A missing active network counts as not connected, the same as one that exists
                // but is unavailable.
                if (info == null || !info.isAvailable()) {
                    // 当前的网络不可用
                    isConnected = false;
                } else {
                    // 当前的网络连接可使用
                    isConnected = true;
                }
            }

        }
    };

    /**
     * Must run after setContentView, since every findViewById here looks up a view in that layout.
     */
    private void init() {
        mDiagnosticsManager = new DiagnosticsComponent();

        cable_status = (TextView) findViewById(R.id.cable_status);
        ip_address = (TextView) findViewById(R.id.ip_address);
        gateway_reachable = (TextView) findViewById(R.id.gateway_reachable);
        out_net_reachable = (TextView) findViewById(R.id.out_net_reachable);
        dns_status = (TextView) findViewById(R.id.dns_status);
        cpu_status = (TextView) findViewById(R.id.cpu_status);
        memery_status = (TextView) findViewById(R.id.memery_status);

        startButton = (Button) findViewById(R.id.start_button);
        locationButton = (Button) findViewById(R.id.my_location);

        cable_status_progressBar = (ProgressBar) findViewById(R.id.cable_status_progressBar);
        ip_address_progressBar = (ProgressBar) findViewById(R.id.ip_address_progressBar);
        gateway_progressBar = (ProgressBar) findViewById(R.id.gateway_progressBar);
        out_net_reachable_progressBar = (ProgressBar) findViewById(R.id.out_net_reachable_progressBar);
        dns_status_progressBar = (ProgressBar) findViewById(R.id.dns_status_progressBar);
        cpu_status_progressBar = (ProgressBar) findViewById(R.id.cpu_status_progressBar);
        memery_status_progressBar = (ProgressBar) findViewById(R.id.memery_status_progressBar);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startDiagnostics();
                    // The button is disabled only if startDiagnostics returned without throwing;
                    // the DNS step (code 1004) enables it again.
                    startButton.setEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Both objects are built here, but the probes below go through mDiagnosticsManager by
        // name, not through these fields.
        mPing = new IPPingCommand();
        mCPUMemeryInfo = new CPUMemeryInfo();
    }

    /**
     * Created with no Looper, so it is bound to the thread that builds the activity, the main
     * thread, and every view update below runs there.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each case fills one row and hides its spinner. Cases 1001 and 1002 read device state
            // directly, 1003 to 1005 parse strings from values, and 1006 resets the screen.
            switch (msg.what) {
                // 网络连接通信状态 
                case 1001:
                    if (isConnected) {
                        cable_status.setText("Accessed");
                    } else {
                        cable_status.setText("Not connected, check the Ethernet port!");
                    }
                    cable_status_progressBar.setVisibility(View.GONE);
                    break;

                // 获取IP地址状态
                case 1002:
                    // A null or empty address gets the advice text instead, so the row never stays
                    // blank.
                    String ipaddress = NetWorkUtil.getLocalIpAddress();
                    if (ipaddress == null || ipaddress.equals("")) {
                        ip_address.setText("Did not obtain an IP address, check the network cable into the state!");
                    } else {
                        ip_address.setText(ipaddress);
                    }

                    ip_address_progressBar.setVisibility(View.GONE);
                    break;

                case 1003:
                    // A missing or unparsable count throws inside the try and leaves 0, which
                    // shows both rows as "no" even when isConnected is true. Both rows come from
                    // this one ping count.
                    int ping_status = 0;
                    try {
                        ping_status = Integer.parseInt(values.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //判断网络连接状态
                    if (ping_status > 0 && isConnected) {
                        gateway_reachable.setText("yes");
                        out_net_reachable.setText("yes");
                    } else {
                        gateway_reachable.setText("no");
                        out_net_reachable.setText("no");
                    }

                    gateway_progressBar.setVisibility(View.GONE);
                    out_net_reachable_progressBar.setVisibility(View.GONE);
                    break;

                case 1004:
                    // This reads the same SuccessCount key, which now holds the second ping's
                    // result. An error is shown only when the gateway row says "yes" and that
                    // count is 0. A "no" gateway row always gives "DNS resolution normal".
                    int dns_status_int = 0;
                    try {
                        dns_status_int = Integer.parseInt(values.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 判断域名解析状态
                    if (gateway_reachable.getText().equals("yes") && dns_status_int == 0) {
                        dns_status.setText("DNS resolution error");
                    } else {
                        dns_status.setText("DNS resolution normal");
                    }
                    
                    // The DNS step is the last one the diagnostics thread posts, so a new run is
                    // allowed again from here.
                    startButton.setEnabled(true);
                    dns_status_progressBar.setVisibility(View.GONE);
                    break;
                // CPU Memery 信息
                case 1005:
                    String cpuResult;
                    String ramResult;
                    String ramTotal;
                    float cpuPercent;
                    int ramPercent;
                    int ramToltal;
                    try {
                        //获取CPU内存信息
                        cpuResult = values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults");
                        // Takes the text between the first "$" and the next "|". For example
                        // "a$37.5|b" gives 37.5, which is above 50 and turns the row red. A
                        // missing key or a string without "$" throws and skips the whole update.
                        cpuPercent = Float.parseFloat(cpuResult.split("\\$")[1].split("\\|")[0]);
                        
                        ramResult = values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults");
                        ramPercent = Integer.parseInt(ramResult.split("\\$")[1].split("\\|")[0]);
                        
                        ramTotal = values.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal");
                        ramToltal = Integer.parseInt(ramTotal);
                        
                        // CPU 状态
                        if (cpuPercent > 50) {
                            cpu_status.setTextColor(Color.RED);
                        } else {
                            cpu_status.setTextColor(Color.GREEN);
                        }
                        // The memory row shows (total − MemoryResults figure)/1024 over total/1024
                        // with integer division. For example 2048000 and 1024000 give
                        // "1000M/2000M".
                        DecimalFormat df = new DecimalFormat("0.00");
                        cpu_status.setText(df.format(cpuPercent) + "%");
                        // Memery 状态
                        memery_status.setText(((ramToltal-ramPercent)/1024) + "M/" + (ramToltal/1024) + "M");

                        // The spinners are hidden only after all three values parse; on any
                        // exception the rows keep their old text and spinners.
                        cpu_status_progressBar.setVisibility(View.GONE);
                        memery_status_progressBar.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1006:
                    cleanResult();
                    break;
                default:
                    break;
            }
        	// Drops any still-queued messages with the same code, so when several CPU updates pile
        	// up while the main thread is busy, only the first is drawn and the rest are
        	// discarded.
        	mainHandler.removeMessages(msg.what);
        }
    };
    
    /**
     * Blanks every result row and shows every spinner again, so a new run starts from an empty
     * screen.
     */
    private void cleanResult(){
        cable_status.setText("");
        ip_address.setText("");
        gateway_reachable.setText("");
        out_net_reachable.setText("");
        dns_status.setText("");
        cpu_status.setText("");
        memery_status.setText("");

        cable_status_progressBar.setVisibility(View.VISIBLE);
        ip_address_progressBar.setVisibility(View.VISIBLE);
        gateway_progressBar.setVisibility(View.VISIBLE);
        out_net_reachable_progressBar.setVisibility(View.VISIBLE);
        dns_status_progressBar.setVisibility(View.VISIBLE);
        cpu_status_progressBar.setVisibility(View.VISIBLE);
        memery_status_progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * The lock covers only creating and starting the thread; the diagnostics themselves run after
     * this method returns.
     */
    private synchronized void startDiagnostics() {
        Thread diagnosticsThread = new Thread() {
            public void run() {

                Message msg;
                msg = mainHandler.obtainMessage();
                // The clear message is queued first on the same handler, so the screen is reset
                // before the cable and IP rows are filled.
                msg.what = clean;
                mainHandler.sendMessage(msg);
                // cable state
                msg = mainHandler.obtainMessage();
                msg.what = showCableMessage;
                mainHandler.sendMessage(msg);

                //get ip state
                msg = mainHandler.obtainMessage();
                msg.what = showIPMessage;
                mainHandler.sendMessage(msg);

                //get CPU Memery State
                if (!isCpuThreadStart) {
                    // The loop runs until the activity is destroyed and posts code 1005 after each
                    // probe, then sleeps one second. Each cycle therefore takes at least a second
                    // plus the probe time.
                    Thread thread = new Thread() {
                        public void run() {
                            while (!isDestroyed()) {
                                Message msg2 = mainHandler.obtainMessage();
                                // Do cpu Memery diagnostics
                                values.put("Device.LAN.CPUMemoryDiagnostics.CPUNumber","1");
                                // These inputs are written again each cycle because the
                                // diagnostics thread clears values before its ping steps.
                                values.put("Device.LAN.CPUMemoryDiagnostics.CPUInterval","500");
                                values.put("Device.LAN.CPUMemoryDiagnostics.MemoryNumber","1");
                                values.put("Device.LAN.CPUMemoryDiagnostics.MemoryInterval","500");
                                // This probe runs on the CPU loop thread and writes to the same
                                // values map that the ping steps below use.
                                mDiagnosticsManager.nativeDiagnostics(values,
                                    "CPUMemeryInfo");
                                msg2.what = showCPUMessage;
                                mainHandler.sendMessage(msg2);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    };
                    thread.start();
                    isCpuThreadStart = true;
                }

                // 获取NET是否连接通畅状态
                values.clear();
                // The map is cleared so the ping step starts from only the keys set here: two
                // repetitions, a 10000 timeout and the configured host.
                msg = mainHandler.obtainMessage();
                    values.put("Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "2");
                    values.put("Device.LAN.IPPingDiagnostics.Timeout", "10000");
                    values.put("Device.LAN.IPPingDiagnostics.Host",
                            mDataConfig.getProperty("selfcheck_net_host", "115.239.210.27"));
                    mDiagnosticsManager.nativeDiagnostics(values,
                            "IPPingCommand");
                    try {
                        // The result is posted only after this fixed five-second wait.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                // Sent after the wait, so case 1003 reads whatever SuccessCount is in values at
                // that moment.
                msg.what = showNETMessage;
                mainHandler.sendMessage(msg);

                // 获取DNS 解析IP状态
                msg = mainHandler.obtainMessage();
                    // The repetition and timeout keys are set again and only Host changes, so this
                    // ping's results replace the previous one's in the same keys.
                    values.put("Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "2");
                    values.put("Device.LAN.IPPingDiagnostics.Timeout", "10000");
                    values.put("Device.LAN.IPPingDiagnostics.Host",
                            mDataConfig.getProperty("selfcheck_dns_host", "www.baidu.com"));
                    mDiagnosticsManager.nativeDiagnostics(values,
                            "IPPingCommand");
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                // The last message of a run; handling it enables the start button again.
                msg.what = showDNSMessage;
                mainHandler.sendMessage(msg);
            }
        };
        diagnosticsThread.start();
    }

    /**
     * The receiver is registered before init, so connectivity updates can arrive before the button
     * can be pressed.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_diagnostics);
        registerBroadcastReceiver();
        init();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the receiver is released here; the CPU loop stops on its own once isDestroyed() becomes
     * true.
     */
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

}
