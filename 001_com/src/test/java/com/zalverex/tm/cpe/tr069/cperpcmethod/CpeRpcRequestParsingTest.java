package com.zalverex.tm.cpe.tr069.cperpcmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpeRpcRequestParsingTest {

    static String envelope(String id, String body) {
        return "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><SOAP-ENV:Header>"
                + (id == null ? "" : "<cwmp:ID SOAP-ENV:mustUnderstand=\"1\">" + id + "</cwmp:ID>")
                + "</SOAP-ENV:Header><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static final String GET_VALUES = "<cwmp:GetParameterValues><ParameterNames>"
            + "<string>Device.DeviceInfo.SerialNumber</string><string>Device.LAN.IPAddress</string>"
            + "</ParameterNames></cwmp:GetParameterValues>";

    @Test
    public void getParameterValuesGivesItsNamesAndId() {
        GetParameterValuesRequest request = new GetParameterValuesRequest(envelope("42", GET_VALUES));
        assertEquals("GetParameterValues", request.getRpcMethodName());
        assertEquals("42", request.getCpeRpcMethodRequestArgs().getId());
        assertEquals(Arrays.asList("Device.DeviceInfo.SerialNumber", "Device.LAN.IPAddress"),
                request.getCpeRpcMethodRequestArgs().getParameterNames());
    }

    @Test
    public void requestWithoutIdLeavesTheNamesUnread() {
        GetParameterValuesRequest request = new GetParameterValuesRequest(envelope(null, GET_VALUES));
        assertEquals("GetParameterValues", request.getRpcMethodName());
        assertNull(request.getCpeRpcMethodRequestArgs().getParameterNames());
    }
}
