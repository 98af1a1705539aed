package com.zalverex.tm.cpe.core;

import com.zalverex.tm.component.AbstractLifeCycle;

/**
 * Base Cpe Comonent.
 */
public abstract class CpeComonent extends AbstractLifeCycle implements CpeContextAware {
}
