/*
 * Builds a request that reads one entity by id from the cloud API and deserializes the JSON reply
 * into that entity. The constructor chooses the resource path from the entity class's direct
 * superclass, puts entityId in the path and passes the user token as the key query parameter.
 * onResult converts the response into entityType and passes it to the stored callback.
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

public class GetEntityRequest extends EntityRequest {

    private static final Gson gson = new Gson();

public GetEntityRequest(String userToken, String entityId, Class entityType, RequestCallback callback) {
        super(entityType, callback);
        // Only direct subclasses of the listed IoT types match. For example, a class extending
        // IoTDevice with entityId "d1" gets the base URL plus "device/get/d1?key=" followed by the
        // token. A class that matches none of the types adds no URL.
        Class entityParentType = entityType.getSuperclass();
        if (entityParentType == IoTLocation.class) {
            addUrl(String.format(ApiUrls.baseUrl + "location/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTGroup.class) {
            addUrl(String.format(ApiUrls.baseUrl + "group/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTGroupMember.class) {
            addUrl(String.format(ApiUrls.baseUrl + "groupmember/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTDevice.class) {
            addUrl(String.format(ApiUrls.baseUrl + "device/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTSmart.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smart/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTSmartCmd.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smartcmd/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTSmartTrigger.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smarttrigger/get/%s?key=%s",
                    entityId, userToken));
        } else if (entityParentType == IoTSmartSchedule.class) {
            addUrl(String.format(ApiUrls.baseUrl + "schedule/get/%s?key=%s",
                    entityId, userToken));
        }
    }

    @Override
    public void onResult(String response) {
        // The reply is read as a single object, unlike the list request, which expects a JSON
        // array.
        Object entity = gson.fromJson(response, entityType());
        callback().onSuccess(entity);
    }
}
