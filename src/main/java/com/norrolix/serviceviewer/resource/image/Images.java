package com.norrolix.serviceviewer.resource.image;

public final class Images {
    private static final String PACKAGE1 = Images.class.getPackage().getName();
    /**
     * Classpath root built from this class's package, e.g. com.norrolix.serviceviewer.resource.image
     * becomes /com/norrolix/serviceviewer/resource/image/.
     */
    public static final String PREFIX 
        = new StringBuilder("/").append(PACKAGE1.replace(".", "/")).append("/").toString();
    public static final String DM_SERVICE = new StringBuilder(PREFIX).append("dmservice.png").toString();
    /**
     * A bare file-name prefix; unlike the paths here it does not include PREFIX.
     */
    public static final String SERVICE_LOGO_PREFIX_NAME = "dmservice_logo_";
    public static final String DLG_IMG_HELP = new StringBuilder(PREFIX).append("help.png").toString();
    public static final String SERVICE_STATUS_RUNNING = new StringBuilder(PREFIX).append("run.png").toString();
    public static final String SERVICE_STATUS_STOP = new StringBuilder(PREFIX).append("stop.png").toString();
    public static final String SERVICE_STATUS_UNKNOW = new StringBuilder(PREFIX).append("unknown.png").toString();
    public static final String SERVICE = new StringBuilder(PREFIX).append("service.png").toString();
}
