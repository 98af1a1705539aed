package com.zalverex.tm.cpe.service;

/** Local access to the CPE parameters for other apps on the box. */
interface ILocalProviderService {
    String getParameterValue(String param);

    void setParameterValue(String param, String value);

    void reboot();

    void resetToFactory();
}
