/*
 * Two-step job: onExecute does the work, onResult receives its outcome.
 */
package shared.app.core.network;

public interface TaskCallback {

    void onExecute(Object... params);

    void onResult(Boolean result);
}
