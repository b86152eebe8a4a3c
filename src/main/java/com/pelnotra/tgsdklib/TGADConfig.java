/*
 * Process-wide holder of ad-request settings, created lazily with double-checked locking; the
 * volatile field makes the fully built instance visible to other threads. TGADSDK.initialize fills
 * in appId, bestSite, tgid and userAgent.
 */
package com.pelnotra.tgsdklib;

public class TGADConfig {
    public String appId = "";
    public boolean json = true;
    public String bestSite = "";
    public String tgid = "0";
    public String id = "";
    public String userAgent = "";

    private static volatile TGADConfig instance;

    public static TGADConfig sharedInstance() {

        if (instance == null) {
            synchronized (TGADConfig.class) {
                if (instance == null) {
                    instance = new TGADConfig();
                }
            }
        }

        return instance;
    }
}
