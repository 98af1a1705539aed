/*
 * Combines the CpeComonent base with the ImageManager interface in one component class, overriding
 * setContext from the base.
 */
package com.zalverex.tm.cpe.image;

import com.zalverex.tm.cpe.core.CpeComonent;
import com.zalverex.tm.cpe.core.CpeContext;
import com.zalverex.tm.cpe.core.manager.ImageManager;

public class ImageComponent extends CpeComonent implements ImageManager {

    @Override
    public void setContext(CpeContext context) {

    }

}
