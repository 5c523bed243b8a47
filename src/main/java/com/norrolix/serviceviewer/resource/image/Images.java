/*
 * Builds classpath resource paths for the icon files kept in this class's own package directory.
 */
package com.norrolix.serviceviewer.resource.image;

public final class Images {
    private static final String PACKAGE_NAME = Images.class.getPackage().getName();
    /**
     * Classpath root built from this class's package, e.g. com.norrolix.serviceviewer.resource.image
     * becomes /com/norrolix/serviceviewer/resource/image/.
     */
    public static final String PREFIX = "/" + PACKAGE_NAME.replace(".", "/") + "/";
    public static final String DM_SERVICE = PREFIX + "dmservice.png";
    /**
     * Only a name prefix: unlike the other constants it holds neither PREFIX nor a file ending, so
     * it has to be completed before use as a path.
     */
    public static final String SERVICE_LOGO_PREFIX_NAME = "dmservice_logo_";
    public static final String DLG_IMG_HELP = PREFIX + "help.png";
    public static final String SERVICE_STATUS_RUNNING = PREFIX + "run.png";
    public static final String SERVICE_STATUS_STOP = PREFIX + "stop.png";
    public static final String SERVICE_STATUS_UNKNOWN = PREFIX + "unknown.png";
    public static final String SERVICE = PREFIX + "service.png";
}
