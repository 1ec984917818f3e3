/*
 * Token exchange result with a long expiry time, filled in by LongExpiryResponseParser.
 */
package app.net.model;

/**
 * LongExpiryTokenResponse
 */

public class LongExpiryTokenResponse extends BaseResponse{
    public String openId = "";
    public String accessToken = "";
    public long expiryTime;
}
