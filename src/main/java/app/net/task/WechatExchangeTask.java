/*
 * Builds an ApiRequest from the given params and executes it against the WeChat token exchange
 * URL. Whatever execute returns becomes the task's result.
 */
package app.net.task;

import app.auth.Config;
import app.net.ApiRequest;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class WechatExchangeTask implements Callable {
    public final HashMap params;

    public WechatExchangeTask(HashMap params) {
        this.params = params;
    }

    @Override
    public Object call() {
        String url = Config.getBaseUrl() + "/oauth/token/wechat/exchange";
        ApiRequest request = new ApiRequest(2, params);

        return request.execute(url);
    }
}
