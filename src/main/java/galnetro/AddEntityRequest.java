/*
 * Builds a POST that creates one entity on the cloud API and turns the JSON reply into that
 * entity. The constructor picks the add endpoint from the entity class's direct superclass and
 * attaches the caller's JSON body. Later, onResult deserializes the response into the same class
 * and hands it to the stored callback.
 */
package galnetro;

import com.google.gson.Gson;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmart;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartCmd;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartSchedule;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartTrigger;

public class AddEntityRequest extends EntityRequest {
    private static final Gson gson = new Gson();

    public AddEntityRequest(String userToken, String postBody, Class entityType, RequestCallback callback) {
        super(entityType, callback);
        // Dispatch is on the superclass, so entityType must directly extend one of the listed IoT
        // classes. Passing a base class itself yields Object here, and no branch adds a URL.
        Class entityParentType = entityType.getSuperclass();
        if (entityParentType == IoTLocation.class) {
            addUrl(String.format(ApiUrls.baseUrl + "location/add?key=%s",
                    userToken));
        } else if (entityParentType == IoTGroup.class) {
            addUrl(String.format(ApiUrls.baseUrl + "group/add?key=%s",
                    userToken));
        } else if (entityParentType == IoTGroupMember.class) {
        } else if (entityParentType == IoTSmart.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smart/add?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartCmd.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smartcmd/add?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartTrigger.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smarttrigger/add?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartSchedule.class) {
            addUrl(String.format(ApiUrls.baseUrl + "schedule/add?key=%s",
                    userToken));
        }
        // The body is attached as the caller's raw string, whichever branch matched.
        addPostBody(postBody);
    }

    @Override
    public void onResult(String response) {
        Object entity = gson.fromJson(response, entityType());
        callback().onSuccess(entity);
    }
}
