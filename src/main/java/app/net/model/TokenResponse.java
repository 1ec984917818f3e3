/*
 * Token exchange result with an int expiry time, filled in by ExchangeResponseParser.
 */
package app.net.model;

public class TokenResponse extends BaseResponse{
    public String openId = "";
    public String accessToken = "";
    public int expiryTime;
}
