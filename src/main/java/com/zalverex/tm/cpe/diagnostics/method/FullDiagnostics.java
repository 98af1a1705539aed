/*
 * Runs a combined device check for the ACS: it pings a list of hosts, gathers CPU, memory and disk
 * figures, writes them into an XML report template, zips the report folder and uploads the archive
 * to the log server named in the request. execute drives every step in a fixed order. Each check
 * fills one LinkedHashMap, parseChechResult shortens its keys and adds units, and DocumentUtil
 * writes each value into the template node of the same name. On both paths, with or without an
 * upload URL, execute finishes by sending an "8 DIAGNOSTICS COMPLETE" inform that carries the
 * request's ParameterKey.
 */
package com.zalverex.tm.cpe.diagnostics.method;

import com.lanmelia.zip.Zip;
import com.zalverex.tm.common.PrepareResult;
import com.zalverex.tm.common.UploadUtil;
import com.zalverex.tm.cpe.autoconfig.ModifiableParameterNode;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.AutoConfigManager;
import com.zalverex.tm.cpe.core.manager.AutoconfigManagerException;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.Node;
import com.zalverex.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.zalverex.tm.cpe.core.settings.SettingsFactory;
import com.zalverex.tm.cpe.diagnostics.util.DocumentUtil;
import com.zalverex.tm.cpe.softwaremodule.upgrand.FileUtil;
import com.zalverex.tm.cpe.tr069.acsrpcmethod.InformRequest;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class FullDiagnostics {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(FullDiagnostics.class);
    /**
     * The parsed report template, set inside execute. It is only reassigned when the template file
     * exists.
     */
    private DocumentBuilder docBuilder;
    private Document doc;
    /**
     * Each host is pinged once per full diagnostic, in this order, and each one adds one "ping"
     * node to the report. The comma-separated list can be overridden through Settings.
     */
    private static final String DEFAULT_HOSTS = "www.baidu.com,www.google.com.hk,www.sina.com.cn";
    private DocumentUtil mDocumentUtil = new DocumentUtil();
    /**
     * The working folder. Its whole content is zipped into the archive and then deleted. It is set
     * in execute.
     */
    private String saveFilePath;

    /**
     * Entry point for a full diagnostic request. parmsAcs supplies the log server URL and an
     * optional archive name. parameterKey, taskId and isNeedUpload are passed on to each
     * sub-check, and taskId also goes into the upload headers. The call blocks until the pings,
     * checks, zipping, upload and cleanup are all done.
     */
    public void execute(final Map<String, String> parmsAcs, final CpeContext context,
            final String parameterKey, final String taskId, boolean isNeedUpload) {
        // An absent or empty URL skips every check, and only the completion inform is sent.
        String uploadUrl = parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogServerURL");
        // Event "8 DIAGNOSTICS COMPLETE" reported to the ACS
        InformRequest.EventStruct event = new InformRequest.EventStruct();
        event.setEventCode("8 DIAGNOSTICS COMPLETE");

        // The inform echoes the ParameterKey received with the request, so the ACS can match it to
        // this run.
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        ModifiableParameterNode pk = new ModifiableParameterNode();
        pk.setName("Device.ManagementServer.ParameterKey");
        pk.setValue(parameterKey);
        params.add(pk);
        if (uploadUrl == null || uploadUrl.equals("")) {
            LOG.warn("LogServerURL is null, full diagnostic false");
            context.getAcsAgent().callAcsInform(event, params, null, true);
        } else {
            // Every report file goes here. Everything in this folder is zipped, and after the
            // upload its files are deleted.
            saveFilePath = "/data/cpe/files/diagnostics";
            File saveDir = new File(saveFilePath);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            try {
                // The stylesheet is copied next to the result XML so the archive carries it too. A
                // missing stylesheet is only logged.
                File configFile = new File("system/etc/cpe/diagnostics.xsl");
                if (configFile.exists()) {
                    FileUtil.copyToFile(new FileInputStream(configFile), new File(saveFilePath
                            + "/" + "diagnostics.xsl"));
                } else {
                    LOG.debug(" the file system/etc/cpe/diagnostics.xsl not exists");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // A missing LogFileName becomes an empty string, which falls through to the timestamp
            // name below.
            String logname =  parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogFileName") == null ? "": parmsAcs.get("Device.X_JRM_TMC.LogDiagnostics.LogFileName").toString();
            // One timestamp serves both the fallback archive name and the report's time node.
            final long time = System.currentTimeMillis();
            final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logFileName = "";
            // The requested name is used only if it resolves inside /data/cpe/files. For example,
            // "logs/a.zip" is kept, while "../a.zip" falls back to a name in yyyy-MM-dd HH:mm:ss
            // form followed by ".zip".
            if (logname != null && !logname.equals("") && isInsideDir("/data/cpe/files", logname)){
                logFileName = logname;
            } else {
                logFileName = timeFormat.format(time) + ".zip";
            }
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                docBuilder = docBuilderFactory.newDocumentBuilder();
                // The template is parsed fresh on each run. A parse error is only logged, and the
                // run goes on.
                File xmlFile = new File("system/etc/cpe/full_diagnostics.xml");
                if (xmlFile.exists()) {
                    doc = docBuilder.parse(new FileInputStream(xmlFile));
                } else {
                    LOG.debug("the file system/etc/cpe/full_diagnostics.xml not exists");
                }

            } catch (Exception e) {
                LOG.error(e.getMessage() + "");
            }
            // The device type is written as ProductClass/Manufacturer. getValue gives "" for a
            // value it cannot read, so when both are missing the node gets "/".
            String produce = getValue("Device.DeviceInfo.ProductClass", context);
            String factory = getValue("Device.DeviceInfo.Manufacturer", context);
            mDocumentUtil.setXmlContentByNodeName(doc, new String[]{"devicetype", "time"},
                    new String[]{produce + "/" + factory,
                    timeFormat.format(time)});
            LOG.info("begain full diagnostic....");
            LinkedHashMap<String, String> results = new LinkedHashMap<String, String>();

            // IPPING
            String[] hosts = SettingsFactory.getSettings(context.getAndroidContext())
                    .getConfigStringValue("FULL_DIAGNOSTICS_HOSTS", DEFAULT_HOSTS).split(",");
            for (String host : hosts) {
                LOG.info("begain IPPing diagnostic...." + host);
                // Only Host is set, so repetitions and timeout take IPPingCommand's defaults of 5
                // tries and 3 seconds.
                results.put("Device.LAN.IPPingDiagnostics.Host", host);
                // IPPingCommand writes its figures into this same map under full
                // Device.LAN.IPPingDiagnostics keys, and it also calls onCheckFinished itself.
                new IPPingCommand().execute(results, context, parameterKey, taskId, isNeedUpload);
                // Keys are cut to their last segment and given units. For example,
                // Device.LAN.IPPingDiagnostics.AverageResponseTime with "15" becomes
                // AverageResponseTime with "15ms", matching the template's node names.
                results = parseChechResult(results);
                Iterator<?> it = results.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry m = (Map.Entry) it.next();
                    // Each shortened key names the template node whose text is set to the value.
                    mDocumentUtil.setXmlContentByNodeName(doc,
                            new String[] {
                                String.valueOf(m.getKey())
                            }, new String[] {
                                String.valueOf(m.getValue())
                            });
                }
                mDocumentUtil.addNode2Xml(doc, "ping");
                // Clearing the map lets the next host start from the defaults without this host's
                // values mixed in.
                results.clear();
            }
            mDocumentUtil.removeNodeFromXml(doc, "ping", 0);

            // MEMORY&CPU
            LOG.info("begain CPUMemeryInfo diagnostic....");
            // CPUMemeryInfo fills the map with CPUResults and MemoryResults strings, which
            // parseChechResult turns into cpu_usage and memery_usage lists.
            new CPUMemeryInfo().execute(results, context, parameterKey, taskId, isNeedUpload);
            results = parseChechResult(results);
            Iterator<?> it1 = results.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry m = (Map.Entry) it1.next();
                mDocumentUtil.setXmlContentByNodeName(doc,
                        new String[] {
                            String.valueOf(m.getKey())
                        }, new String[] {
                            String.valueOf(m.getValue())
                        });
            }
            // The map is cleared before each check so earlier keys are not written again.
            results.clear();
            // Storage
            LOG.info("begain Disk diagnostic....");
            // Size keys such as StorageSize come back divided by 1024 and labelled MB.
            new Disk().execute(results, context, parameterKey, taskId, isNeedUpload);
            results = parseChechResult(results);
            Iterator<?> it2 = results.entrySet().iterator();
            while (it2.hasNext()) {
                Map.Entry m = (Map.Entry) it2.next();
                mDocumentUtil.setXmlContentByNodeName(doc,
                        new String[] {
                            String.valueOf(m.getKey())
                        }, new String[] {
                            String.valueOf(m.getValue())
                        });
            }

            results.clear();

            // The filled report is written into the working folder before zipping, so it ends up
            // in the archive.
            mDocumentUtil.doc2XmlFile(doc, saveFilePath + "/" + "diagnosticsResult.xml");

            try {

                // The archive is written to the parent of the working folder, so it is not inside
                // the folder being zipped. A zip error is only printed, and the upload still runs.
                Zip.zipFile(saveFilePath, "/data/cpe/files/" + logFileName);

            } catch (IOException e) {

                e.printStackTrace();
            }

          LOG.info("FullDiagnostics finish");
          // The result of uploadLogFile is not checked. The local archive is deleted inside that
          // method either way.
          uploadLogFile(uploadUrl, "/data/cpe/files", logFileName, taskId);

          // Emptying the working folder keeps the next run's archive free of old reports. The
          // folder itself stays.
          for (File file : saveDir.listFiles()) {
                String path = file.getPath();
                boolean isSuccess = file.delete();
                LOG.info("delete native " + path + " " + isSuccess);
            }
            // This inform is sent after the upload and cleanup, whatever their outcome.
            context.getAcsAgent().callAcsInform(event, params, null, true);
        }
    }

    /**
     * Both paths are resolved canonically, which removes ".." and follows symbolic links. The
     * target must then lie strictly below the base, so the base itself does not pass. Any
     * resolution error counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String fileName) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uploads in two steps through UploadUtil. A prepare request first sends the name, path, size
     * and taskId headers. If it gets a reply, an upload request follows that passes back the
     * reply's uploadedFileSize. Returns true only when doUpload reports success.
     */
    private static boolean uploadLogFile(String logServerURL, String filePath, String fileName, String taskId) {
        boolean isSuccess = false;
        if (filePath == null) {
            LOG.error("LOGUploadHTTP upload error file path is null");
            return false;
        }
        File file = new File(filePath + "/" + fileName);
        UploadUtil uploadUtil = new UploadUtil(logServerURL);

        // prepare upload
        uploadUtil.setHeader("method", "prepare");
        uploadUtil.setHeader("fileName", fileName);
        uploadUtil.setHeader("filePath", filePath + "/" + fileName);
        // File.length() gives 0 for a file that does not exist, for example when zipping failed.
        uploadUtil.setHeader("fileSize", String.valueOf(file.length()));
        uploadUtil.setHeader("taskId", taskId);

        PrepareResult result = uploadUtil.prepareUpload();
        if (result != null) {
            System.out.println(result);
            uploadUtil.setHeader("method", "upload");
            uploadUtil.setHeader("uploadedFileSize",
                    String.valueOf(result.getUploadedFileSize()));
            boolean isUploadSuccess = uploadUtil.doUpload();
            if (isUploadSuccess) {
                LOG.info("log upload success,begain delete native log file");
                isSuccess = true;
            } else{
                LOG.info("log upload false,begain delete native log file");
            }

        } else {
            LOG.warn("log upload false PrepareResult is null,begain delete native " + fileName
                    + " log file");
        }

        // The file is deleted whether or not the upload worked, so a failed upload leaves no local
        // copy to retry from.
        boolean isDelete = file.delete();
        LOG.info("delete native " + fileName + " log file " + isDelete);

        return isSuccess;
    }

    /**
     * Builds a new insertion-ordered map whose keys are the text after the last dot and whose
     * values carry units. Keys that match no rule are copied with their value unchanged, as is
     * FailureCount.
     */
    private static LinkedHashMap<String, String> parseChechResult(Map<String, String> results) {
        LinkedHashMap<String, String> toParseResult = new LinkedHashMap<String, String>();
        Iterator<?> it = results.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            String key = String.valueOf(m.getKey());
            // A key with no dot is kept whole, since lastIndexOf returns -1 and substring(0)
            // returns the full string.
            key = key.substring(key.lastIndexOf(".") + 1);
            if (key.contains("CPUResults")) {
                String cpu = String.valueOf(m.getValue());
                // Samples are split on "|", and each sample is split on "$"; the part after the
                // first "$" is the reading. For example, "t1$12|t2$15" gives cpu_usage "12%,15%".
                // A sample with no "$" is skipped.
                String[] cpuResults = cpu.split("\\|");
                for (int i = 0; i < cpuResults.length; i++) {
                    String times = "cpu_usage";
                    String[] ss = cpuResults[i].split("\\$");
                    if (ss.length > 1) {
                        if (toParseResult.get(times) != null) {
                            toParseResult.put(times, toParseResult.get(times) + "," + ss[1] + "%");
                        } else {
                            toParseResult.put(times, ss[1] + "%");
                        }
                    }
                }

            } else if (key.contains("MemoryResults")) {
                String memery = String.valueOf(m.getValue());
                String[] memeryResults = memery.split("\\|");

                for (int i = 0; i < memeryResults.length; i++) {
                    String times = "memery_usage";
                    String[] ss = memeryResults[i].split("\\$");
                    if (ss.length > 1) {
                        if (toParseResult.get(times) != null) {
                            // Readings must be whole numbers. For example, "t$204800" gives
                            // "200MB". A non-numeric reading throws NumberFormatException out of
                            // this method.
                            toParseResult.put(times, toParseResult.get(times) + ","
                                    + (Integer.parseInt(ss[1]) / 1024) + "MB");
                        } else {
                            toParseResult.put(times, (Integer.parseInt(ss[1]) / 1024) + "MB");
                        }
                    }
                }
            } else if (key.contains("PhyMemSize") || key.contains("StorageSize") || key.contains("MemoryToltal")) {
                // Integer division by 1024 rounds down, so "1536" gives "1MB".
                toParseResult.put(key,(Integer.parseInt((String) m.getValue()) / 1024) + "MB");
            } else if (key.contains("MaximumResponseTime") || key.contains("MinimumResponseTime") || key.contains("AverageResponseTime")) {
                toParseResult.put(key,m.getValue() + "ms");
            } else if (key.contains("SuccessCount") || key.contains("MinimumResponseTime")) {
                // SuccessCount gets a "times" suffix, so "3" becomes "3times".
                toParseResult.put(key,m.getValue() + "times");
            } else {
                toParseResult.put(key, String.valueOf(m.getValue()));
            }
        }
        return toParseResult;
    }

    /**
     * Reads one parameter through AutoConfigManager and returns the value of the first node found.
     * It returns "" when the query finds nothing or throws AutoconfigManagerException.
     */
    private String getValue(String key, CpeContext mContext) {
        AutoConfigManager manager = mContext.getManager(AutoConfigManager.class);
        List<Node> node;
        try {
            node = manager.query(key, false);
            if (node != null && node.size() > 0) {

                return ((ParameterNode) node.get(0)).getValue();
            }
        } catch (AutoconfigManagerException e) {
            e.printStackTrace();
        }
        return "";
    }
}
