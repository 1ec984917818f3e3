/*
 * Holds one issued token and round-trips it through JSON. toJson writes all seven fields under
 * snake_case keys, and fromJson reads the same keys back. Handlers create it with an access token
 * and a source number, then set the expiry and, for guests, the refresh token.
 */
package app.auth.token;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token the connect server issued: access and refresh token, the open id it belongs to, its
 * source (tokenType), expiry and last verification, both in epoch seconds.
 */
public class TokenData {
    public String accessToken;
    /**
     * Empty rather than null by default, so toJson writes "" when no refresh token or open id was
     * set.
     */
    public String refreshToken = "";
    public String openId = "";
    public int tokenType;
    public int platform;
    public int expiryTime;
    public int verifiedAt;

    public TokenData(String accessToken, int tokenType) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
    }

    public void setExpiryTime(int expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getExpireTime() {
        return expiryTime;
    }

    public void setVerifiedAt(int verifiedAt) {
        this.verifiedAt = verifiedAt;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
                .put("open_id", openId).put("token_type", tokenType).put("platform", platform)
                .put("expiry_time", expiryTime).put("verified_at", verifiedAt);
    }

    /**
     * The opt readers never throw: a missing string key becomes "" and a missing number becomes 0.
     * For example, {} gives a token with an empty access token, type 0 and expiry 0.
     */
    public static TokenData fromJson(JSONObject json) {
        TokenData data = new TokenData(json.optString("access_token"), json.optInt("token_type"));
        data.refreshToken = json.optString("refresh_token");
        data.openId = json.optString("open_id");
        data.platform = json.optInt("platform");
        data.expiryTime = json.optInt("expiry_time");
        data.verifiedAt = json.optInt("verified_at");
        return data;
    }
}
