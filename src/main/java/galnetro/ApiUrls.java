package galnetro;

public class ApiUrls {
    // The system property points the library at another server, such as a local stand-in.
    public static final String baseUrl = System.getProperty("galnetro.baseUrl", "https://assistant.iot.example/api/v1/");
}
