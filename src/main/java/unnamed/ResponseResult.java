/*
 * Pairs a billing response code with a readable message; code 0 counts as success and any other
 * code as failure.
 */
package unnamed;

public class ResponseResult {
    public String message;
    public int responseCode;

    public ResponseResult(int responseCode, String message) {
        this.responseCode = responseCode;
        // A null or blank message is replaced by the code's description, and otherwise the
        // description is appended as "message (response: description)".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingClient.describeResponseCode(responseCode);
        }
        else {
            this.message = message + " (response: " + BillingClient.describeResponseCode(responseCode) + ")";
        }
    }
    public String getMessage() { return message; }
    public int getResponseCode() { return responseCode; }
    public boolean isSuccess() { return responseCode == 0; }
    public boolean isFailure() { return !isSuccess(); }
    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}
