package com.zalverex.tm.cpe.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalverex.tm.cpe.CpeRun;
import com.zalverex.tm.cpe.autoconfig.DataConfig;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.DiagnosticsManager;
import com.zalverex.tm.cpe.diagnostics.listener.LogFileListener;
import com.zalverex.tm.cpe.diagnostics.method.CpeHealthy;
import com.zalverex.tm.cpe.diagnostics.util.CreatLogFile;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sylelor.provider.SylelorStore;
import sylelor.provider.metadata.Msg;

/**
 * The diagnostics the ACS starts with SetParameterValues, through DiagnosticsComponent as the
 * server joins it: what they store, what they report and what they upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    private CpeRun mCpe;

    @Before
    public void startAcs() throws Exception {
        mCpe = new CpeRun();
    }

    @After
    public void stopAll() throws Exception {
        mCpe.stop();
    }

    /** Sets the values over one ACS session (ParameterKey key) and waits for the Inform with event. */
    private String diagnose(String key, String event, String... namesAndValues) throws Exception {
        StringBuilder list = new StringBuilder();
        // Arguments alternate name, value; an odd count throws at namesAndValues[i + 1].
        for (int i = 0; i < namesAndValues.length; i += 2) {
            list.append("<ParameterValueStruct><Name>").append(namesAndValues[i]).append("</Name><Value>")
                    .append(namesAndValues[i + 1]).append("</Value></ParameterValueStruct>");
        }
        // Clearing the log means await can only match an Inform from this session, not an earlier
        // one.
        mCpe.acs.clearLog();
        // The key goes in both the cwmp:ID and ParameterKey, and the callers look for it in the
        // returned Inform.
        mCpe.acs.enqueue("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><SOAP-ENV:Header><cwmp:ID SOAP-ENV:mustUnderstand=\"1\">"
                + key + "</cwmp:ID></SOAP-ENV:Header><SOAP-ENV:Body><cwmp:SetParameterValues><ParameterList>"
                + list + "</ParameterList><ParameterKey>" + key + "</ParameterKey></cwmp:SetParameterValues>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
        // The connection request makes the CPE open a session, in which it receives the queued
        // request.
        mCpe.connectionRequest();
        // The closing tag makes the event code match in full, not as the prefix of a longer code.
        return mCpe.await("Inform", event + "</EventCode>");
    }

    private String stored(String name) throws Exception {
        return mCpe.server.getManager(AutoConfigManager.class).getParameterNode(name).getValue();
    }

    @Test
    public void pingOfLoopbackStoresTimesAndAnUnreachableHostFails() throws Exception {
        mCpe.startAndSettle();
        String inform = diagnose("ping-1", "8 DIAGNOSTICS COMPLETE", "Device.LAN.IPPingDiagnostics.Host",
                "127.0.0.1", "Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "3");
        assertTrue(inform, inform.contains("ping-1"));
        String ping = "Device.LAN.IPPingDiagnostics.";
        assertEquals("Complete", stored(ping + "DiagnosticsState"));
        assertEquals("3", stored(ping + "SuccessCount"));
        assertEquals("0", stored(ping + "FailureCount"));
        assertTrue(Long.parseLong(stored(ping + "MinimumResponseTime")) >= 1);
        // Response times must parse as whole numbers, and the maximum can never be below the
        // average.
        assertTrue(Long.parseLong(stored(ping + "MaximumResponseTime"))
                >= Long.parseLong(stored(ping + "AverageResponseTime")));

        // The same nodes are reused, so the counts must be replaced and not added to: 3 successes
        // before, 0 now, and FailureCount equals the 2 repetitions.
        diagnose("ping-2", "8 DIAGNOSTICS COMPLETE", ping + "Host", "192.0.2.1", ping + "NumberOfRepetitions", "2");
        assertEquals("Error_CannotResolveHostName", stored(ping + "DiagnosticsState"));
        assertEquals("0", stored(ping + "SuccessCount"));
        assertEquals("2", stored(ping + "FailureCount"));
        assertEquals("0", stored(ping + "AverageResponseTime"));
    }

    @Test
    public void diskAndCpuMemoryStoreThisMachinesFigures() throws Exception {
        mCpe.startAndSettle();
        // Apart: a command stores the whole changed map back, and the CPU one would put the 0 back.
        diagnose("disk-1", "8 DIAGNOSTICS COMPLETE", "Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize", "0");
        diagnose("cpu-1", "8 DIAGNOSTICS COMPLETE", "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUNumber", "2",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryNumber", "3",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUInterval", "1",
                "Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryInterval", "1");
        // PhyMemSize was set to 0 by disk-1, so a value over 64 * 1024 = 65536 shows the
        // diagnostic wrote its own figure.
        long ramKb = Long.parseLong(stored("Device.X_JRM_TMC.CheckDiskDiagnostics.PhyMemSize"));
        assertTrue(ramKb > 64 * 1024);
        assertTrue(Long.parseLong(stored("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize")) > 0);
        // The CPU and memory diagnostic must report the same total as the disk one.
        assertEquals(String.valueOf(ramKb), stored("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryToltal"));
        String cpu = stored("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults");
        // There is one "time$percent|" entry per CPUNumber, e.g. "1000$12.50|2000$3.00|".
        // MemoryResults has one "time$free|" entry per MemoryNumber.
        assertTrue(cpu, cpu.matches("(\\d+\\$\\d{1,3}\\.\\d\\d\\|){2}"));
        String memory = stored("Device.X_JRM_TMC.CPUMemoryDiagnostics.MemoryResults");
        assertTrue(memory, memory.matches("(\\d+\\$\\d+\\|){3}"));
        // Splitting on $ and | puts the times at even indices and the values at odd ones, so index
        // 1 is the first free figure.
        long freeKb = Long.parseLong(memory.split("[$|]")[1]);
        assertTrue(freeKb > 0 && freeKb < ramKb);
        // The intervals are in seconds: the samples are a second apart.
        String[] cpuTimes = cpu.split("[$|]");
        // Indices 0 and 2 are the first two CPU timestamps. For memory, indices 0 and 4 span two
        // intervals, hence 2000.
        assertTrue(cpu, Long.parseLong(cpuTimes[2]) - Long.parseLong(cpuTimes[0]) >= 1000);
        String[] memoryTimes = memory.split("[$|]");
        assertTrue(memory, Long.parseLong(memoryTimes[4]) - Long.parseLong(memoryTimes[0]) >= 2000);
    }

    @Test
    public void logUploadAsksTheLogServiceAndReportsTransferComplete() throws Exception {
        mCpe.startAndSettle();
        // Counting first lets the test check only the one message this upload adds.
        int before = SylelorStore.Messages.getMessages().size();
        String inform = diagnose("log-1", "7 TRANSFER COMPLETE", "Device.X_JRM_TMC.LogDiagnostics.LogTag", "cpe-tag");
        assertTrue(inform, inform.contains("log-1"));
        List<Msg> messages = SylelorStore.Messages.getMessages();
        assertEquals(before + 1, messages.size());
        assertEquals(14, messages.get(before).mCategory);
        // The message carries the LogTag value set in the request.
        assertEquals("cpe-tag", messages.get(before).mData);
    }

    @Test
    public void logFileOfACustomCommandIsHandedToItsListener() throws Exception {
        CountDownLatch uploaded = new CountDownLatch(1);
        // The listener must be called once the command's log file is ready. The latch's 20-second
        // bound makes the test fail rather than hang.
        new CreatLogFile("sleep 1", RuntimeEnvironment.getApplication(), new LogFileListener() {
            @Override
            public void callUpload(String filePath, String fileName) {
                uploaded.countDown();
            }
        }).start();
        assertTrue(uploaded.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void fullDiagnosisReportIsZippedAndUploaded() throws Exception {
        // The host list is set before the server starts. The report must hold one ping entry per
        // host, in this order.
        new DataConfig().setProperty("FULL_DIAGNOSTICS_HOSTS", "127.0.0.1,192.0.2.1");
        mCpe.startAndSettle();
        String inform = diagnose("full-1", "8 DIAGNOSTICS COMPLETE",
                "Device.X_JRM_TMC.LogDiagnostics.FileType", "X Jrm Full Diagnosis Log",
                "Device.X_JRM_TMC.LogDiagnostics.LogServerURL", mCpe.acs.baseUrl() + "/upload",
                "Device.X_JRM_TMC.LogDiagnostics.LogFileName", "report.zip");
        assertTrue(inform, inform.contains("full-1"));
        Map<String, String> zip = new HashMap<>();
        // The bytes the ACS received at /upload under the requested file name.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(mCpe.acs.uploadedFile("report.zip")))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                zip.put(e.getName(), new String(in.readAllBytes(), "UTF-8"));
            }
        }
        // Stripping whitespace keeps the regexes independent of the XML layout; it also turns "5
        // times" into "5times".
        String report = zip.get("diagnostics/diagnosticsResult.xml").replaceAll("\\s", "");
        assertTrue(report, report.matches(".*<ping><Host>127.0.0.1</Host><DiagnosticsState>Complete</DiagnosticsState>"
                + "<SuccessCount>5times</SuccessCount><FailureCount>0</FailureCount>.*"
                + "<ping><Host>192.0.2.1</Host><DiagnosticsState>Error_CannotResolveHostName</DiagnosticsState>.*"));
        // There are five CPU percentages, and PhyMemSize is given in MB here.
        assertTrue(report, report.matches(".*<cpu_usage>[0-9.]+%(,[0-9.]+%){4}</cpu_usage>.*<PhyMemSize>\\d+MB</PhyMemSize>.*"));
        StringWriter html = new StringWriter();
        // The XSL shipped in the zip must turn the result XML into HTML with the failing host in a
        // table cell.
        TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(
                zip.get("diagnostics/diagnostics.xsl")))).transform(new StreamSource(new StringReader(
                zip.get("diagnostics/diagnosticsResult.xml"))), new StreamResult(html));
        assertTrue(html.toString(), html.toString().contains("<td>192.0.2.1</td>"));
    }

    @Test
    public void healthSamplingPingsTheConfiguredHost() throws Exception {
        mCpe.startAndSettle();
        // A long ping is still running while the health sample pings: each keeps its own results.
        final Map<String, String> longer = new HashMap<>();
        longer.put("Device.LAN.IPPingDiagnostics.Host", "127.0.0.1");
        longer.put("Device.LAN.IPPingDiagnostics.NumberOfRepetitions", "300");
        // With 300 repetitions on its own thread, this ping is still running while health() pings.
        Thread longPing = new Thread(() -> mCpe.server.getManager(DiagnosticsManager.class)
                .nativeDiagnostics(longer, "IPPingCommand"));
        longPing.start();
        // The half-second head start makes sure the long ping has begun before the sample.
        Thread.sleep(500);
        Map<String, String> health = CpeHealthy.getInstance().health(mCpe.server);
        longPing.join();
        // Each run keeps its own counts: 300 for the long ping and 5 for the health sample.
        assertEquals("300", longer.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
        assertEquals("5", health.get("Device.LAN.IPPingDiagnostics.SuccessCount"));
        assertTrue(health.get("Device.X_JRM_TMC.CPUMemoryDiagnostics.CPUResults").matches("\\d+\\$[0-9.]+\\|"));
        Map<String, String> instant = CpeHealthy.getInstance().instant(mCpe.server);
        assertTrue(Long.parseLong(instant.get("Device.X_JRM_TMC.CheckDiskDiagnostics.StorageSize")) > 0);
    }
}
