package galnetro;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocloudapi.http.IoTHttpRequest;

/**
 * A request about one entity family. It keeps the type that the reply is parsed into and the
 * callback that receives it.
 */
public abstract class EntityRequest extends IoTHttpRequest {
    private final Class entityType;
    private final RequestCallback callback;

    public EntityRequest(Class entityType, RequestCallback callback) {
        this.entityType = entityType;
        this.callback = callback;
    }

    public Class entityType() {
        return entityType;
    }

    public RequestCallback callback() {
        return callback;
    }
}
