package com.zalverex.tm.cpe.diagnostics.util;

import com.zalverex.tm.common.FaultCodeEnum;

/**
 * Constance.
 * 
 */
public class DiagnosticsConstance {

    /**
     * unknown command.
     */
    public static final int UNKNOWN_COMMANDER = FaultCodeEnum.request_denied_9001
            .getValue();

    /**
     * other error.
     */
    public static final int OTHER_ERROR = FaultCodeEnum.internal_error_9002
            .getValue();

    /**
     * ping error.
     */
    public static final int PING_ERROR = 1002;

    /**
     * traceroute error.
     */
    public static final int TRACEROUTE_ERROR = 1003;

    /**
     * disk error.
     */
    public static final int DESK_ERROR = 1004;

    /**
     * diagnostics error.
     */
    public static final int DIAGNOSTIC_ERROR = FaultCodeEnum.internal_error_9002
            .getValue();

    /**
     * diagnostics DISK.
     */
    public static final String DISK = "Disk";

    /**
     * diagnostics IPPINGCOMMAND.
     */
    public static final String IPPINGCOMMAND = "IPPingCommand";

    /**
     * diagnostics REBOOT.
     */
    public static final String REBOOT = "Reboot";

    /**
     * diagnostics UPLOADLOF_HTTP.
     */
    public static final String UPLOADLOF_HTTP = "LOGUploadHTTP";

    /**
     * diagnostics CPUMEMERYINFO.
     */
    public static final String CPUMEMERYINFO = "CPUMemeryInfo";

    /**
     * normal log upload.
     */
    public static final String NORMAL_LOG_UPLOAD = "4 Vendor Log File";

    /**
     * full diagnostics log upload.
     */
    public static final String FULL_DIAGLOSTIC_UPLOAD = "X Jrm Full Diagnosis Log";

    /**
     * 5min fault tolerance time,ms.
     */
    public static final long FAULT_TOLERANT = 300000;

    /**
     * full diagnostics XML file location.
     */
    public static final String XML_PATH = "system/etc/cpe/full_diagnostics.xml";

    /**
     * xsl file location.
     */
    public static final String XLS_PATH = "system/etc/cpe/diagnostics.xsl";

    /**
     * diagnostics directory.
     */
    public static final String DIAGNOSTICS_DIR = "diagnostics";

    /**
     * xsl file name.
     */
    public static final String XLS_FILE_NAME = "diagnostics.xsl";

    /**
     * xml file name.
     */
    public static final String XML_FILE_NAME = "diagnosticsResult.xml";

    /**
     * file path.
     */
    public static final String FILE_PATH = "/data/cpe/files";

}
