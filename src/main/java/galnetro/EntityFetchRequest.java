/*
 * Holds an entity class and a callback. When the HTTP layer delivers a response, onResult
 * deserializes the JSON with Gson into an instance of that class and passes it to the callback's
 * onSuccess.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmart;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartCmd;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartSchedule;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartTrigger;

public class EntityFetchRequest extends EntityRequest {
    private static final Gson gson = new Gson();

    public EntityFetchRequest(String userToken, Class entityType, RequestCallback callback) {
        super(entityType, callback);
        if (entityType == IoTLocation.class) {
        } else if (entityType == IoTGroup.class) {
        } else if (entityType == IoTGroupMember.class) {
        } else if (entityType == IoTDevice.class) {
        } else if (entityType == IoTSmart.class) {
        } else if (entityType == IoTSmartCmd.class) {
        } else if (entityType == IoTSmartTrigger.class) {
        } else if (entityType == IoTSmartSchedule.class) {
        }
    }

    @Override
    public void onResult(String response) {
        // One static Gson serves every instance, since Gson instances are thread-safe. A
        // JsonSyntaxException from fromJson is not caught here, so it propagates out of onResult
        // and the callback is skipped.
        Object entity = gson.fromJson(response, entityType());
        callback().onSuccess(entity);
    }
}
