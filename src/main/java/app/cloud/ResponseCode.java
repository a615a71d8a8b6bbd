/*
 * Maps result names to HTTP status codes, read back through getCode().
 */
package app.cloud;

public enum ResponseCode {
    Failed(401),
    WrongPin(404),
    MalformedRequest(500),
    OK(200);

    private int mCode;

    ResponseCode(int code) {
        this.mCode = code;
    }

    public final int getCode() {
        return mCode;
    }
}
