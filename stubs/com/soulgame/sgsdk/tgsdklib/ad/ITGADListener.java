// Stand-in for the ad mediation SDK's ITGADListener (com.soulgame.sgsdk.tgsdklib.ad), not served by
// any registry: only the members the reward centre implements.
package com.soulgame.sgsdk.tgsdklib.ad;

public interface ITGADListener {
    void onShowSuccess(String scene, String adName);

    void onShowFailed(String scene, String adName, String error);

    void onADClick(String scene, String adName);

    void onADClose(String scene, String adName, boolean completed);
}
