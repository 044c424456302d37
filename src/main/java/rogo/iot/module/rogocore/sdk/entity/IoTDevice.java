package rogo.iot.module.rogocore.sdk.entity;

/**
 * A base that callers extend with fields of their own; the requests pick the endpoint from it.
 */
public class IoTDevice {
    public String id;
}
