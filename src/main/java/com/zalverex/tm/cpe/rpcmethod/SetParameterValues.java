/*
 * Applies a batch of parameter values from a SetParameterValues request through
 * RemoteConfigManager. The response status is 0 on success, or the error code of any
 * AutoconfigManagerException raised. convert2Map builds the name-to-value map, normalising
 * boolean-typed values, and queues writer threads for the log auto-upload switch and for SNPLUS
 * parameters. Those threads start only after setParameterValues returns without error. On success
 * a broadcast carries the changed names, the parameter key and the request id.
 */
package com.zalverex.tm.cpe.rpcmethod;

import android.util.Log;

import com.zalverex.tm.common.CommUtility;
import com.zalverex.tm.cpe.core.CpeRpcMethodHandler;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.RemoteConfigManager;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeBoolean;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodRequestArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.CpeRpcMethodResponse;
import com.zalverex.tm.cpe.tr069.cperpcmethod.ParameterValuesArgs;
import com.zalverex.tm.cpe.tr069.cperpcmethod.SetParameterValuesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

public class SetParameterValues extends CpeRpcMethodHandler {
	private static final String TAG = "SetParameterValues";

	public SetParameterValues() {
		super();
	}

	/**
	 * Returns the parameter names in list order, or null for a null or empty list, so the
	 * broadcast can carry null rather than an empty array.
	 */
	public String[] listToArray(List<ParameterNode> list) {
		if (list == null || list.size() == 0)
			return null;

		int len = list.size();
		String[] result = new String[len];

		for (int i = 0; i < len; i++) {
			result[i] = list.get(i).getName();
		}
		return result;
	}

	private SetParameterValuesResponse getSetParameterValuesResponse(String strID, int nStatus) {
		SetParameterValuesResponse response = new SetParameterValuesResponse();
		response.setId(strID);
		response.setStatus(nStatus);

		return response;
	}

	@Override
	protected void postHandleCpeRpcMethod(CpeRpcMethodRequestArgs requestArgs, CpeRpcMethodResponse response) {
		;
	}

	@Override
	protected CpeRpcMethodResponse handleCpeRpcMethodRequest(CpeRpcMethodRequestArgs requestArgs) {
		// 0 means success and changes only when an AutoconfigManagerException is caught, which
		// also skips starting the queued threads.
		int code = 0;
		List<ParameterNode> list = null;
		String strParameterKey = "";
		try {
			RemoteConfigManager remoteCm = mContext.getManager(RemoteConfigManager.class);
			ParameterValuesArgs reqArgs = (ParameterValuesArgs) requestArgs;
			list = reqArgs.getParameterList();
			strParameterKey = reqArgs.getParameterKey();
			List<Thread> writes = new ArrayList<Thread>();
			// If convert2Map throws, no value is applied and none of the threads it queued so far
			// are ever started.
			Map<String, String> map = convert2Map(list, writes);
			remoteCm.setParameterValues(map);
			// the log switch and SNPLUS writes go out only once the values are applied
			for (Thread write : writes) {
				write.start();
			}
		} catch (AutoconfigManagerException e) {
			code = e.getErrorCode();
		}

		SetParameterValuesResponse response = this.getSetParameterValuesResponse(requestArgs.getId(), code);
		Log.i(TAG, response.toSoapXml());
		if (code == 0) {
			// broadcast the changed parameter names together with the parameter key and the set id
			mContext.sendBoardCast("tr069.rpcmethod.setparametervalues", listToArray(list), strParameterKey, requestArgs.getId());
		}
		return response;
	}

	/**
	 * Looks up each parameter's node so that boolean-typed values become "true" or "false" via
	 * CommUtility.toBoolean, while other values pass through unchanged. A failed lookup throws
	 * AutoconfigManagerException and aborts the whole conversion. Names containing
	 * Device.X_EOS_TMC.SNPLUS are gathered into one JSON-like string, for example
	 * {"Device.X_EOS_TMC.SNPLUS.A":"1",}.
	 */
	private Map<String, String> convert2Map(List<ParameterNode> list, List<Thread> writes) throws AutoconfigManagerException {
		StringBuffer sb_snplus = new StringBuffer();
		sb_snplus.append("{");

		Map<String, String> result = new HashMap<String, String>();
		for (final ParameterNode para : list) {
			if (this.getParameterNode(para.getName()).getSyntax().getDataType() instanceof DataTypeBoolean) {
				result.put(para.getName(), Boolean.toString(CommUtility.toBoolean(para.getValue())));
			} else {
				result.put(para.getName(), para.getValue());
			}
			
			Log.d(TAG, "name: "+para.getName()+" ,value: "+para.getValue());
			
			if(para.getName().equals("Device.X_EOS_TMC.LogDiagnostics.AutoUploadSwitch")){
				// The thread writes the raw parameter value, not the normalised boolean, to the
				// log_enable global setting.
				writes.add(new Thread() {
					@Override
					public void run() {
						Log.d(TAG, "new thread to deal with auto upload switch");
						SylelorStore.Global.putString(mContext.getAndroidContext().getContentResolver(), "log_enable", para.getValue());
					}
				});
				Log.d(TAG, "end set auto upload switch...");
			}
			
			if(para.getName().contains("Device.X_EOS_TMC.SNPLUS")){
				Log.d(TAG, "SNPLUS: "+para.getName());
				sb_snplus.append("\""+para.getName()+"\":\"").append(para.getValue()+"\",");
			}
			
		}
		sb_snplus.append("}");
		final String snplusJsonString = sb_snplus.toString();
		Log.d(TAG, "the json string for snplus: "+snplusJsonString+" ,length: "+snplusJsonString.length());
		
		// An empty buffer is "{}", with length 2, so the SNPLUS thread is queued only when at
		// least one SNPLUS parameter was appended.
		if(snplusJsonString.length() > 2){
			Log.d(TAG, "test cpe broadcast begin...");
			writes.add(new Thread() {
				@Override
				public void run() {
					Log.d(TAG, "new thread to deal with SNPLUS");
					// For {"N":"v",}, lastIndexOf(",") finds the final comma, and joining the text
					// before and after it gives {"N":"v"}, which is stored as the message data.
					Msg broadcastMsg = new Msg();
					broadcastMsg.mTitle = "cvc_x_eos_tmc.snplus";
					broadcastMsg.mUserId = "cpe3";
					broadcastMsg.mSource = 3;
					broadcastMsg.mCategory = 9;
					broadcastMsg.mExtra="tmc.snplus";
					// drop the trailing comma before the closing brace
					broadcastMsg.mData = snplusJsonString.substring(0, snplusJsonString.lastIndexOf(",")) + snplusJsonString.substring(snplusJsonString.lastIndexOf(",")+1);
					SylelorStore.Messages.putMessage(mContext.getAndroidContext().getContentResolver(), broadcastMsg);
					Log.d(TAG, "broadcastMsg.mData:"+broadcastMsg.mData);
				}
			});
			Log.d(TAG, "test cpe broadcast end...data: ");
		}
		return result;
	}

	/**
	 * AutoConfigManager is fetched from the context on every call, and convert2Map calls this once
	 * per parameter.
	 */
	private ParameterNode getParameterNode(String name) throws AutoconfigManagerException {
		AutoConfigManager autoConfigManager = mContext.getManager(AutoConfigManager.class);
		return autoConfigManager.getParameterNode(name);
	}
}
