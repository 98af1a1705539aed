<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="UTF-8"/>
    <xsl:template match="/diagnostics">
        <html>
            <head><title>Diagnostics</title></head>
            <body>
                <table border="1">
                    <tr><th>Device</th><td><xsl:value-of select="devicetype"/></td></tr>
                    <tr><th>Time</th><td><xsl:value-of select="time"/></td></tr>
                    <tr><th>CPU usage</th><td><xsl:value-of select="cpu_usage"/></td></tr>
                    <tr><th>Free memory</th><td><xsl:value-of select="memery_usage"/></td></tr>
                    <tr><th>Total memory</th><td><xsl:value-of select="MemoryToltal"/></td></tr>
                    <tr><th>Physical memory</th><td><xsl:value-of select="PhyMemSize"/></td></tr>
                    <tr><th>Storage</th><td><xsl:value-of select="StorageSize"/></td></tr>
                </table>
                <table border="1">
                    <tr><th>Host</th><th>State</th><th>Success</th><th>Failure</th><th>Min</th><th>Avg</th><th>Max</th></tr>
                    <xsl:for-each select="ping">
                        <tr>
                            <td><xsl:value-of select="Host"/></td>
                            <td><xsl:value-of select="DiagnosticsState"/></td>
                            <td><xsl:value-of select="SuccessCount"/></td>
                            <td><xsl:value-of select="FailureCount"/></td>
                            <td><xsl:value-of select="MinimumResponseTime"/></td>
                            <td><xsl:value-of select="AverageResponseTime"/></td>
                            <td><xsl:value-of select="MaximumResponseTime"/></td>
                        </tr>
                    </xsl:for-each>
                </table>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
