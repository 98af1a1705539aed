/*
 * Shows a countdown notice at the bottom of the screen and then wipes user data. onCreate posts
 * the first tick to a Handler, which rewrites the title once a second and finishes the activity
 * when the count passes zero. The wipe is started by the button, and again from onStop and
 * onDestroy, so finishing or leaving the screen also triggers it. Each call runs
 * rebootWipeUserData on its own new thread.
 */
package com.zalverex.tm.cpe.softwaremodule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RecoverySystem;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalverex.tm.cpe.R;

import java.io.IOException;

public class FactoryResetActivity extends Activity {
    private final String TAG = "FactoryResetActivity";
    private TextView factoryResetNotifyTitle;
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
        setContentView(R.layout.factoryreset_notify_message);
        Log.i(TAG, "========FactoryResetActivity = factory reset =============");
        factoryResetNotifyTitle=(TextView) findViewById(R.id.factoryreset_message_title);
        executeNow=(Button)findViewById(R.id.execute_now_button);
        executeNow.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doFactoryReset();
            }
        });
        Log.i(TAG, "========FactoryResetActivity = factory reset ============="+factoryResetNotifyTitle);
        // The first tick is queued rather than run directly, so it is handled after onCreate
        // returns, when the title view has already been looked up.
        Message msg=new Message();
        msg.what=factoryReset;
        handler.sendMessage(msg);
    }
    /**
     * Message code shared by the first tick and every rescheduled tick; any other code is ignored.
     */
    private final int factoryReset=9999;
    private int time=30;
    private Handler handler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case factoryReset:
                // Post-decrement shows the current count before lowering it. Starting at 30, the
                // title reads 30, 29, down to 0, and after 0 the value is -1, so the activity
                // finishes about 30 seconds after creation.
                factoryResetNotifyTitle.setText(time--+"秒后恢复出厂设置!");
                if(time<0){
                    finish();
                }
                else
                {
                    Message msg1=new Message();
                    msg1.what=factoryReset;
                    handler.sendMessageDelayed(msg1, 1000);
                }     
                break;

            default:
                break;
            }
        };
    };
    
    private void doFactoryReset(){
        new Thread(){
            public void run() {
                try {
                    RecoverySystem.rebootWipeUserData(FactoryResetActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on destory!!!");
        doFactoryReset();
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "on stop!!!");
        super.onStop();
        doFactoryReset();
    }
}
