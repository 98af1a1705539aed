package com.zalverex.tm.cpe.tr069.cperpcmethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.SetParameterAttributesStruct;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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

    @Test
    public void indentedStructsKeepTheirNamesAndValues() {
        ParameterValuesArgs set = new SetParameterValuesRequest(envelope("43",
                "<cwmp:SetParameterValues>\n <ParameterList>\n  <ParameterValueStruct>\n"
                + "   <Name>Device.LAN.IPAddress</Name>\n   <Value>10.0.0.2</Value>\n"
                + "  </ParameterValueStruct>\n </ParameterList>\n <ParameterKey>k1</ParameterKey>\n"
                + "</cwmp:SetParameterValues>")).getCpeRpcMethodRequestArgs();
        ParameterNode node = set.getParameterList().get(0);
        assertEquals("Device.LAN.IPAddress", node.getName());
        assertEquals("10.0.0.2", node.getValue());

        MessageNotifyArgs notify = new MessageNotifyRequest(envelope("44",
                "<cwmp:MessageNotify>\n <ParameterList>\n  <ParameterValueStruct>\n"
                + "   <Name>Title</Name>\n   <Value>Hello</Value>\n  </ParameterValueStruct>\n"
                + "  <ParameterValueStruct>\n   <Name>SendTime</Name>\n   <Value>5</Value>\n"
                + "  </ParameterValueStruct>\n </ParameterList>\n</cwmp:MessageNotify>"))
                .getCpeRpcMethodRequestArgs();
        assertEquals("Hello", notify.getTitle());
        assertEquals(Integer.valueOf(5), notify.getSendTime());
    }

    @Test
    public void eachAttributeStructGetsItsOwnAccessList() {
        List<SetParameterAttributesStruct> list = new SetParameterAttributesRequest(envelope("45",
                "<cwmp:SetParameterAttributes>\n <ParameterList>\n"
                + "  <SetParameterAttributesStruct>\n   <Name>Device.A</Name>\n"
                + "   <NotificationChange>1</NotificationChange>\n   <Notification>2</Notification>\n"
                + "   <AccessListChange>1</AccessListChange>\n   <AccessList></AccessList>\n"
                + "  </SetParameterAttributesStruct>\n  <SetParameterAttributesStruct>\n"
                + "   <Name>Device.B</Name>\n   <NotificationChange>0</NotificationChange>\n"
                + "   <Notification>0</Notification>\n   <AccessListChange>0</AccessListChange>\n"
                + "   <AccessList></AccessList>\n  </SetParameterAttributesStruct>\n"
                + " </ParameterList>\n</cwmp:SetParameterAttributes>")).getCpeRpcMethodRequestArgs()
                .getParameterList();
        assertEquals("Device.A", list.get(0).getName());
        assertEquals(Integer.valueOf(2), list.get(0).getNotification());
        assertTrue(list.get(0).isNotificationChange());
        assertEquals(Collections.emptyList(), list.get(0).getAccessList());
        assertEquals("Device.B", list.get(1).getName());

        list = new SetParameterAttributesRequest(envelope("46", "<cwmp:SetParameterAttributes>"
                + "<ParameterList><SetParameterAttributesStruct><Name>Device.A</Name>"
                + "<NotificationChange>0</NotificationChange><Notification>0</Notification>"
                + "<AccessListChange>1</AccessListChange><AccessList><string>Subscriber</string>"
                + "</AccessList></SetParameterAttributesStruct><SetParameterAttributesStruct>"
                + "<Name>Device.B</Name><NotificationChange>0</NotificationChange>"
                + "<Notification>0</Notification><AccessListChange>1</AccessListChange>"
                + "<AccessList></AccessList></SetParameterAttributesStruct></ParameterList>"
                + "</cwmp:SetParameterAttributes>")).getCpeRpcMethodRequestArgs().getParameterList();
        assertEquals(Arrays.asList("Subscriber"), list.get(0).getAccessList());
        assertEquals(Collections.emptyList(), list.get(1).getAccessList());
    }

    @Test
    public void emptyKeysAndPathReadAsEmptyText() {
        assertEquals("", new SetParameterValuesRequest(envelope("47", "<cwmp:SetParameterValues>"
                + "<ParameterList><ParameterValueStruct><Name>Device.LAN.IPAddress</Name>"
                + "<Value>10.0.0.2</Value></ParameterValueStruct></ParameterList>"
                + "<ParameterKey></ParameterKey></cwmp:SetParameterValues>"))
                .getCpeRpcMethodRequestArgs().getParameterKey());
        assertEquals("", new AddObjectRequest(envelope("48", "<cwmp:AddObject>"
                + "<ObjectName>Device.LAN.DHCPOption.</ObjectName><ParameterKey></ParameterKey>"
                + "</cwmp:AddObject>")).getCpeRpcMethodRequestArgs().getParameterKey());
        ChangeDUStateArgs du = (ChangeDUStateArgs) new ChangeDUStateRequest(envelope("49",
                "<cwmp:ChangeDUState><Operations xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:type=\"cwmp:UninstallOpStruct\"><UUID>u-1</UUID><Version></Version></Operations>"
                + "<CommandKey></CommandKey></cwmp:ChangeDUState>")).getCpeRpcMethodRequestArgs();
        assertEquals("", du.getCommandKey());
        assertEquals(1, du.getOperations().length);
        assertNull(((ChangeDUStateArgs.UninstallOpStruct) du.getOperations()[0]).getVersion());
    }

    @Test(expected = IllegalArgumentException.class)
    public void setParameterAttributesWithAShortStructIsNoRequest() {
        new SetParameterAttributesRequest(envelope("50", "<cwmp:SetParameterAttributes><ParameterList>"
                + "<SetParameterAttributesStruct><Name>Device.A</Name></SetParameterAttributesStruct>"
                + "</ParameterList></cwmp:SetParameterAttributes>"));
    }

    @Test
    public void getParameterNamesReadsAnEmptyPathAndTextBooleans() {
        GetParameterNamesArgs names = new GetParameterNamesRequest(envelope("50",
                "<cwmp:GetParameterNames><ParameterPath></ParameterPath><NextLevel>true</NextLevel>"
                + "</cwmp:GetParameterNames>")).getCpeRpcMethodRequestArgs();
        assertEquals("", names.getParameterPath());
        assertTrue(names.isNextLevel());
    }
}
