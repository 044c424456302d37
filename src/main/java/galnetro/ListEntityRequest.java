/*
 * Builds a request that lists all entities of one kind for the user and deserializes the reply
 * into a list. The constructor selects the collection path from the entity class's direct
 * superclass and passes the user token as key. onResult parses the JSON array into an ArrayList of
 * entityType and passes that list to the stored callback.
 */
package galnetro;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.rogocore.sdk.entity.IoTDevice;
import rogo.iot.module.rogocore.sdk.entity.IoTGroup;
import rogo.iot.module.rogocore.sdk.entity.IoTGroupMember;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmart;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartCmd;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartSchedule;
import rogo.iot.module.rogocore.sdk.entity.smart.IoTSmartTrigger;

public class ListEntityRequest extends EntityRequest {
    private static final Gson gson = new Gson();

    public ListEntityRequest(String userToken, Class entityType, RequestCallback callback) {
        super(entityType, callback);
        // An entity class that does not directly extend one of the listed types matches no branch.
        Class entityParentType = entityType.getSuperclass();
        if (entityParentType == IoTLocation.class) {
            addUrl(String.format(ApiUrls.baseUrl + "location/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTGroup.class) {
            addUrl(String.format(ApiUrls.baseUrl + "group/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTGroupMember.class) {
            addUrl(String.format(ApiUrls.baseUrl + "groupmember/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTDevice.class) {
            addUrl(String.format(ApiUrls.baseUrl + "device/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmart.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smart/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartCmd.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smartcmd/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartTrigger.class) {
            addUrl(String.format(ApiUrls.baseUrl + "smarttrigger/get?key=%s",
                    userToken));
        } else if (entityParentType == IoTSmartSchedule.class) {
            // Schedules are the only kind whose list path is getAll; every other kind uses the
            // bare get path without an id.
            addUrl(String.format(ApiUrls.baseUrl + "schedule/getAll?key=%s",
                    userToken));
        }
    }

    @Override
    public void onResult(String response) {
        // The parameterized type tells Gson the element class. With plain ArrayList.class, the
        // elements would come back as generic maps instead of entityType instances.
        Object entities = gson.fromJson(response, TypeToken.getParameterized(ArrayList.class, entityType()).getType());
        callback().onSuccess(entities);
    }
}
