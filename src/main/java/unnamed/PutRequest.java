/*
 * An ApiRequest preset to HTTP PUT; the other arguments pass through unchanged.
 */
package unnamed;

public class PutRequest extends ApiRequest {

    public PutRequest(RequestContext context, String apiPath, String responseType, RequestBody requestBody) {
        super(context, apiPath, responseType, requestBody, HttpMethod.PUT);
    }
}
