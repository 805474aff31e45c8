/*
 * Wraps a ResponseResult in a checked exception. The result's message becomes the exception
 * message and the result stays available through getError. The int/String constructors build the
 * ResponseResult first.
 */
package unnamed;

/**
 * Exception carrying a {@link ResponseResult}.
 */
public class ApiException2 extends Exception {

    /**
     * Error data
     */
    public ResponseResult error;

    public ApiException2(ResponseResult error) {
        this(error, null);
    }

    public ApiException2(ResponseResult error, Exception e) {
        // error must be non-null, because its getMessage is called here.
        super(error.getMessage(), e);
        this.error = error;
    }

    public ApiException2(int responseCode, String responseMessage) {
        this(new ResponseResult(responseCode, responseMessage));
    }

    public ApiException2(int responseCode, String responseMessage, Exception e) {
        this(new ResponseResult(responseCode, responseMessage), e);
    }

    public ResponseResult getError() {
        return error;
    }
}
