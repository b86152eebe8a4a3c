package com.pelnotra.adincent.config;

/**
 * Settings of the reward centre; the program sets them before opening it.
 */
public class AdIncentConfig {

    /**
     * Address of the reward backend, for example "http://127.0.0.1:8080"; every API path is
     * appended to it.
     */
    public static String baseUrl = "";

    /**
     * Address of WeChat's own server (token and user info); tests point it at a local server.
     */
    public static String wxApiUrl = "https://api.weixin.qq.com";

    /**
     * With an empty id the QQ login buttons only log why they do nothing.
     */
    public static String qqAppId = "";

    /**
     * With an empty id the WeChat login buttons only log why they do nothing.
     */
    public static String wxAppId = "";

    /**
     * Ad placement of the reward video shown through the mediation SDK.
     */
    public static String adPlacementId = "";

    /**
     * Link put after the invite code in the share text.
     */
    public static String SHARE_URL = "";
}
