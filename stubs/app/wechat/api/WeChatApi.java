package app.wechat.api;

/**
 * Stand-in for the WeChat SDK's API handle (the type createApi returns; the code uses it through
 * WeChatApiImpl).
 */
public interface WeChatApi {
}
