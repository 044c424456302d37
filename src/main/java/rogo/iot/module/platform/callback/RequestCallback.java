package rogo.iot.module.platform.callback;

/**
 * Receives what an entity request parsed from its reply.
 */
public interface RequestCallback {
    void onSuccess(Object result);
}
