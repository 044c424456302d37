// What a caller of the library writes: exchange a token, add two locations, list them and get one
// back by its id. Run it against the stand-in as the README says.

import com.google.gson.Gson;

import java.util.Map;

import galnetro.AddEntityRequest;
import galnetro.BaseResponse;
import galnetro.GetEntityRequest;
import galnetro.ListEntityRequest;
import galnetro.TokenExchangeRequest;
import rogo.iot.module.rogocloudapi.api.IoTApiHandler;
import rogo.iot.module.rogocore.sdk.entity.IoTLocation;

public class Example {
    // The caller's own location: the base brings the id, the name is the caller's.
    public static class Home extends IoTLocation {
        String name;
    }

    public static void main(String[] args) {
        IoTApiHandler api = IoTApiHandler.instance();
        Gson gson = new Gson();
        String[] token = new String[1];
        api.callHttpRequest(new TokenExchangeRequest("my-sign-in-token", "demo-app-key", "demo-app-secret", true) {
            @Override
            protected void onParsed(BaseResponse response) {
                token[0] = response.data.get("token").getAsString();
            }

            @Override
            public void onError(int errcode, String errMsg) {
                System.out.println("token exchange failed: " + errcode + " " + errMsg);
            }
        });
        System.out.println("token: " + token[0]);

        Home[] added = new Home[2];
        String[] names = {"Home", "Beach house"};
        for (int i = 0; i < names.length; i++) {
            int index = i;
            api.callHttpRequest(new AddEntityRequest(token[0], gson.toJson(Map.of("name", names[i])), Home.class,
                    result -> added[index] = (Home) result));
            System.out.println("added: " + gson.toJson(added[i]));
        }
        api.callHttpRequest(new ListEntityRequest(token[0], Home.class,
                result -> System.out.println("listed: " + gson.toJson(result))));
        api.callHttpRequest(new GetEntityRequest(token[0], added[1].id, Home.class,
                result -> System.out.println("got by id " + added[1].id + ": " + gson.toJson(result))));
    }
}
