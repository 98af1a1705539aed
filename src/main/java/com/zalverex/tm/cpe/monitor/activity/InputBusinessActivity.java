/*
 * Collects a business number and password from a form and, on confirm, sends them as two named
 * parameter nodes through MonitorManager's callAcsWhenBoot, then closes. onCreate inflates the
 * layout and wires both buttons. Cancel only clears the fields, and the back key is kept from
 * closing the form.
 */
package com.zalverex.tm.cpe.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalverex.tm.cpe.CpeAndroidService;
import com.zalverex.tm.cpe.R;
import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.manager.MonitorManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;

import java.util.ArrayList;
import java.util.List;

public class InputBusinessActivity extends Activity{
    private EditText businessNumber;
    private EditText businessPassword;
    private Button sureButton;
    private Button cancleButton;
 
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_message);
        // Must run after setContentView, because the view lookups return null before the layout is
        // inflated.
        registerListener();
    }
    private void registerListener(){
        businessNumber = (EditText) this.findViewById(R.id.business_number);
        businessPassword = (EditText) this.findViewById(R.id.business_password);
        sureButton = (Button) findViewById(R.id.business_sure_button);
        cancleButton = (Button) findViewById(R.id.business_cancle_button);
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //将数据请求更新，通知服务器
            	String username = businessNumber.getText().toString();
            	String password = businessPassword.getText().toString();  
                System.out.println("username:"+username);
                // Both nodes go into one list and are handed over in a single call; empty fields
                // are sent as empty strings, not skipped.
                List<ParameterNode> params = new ArrayList<ParameterNode>();
                ModifiableParameterNode businessNumberNode = new ModifiableParameterNode();
                businessNumberNode.setName("Device.X_JRM_TMC.X_UTC.BusinessNumber");
                businessNumberNode.setValue(username);
                
                ModifiableParameterNode businessPasswordNode = new ModifiableParameterNode();
                businessPasswordNode.setName("Device.X_JRM_TMC.X_UTC.BusinessPasword");
                businessPasswordNode.setValue(password); 
                params.add(businessNumberNode);
                params.add(businessPasswordNode);
                CpeAndroidService.getCpeManager(MonitorManager.class).callAcsWhenBoot(params);
                // Finishing right after the call closes the form whatever the manager does with
                // the values.
                InputBusinessActivity.this.finish();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only empties both fields; it sends nothing and leaves the activity open.
                businessNumber.setText("");
                businessPassword.setText("");
            }
        });
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so the back key
        // does not close this form.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return false;
        }
        return super.onKeyDown(keyCode, event);
      }
}
