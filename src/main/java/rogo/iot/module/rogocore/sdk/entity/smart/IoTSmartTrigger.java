package rogo.iot.module.rogocore.sdk.entity.smart;

/**
 * A base that callers extend with fields of their own; the requests pick the endpoint from it.
 */
public class IoTSmartTrigger {
    public String id;
}
