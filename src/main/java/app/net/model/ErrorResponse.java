package app.net.model;

import app.net.ApiResultCode;

public class ErrorResponse extends BaseResponse {
    public String description = "";
    public long timestamp = 0;
    public String token = "";
    //重发次数
    public int retryCount = 0;
    //请求次数
    public int attempts = 0;

    /**
     * @return error message for the error code
     */
    public String getErrorMessage() {
        // try to get error message by error code
        ApiResultCode errorType = ApiResultCode.byCode.get(code, ApiResultCode.ERR_PARSE);
        return errorType.toast;
    }

    /**
     * Any non-zero code counts as an error, negative codes included.
     */
    public boolean hasError() {
        // 0 is the success code
        return code != ApiResultCode.SUCCESS.code;
    }

}
