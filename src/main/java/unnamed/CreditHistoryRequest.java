/*
 * Non-GET server request that reports to its single listener field. A failure becomes a
 * RequestError with a prefixed message and the status code. A success passes the response data
 * with a null error, and clearCallbacks drops the listener.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Request used to retrieve user data from server
 */
public class CreditHistoryRequest extends ServerRequest {

    public IsthmusTask.ResponseListener listener;

    public CreditHistoryRequest(String path, JSONObject body, Context context) {
        super(path, body, context);
    }

    @Override
	public void clearCallbacks() {
        this.listener = null;
    }

    @Override
	public void handleFailure(int statusCode, String message) {
        // The field is read once, so the null check and the call use the same value even if
        // clearCallbacks runs in between.
        IsthmusTask.ResponseListener listener = this.listener;
        if (listener != null) {
            listener.onResponse(null, new RequestError("Trouble retrieving user credit history. " + message, statusCode));
        }
    }

	@Override
	public void onRequestSucceeded(ServerResponse json, IsthmusTask request) {
        IsthmusTask.ResponseListener listener = this.listener;
        if (listener != null) {
            listener.onResponse(json.getData(), null);
        }
    }

    @Override
	public boolean isGetRequest() {
        return false;
    }
}
