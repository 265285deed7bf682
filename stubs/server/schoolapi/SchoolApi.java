/*
 * Stand-in for the school's web API, which is outside code that can't be had here. It answers the
 * form POSTs the app sends to appconfig.api_url (a "tag" field picks the request, the
 * Authorization-Key header must be the user's key) from an in-memory state that starts from
 * stubs/server/seed.properties. Start it with
 *     java stubs/server/schoolapi/SchoolApi.java [port] [seed file]
 * (port 8080 by default); the tests start it in their own JVM on a free port of 127.0.0.1.
 */
package schoolapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class SchoolApi implements HttpHandler {

    /** Every field of a teacher's profile, as the profile reply names them. */
    static final String[] PROFILE_KEYS = {"teacher_no", "joining_date", "gender", "dob", "department", "category",
            "grade", "title", "qualification", "experience", "experience_details", "position", "marital_status",
            "children_count", "father", "mother", "husband_name", "blood_group", "nationality", "home_address_1",
            "home_address_2", "home_city", "home_state", "home_country", "home_pin_code", "office_address_line1",
            "office_address_line2", "office_city", "office_state", "office_country", "office_pin_code",
            "office_phone1", "office_phone2", "mobile_phone", "home_phone", "fax"};
    static final List<String> LANGUAGES = Arrays.asList("en_us", "es", "fr", "ar");

    private final HttpServer server;
    /** The users by uid, each a map of its fields; a teacher's profile fields start with "profile.". */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> news = new ArrayList<>();
    private final List<Map<String, String>> mails = new ArrayList<>();

    private SchoolApi(int port, String seedFile) throws IOException {
        Properties seed = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed.load(in);
        }
        for (String name : seed.getProperty("users").split(",")) {
            Map<String, String> user = new HashMap<>();
            for (String key : seed.stringPropertyNames()) {
                if (key.startsWith(name + ".")) {
                    user.put(key.substring(name.length() + 1), seed.getProperty(key));
                }
            }
            users.put(user.get("uid"), user);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static SchoolApi start(int port, String seedFile) throws IOException {
        return new SchoolApi(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        SchoolApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/seed.properties");
        System.out.println("School API stand-in at " + api.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String reply;
        synchronized (this) {
            reply = answer(form, exchange.getRequestHeaders().getFirst("Authorization-Key"));
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Map<String, String> form, String authKey) {
        String tag = form.getOrDefault("tag", "");
        if (tag.equals("login")) {
            return login(form.getOrDefault("email", ""), form.getOrDefault("password", ""));
        }
        Map<String, String> user = users.get(form.get("uid"));
        if (user == null) {
            return error("Unknown user");
        }
        if (!user.get("auth_key").equals(authKey)) {
            return error("Invalid Authorization-Key");
        }
        switch (tag) {
            case "user_details":
                return json("email", user.get("email"));
            case "add_news":
                if (blank(form, "topic", "message")) {
                    return error("Topic and message are needed");
                }
                news.add(form);
                return "success";
            case "add_mail":
                return addMail(form);
            case "profile":
                Map<String, String> teacher = "1".equals(form.get("type")) ? user : byField("id", form.get("id"));
                if (teacher == null || !"3".equals(teacher.get("user_type"))) {
                    return error("No such teacher");
                }
                List<String> profile = new ArrayList<>();
                for (String key : PROFILE_KEYS) {
                    profile.add(key);
                    profile.add(teacher.getOrDefault("profile." + key, ""));
                }
                return json(profile.toArray(new String[0]));
            case "setting":
                List<String> setting = new ArrayList<>();
                for (String key : new String[]{"username", "name", "email", "registration_date", "last_visit", "active",
                        "first_name", "last_name", "image"}) {
                    if (user.containsKey(key)) {
                        setting.add(key);
                        setting.add(user.get(key));
                    }
                }
                return json(setting.toArray(new String[0]));
            case "change_language":
                if (!LANGUAGES.contains(form.get("language"))) {
                    return error("Unknown language");
                }
                user.put("language", form.get("language"));
                return success();
            case "logout":
                user.put("auth_key", UUID.randomUUID().toString());
                return success();
            case "profile_image":
                try {
                    user.put("image", Base64.getEncoder().encodeToString(Base64.getDecoder().decode(form.getOrDefault("image", ""))));
                } catch (IllegalArgumentException e) {
                    return error("The image is not Base64");
                }
                return json("status", "success", "image", user.get("image"));
            case "change_profile":
                if (blank(form, "username", "first_name", "last_name")) {
                    return error("Username, first name and last name are needed");
                }
                Map<String, String> owner = byField("username", form.get("username"));
                if (owner != null && owner != user) {
                    return error("The username is taken");
                }
                user.put("username", form.get("username"));
                user.put("first_name", form.get("first_name"));
                user.put("last_name", form.get("last_name"));
                user.put("name", form.get("first_name") + " " + form.get("last_name"));
                return success();
            case "change_password":
                if (!user.get("password").equals(form.get("old_password"))) {
                    return error("The current password is wrong");
                }
                if (blank(form, "new_password")) {
                    return error("The new password is empty");
                }
                user.put("password", form.get("new_password"));
                return success();
            default:
                return error("Unknown request " + tag);
        }
    }

    private String login(String email, String password) {
        Map<String, String> user = byField("email", email);
        if (user == null) {
            return error("No account with this email");
        }
        if (!user.get("password").equals(password)) {
            return error("Wrong password");
        }
        user.put("last_visit", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return json("status", "success", "uid", user.get("uid"), "name", user.get("name"), "email", user.get("email"),
                "user_type", user.get("user_type"), "auth_key", user.get("auth_key"),
                "teacher_id", user.getOrDefault("teacher_id", ""));
    }

    private String addMail(Map<String, String> form) {
        if (blank(form, "to", "subject", "compose")) {
            return error("Recipient, subject and message are needed");
        }
        if (byField("email", form.get("to").trim()) == null) {
            return error("No user with the email " + form.get("to").trim());
        }
        if (!form.containsKey("conversation_id")) {
            form.put("conversation_id", String.valueOf(mails.size() + 1));
        }
        mails.add(form);
        return json("status", "success", "conversation_id", form.get("conversation_id"));
    }

    private Map<String, String> byField(String key, String value) {
        for (Map<String, String> user : users.values()) {
            if (user.getOrDefault(key, "").equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private static boolean blank(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.getOrDefault(key, "").trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String success() {
        return json("status", "success");
    }

    private static String error(String why) {
        return json("status", "error", "error", "true", "error_message", why, "response", why);
    }

    /** A JSON object of string values from key, value, key, value, ... */
    private static String json(String... keyValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i++) {
            out.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"');
            for (char c : keyValues[i].toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.append('}').toString();
    }
}
