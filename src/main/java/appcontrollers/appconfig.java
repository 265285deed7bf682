package appcontrollers;

/**
 * Where the school's web API is. It points at the API stand-in on this machine (stubs/server);
 * change it here to use another server.
 */
public class appconfig {
    public static String api_url = "http://localhost:8080/";
}
