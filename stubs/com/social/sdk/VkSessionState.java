package com.social.sdk;

import android.content.Context;

/**
 * Stand-in for the VK SDK's session state: initialised with the app's VK app id, and logged out.
 */
public class VkSessionState {
    public static volatile boolean initialized;
    public static volatile int appId;

    public static void initialize(Context context, int vkAppId, String apiVersion) {
        appId = vkAppId;
        initialized = true;
    }

    public static void logout() {
        System.out.println("vk: logout");
    }
}
