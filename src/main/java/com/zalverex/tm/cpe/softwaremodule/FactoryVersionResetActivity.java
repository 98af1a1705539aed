/*
 * Shows a countdown notice at the bottom of the screen and then reboots the device into recovery
 * mode. onCreate posts a first tick to a Handler, which updates the title every second and
 * finishes the activity once the count has passed zero. The reboot is requested from the button
 * and again from onStop and onDestroy, so finishing or leaving the screen also triggers it, each
 * time on a fresh background thread.
 */
package com.zalverex.tm.cpe.softwaremodule;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.tm.cpe.R;

public class FactoryVersionResetActivity extends Activity {
    private final String TAG = "FactoryVersionResetActivity";
    private TextView factoryVersionResetNotifyTitle;
    private Button executeNow;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.x = 0;
        
        // place the window at the bottom of the screen
        layoutParams.y = dm.heightPixels;
        setContentView(R.layout.factoryverreset_notify_message);
        Log.i(TAG, "========FactoryVersionResetActivity = factory version reset =============");
        factoryVersionResetNotifyTitle=(TextView) findViewById(R.id.factoryverreset_message_title);
        executeNow=(Button)findViewById(R.id.execute_now_button);
        executeNow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doFactoryVersionReset();
            }
        });
        Log.i(TAG, "========FactoryVersionResetActivity = factory version reset ============="+factoryVersionResetNotifyTitle);
        Message msg=new Message();
        msg.what=factoryVersionReset;
        // The message is queued, not handled inline, so the first update runs after onCreate has
        // bound the title view.
        handler.sendMessage(msg);
    }
    /**
     * Message code for countdown ticks; the same value is reused for each rescheduled message.
     */
    private final int factoryVersionReset=9999;
    private int time=30;
    private Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case factoryVersionReset:
                // time-- displays the count and then lowers it. The values 30 down to 0 are shown
                // one second apart, and the check after showing 0 sees -1 and finishes.
                factoryVersionResetNotifyTitle.setText(time--+"秒后恢复出厂版本!");
                if(time<0){
                    finish();
                }
                else
                {
                    Message msg1=new Message();
                    msg1.what=factoryVersionReset;
                    handler.sendMessageDelayed(msg1, 1000);
                }     
                break;

            default:
                break;
            }
        };
    };
    
    private void doFactoryVersionReset(){
        new Thread(){
            public void run() {
                try {
                    // The call requires the reboot permission. Any Throwable, including a
                    // SecurityException from a missing permission, is printed and the thread ends.
                    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);           
                    pm.reboot("recovery"); 
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on destory!!!");
        doFactoryVersionReset();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "on stop!!!");
        super.onStop();
        doFactoryVersionReset();
    }
}
