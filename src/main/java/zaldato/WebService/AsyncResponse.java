/*
 * Callbacks from WebServiceClient: before the request, then with its result or null.
 */
package zaldato.WebService;

public interface AsyncResponse {


    void preExecute();

    void postExecute(Object result);


}
