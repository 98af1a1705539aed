/*
 * Subclass of ModifiableObjectNode that adds or overrides no member.
 */
package com.zalverex.tm.cpe.core.manager.mode.autoconfig;

import com.zalverex.tm.cpe.autoconfig.ModifiableObjectNode;

public class GatewayInfo extends ModifiableObjectNode {

}
