/*
 * Holds string keys, a default space-separated list of names, and a storage folder path taken from
 * Utils, for use by other classes in this package.
 */
package com.mivelio.qianshiye.view.myloan;

import com.mivelio.qianshiye.model.ui.diy.sense.Utils;

public class Constants {

    public static final String DETECTLIST = "detectList";
    public static final String NOTICE = "notice";
    public static final String OUTPUTTYPE = "outputtype";
    public static final String COMPLEXITY = "comlexity";


    public static final String DEFAULTDETECTLIST = "BLINK MOUTH NOD YAW";

    public static final String storageFolder = Utils.storageFolder;

}
