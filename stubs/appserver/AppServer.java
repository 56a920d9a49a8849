/*
 * Each request is routed by the last segment of its path to one synchronized handler, which reads
 * the URL-decoded form fields and returns JSON, or an empty 404 for an unknown call. Users are
 * matched by Facebook id and tags by lower-cased name, and every id is the count of stored entries
 * of its kind plus one. A tag search stores the searcher's position and answers with the latest
 * search of that tag by another user, which chats then name by search ids or tag id. A partner's
 * location is returned only after both chat members have posted chat_permission=1, and a closed
 * chat refuses messages and locations.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server: a small working replacement of every endpoint in
 * com.cyvetra.magnetapp.utils.Urls, on localhost, with nothing beyond the JDK. It reads the UTF-8
 * forms that the app posts and keeps users, tags, searches, chats, messages and location
 * permissions in memory; every answer is computed from what was posted. It sends no pushes.
 * By itself: java stubs/appserver/AppServer.java [port], then run the app with
 * -Dmagnet.baseUrl=the address it prints.
 */
public class AppServer {

    static class User {
        String id, facebookId, name, deviceId, lat = "0.0", lon = "0.0", loc = "";
        boolean loggedIn;
    }

    static class Tag {
        String id, name, createdBy, createDate;
        int numSearch;
    }

    static class Search {
        String id, lat, lon, loc, createDate;
        Tag tag;
        User user;
    }

    static class Chat {
        String id;
        User first, second;
        boolean open = true;
        List<String[]> messages = new ArrayList<>();
        Set<User> sharingLocation = new HashSet<>();

        User partnerOf(User user) {
            return user == first ? second : user == second ? first : null;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final List<Search> searches = new ArrayList<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on localhost; port 0 takes a free one. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    /** The address to give the app as magnet.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Forgets every user, tag, search and chat. */
    public synchronized void reset() {
        users.clear();
        tags.clear();
        searches.clear();
        chats.clear();
    }

    /** The messages stored for a chat, each as {sender's user id, text}. */
    public synchronized List<String[]> messages(String chatId) {
        return chats.containsKey(chatId) ? new ArrayList<>(chats.get(chatId).messages) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        String reply = answer(call, form);
        byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer to one call with its form fields, or null for an unknown call. */
    public synchronized String answer(String call, Map<String, String> form) {
        switch (call) {
            case "loginUser": return loginUser(form);
            case "logoutUser": return logoutUser(form);
            case "topHashTags": return topHashTags(form);
            case "userHashSearch": return userHashSearch(form);
            case "initializeChat": return initializeChat(form);
            case "topHashesChat": return topHashesChat(form);
            case "sendChatMessage": return sendChatMessage(form);
            case "getChatPartnerLocation": return getChatPartnerLocation(form);
            case "closeCurrentChatWindow": return closeCurrentChatWindow(form);
            default: return null;
        }
    }

    private String loginUser(Map<String, String> form) {
        String facebookId = field(form, "facebook_id");
        if (facebookId.isEmpty()) {
            return error("loginUser", "message", "No Facebook account was given.");
        }
        User user = null;
        for (User known : users.values()) {
            if (known.facebookId.equals(facebookId)) {
                user = known;
            }
        }
        if (user == null) {
            user = new User();
            user.id = String.valueOf(users.size() + 1);
            user.facebookId = facebookId;
            users.put(user.id, user);
        }
        user.name = field(form, "user_name");
        user.deviceId = field(form, "device_id");
        user.loggedIn = true;
        return json(object("loginUser", object("is_error", "0", "user_id", user.id)));
    }

    private String logoutUser(Map<String, String> form) {
        User user = users.get(field(form, "user_id"));
        if (user == null) {
            return error("logoutUser", "message", "Unknown user.");
        }
        user.loggedIn = false;
        return json(object("logoutUser", object("is_error", "0")));
    }

    private String topHashTags(Map<String, String> form) {
        String asker = field(form, "user_id");
        List<Tag> sorted = new ArrayList<>(tags.values());
        sorted.sort((a, b) -> b.numSearch - a.numSearch);
        List<Object> list = new ArrayList<>();
        for (Tag tag : sorted) {
            String toBeShown = otherSearch(tag, asker) != null ? "1" : "0";
            list.add(object("hashid", tag.id, "tagname", tag.name, "numsearch", String.valueOf(tag.numSearch),
                    "createdby", tag.createdBy, "createdate", tag.createDate, "toBeShown", toBeShown));
        }
        return json(object("hashtags", list));
    }

    private String userHashSearch(Map<String, String> form) {
        User user = users.get(field(form, "user_id"));
        String tagName = field(form, "tagname").trim();
        if (user == null || tagName.isEmpty()) {
            return error("hashSearch", "message", user == null ? "Please sign in again." : "Please enter a Hash-Tag");
        }
        move(user, form);
        Tag tag = tags.get(tagName.toLowerCase());
        if (tag == null) {
            tag = new Tag();
            tag.id = String.valueOf(tags.size() + 1);
            tag.name = tagName;
            tag.createdBy = user.id;
            tag.createDate = now();
            tags.put(tagName.toLowerCase(), tag);
        }
        tag.numSearch++;
        Search other = otherSearch(tag, user.id);
        Search mine = new Search();
        mine.id = String.valueOf(searches.size() + 1);
        mine.tag = tag;
        mine.user = user;
        mine.lat = user.lat;
        mine.lon = user.lon;
        mine.loc = user.loc;
        mine.createDate = now();
        searches.add(mine);
        if (other == null) {
            return error("hashSearch", "message", "No other user has searched #" + tag.name + " yet.");
        }
        User found = other.user;
        int lastSpace = found.name.lastIndexOf(' ');
        Map<String, Object> result = object("searchid", other.id, "hashid", tag.id, "userid", found.id,
                "userloc", other.loc, "userlat", other.lat, "userlon", other.lon, "createdate", other.createDate,
                "tagname", tag.name, "numsearch", String.valueOf(tag.numSearch), "createdby", tag.createdBy,
                "facebook_id", found.facebookId,
                "fname", lastSpace >= 0 ? found.name.substring(0, lastSpace) : found.name,
                "lname", lastSpace >= 0 ? found.name.substring(lastSpace + 1) : "",
                "email", "", "d_o_b", "", "age", "", "image", "", "facebook_image", "", "gender", "", "mobile", "",
                "device_id", found.deviceId, "address", other.loc, "city", "", "state", "",
                "status", found.loggedIn ? "1" : "0", "distance", distance(user, other));
        return json(object("hashSearch", object("is_error", "0", "search_id_mine", mine.id, "search_result", result)));
    }

    private String initializeChat(Map<String, String> form) {
        Search mine = search(field(form, "searchid1"));
        Search other = search(field(form, "searchid2"));
        User first = users.get(field(form, "userid1"));
        User second = users.get(field(form, "userid2"));
        if (mine == null || other == null || first == null || second == null || mine.user != first
                || other.user != second || mine.tag != other.tag || !mine.tag.id.equals(field(form, "hashid"))) {
            return error("hashSearch", "message", "Unable to start this chat.");
        }
        return json(object("hashSearch", object("is_error", "0", "chatid", newChat(first, second).id)));
    }

    private String topHashesChat(Map<String, String> form) {
        User user = users.get(field(form, "user_id"));
        Tag tag = null;
        for (Tag known : tags.values()) {
            if (known.id.equals(field(form, "tagid"))) {
                tag = known;
            }
        }
        Search other = user == null || tag == null ? null : otherSearch(tag, user.id);
        if (other == null) {
            return error("hashSearch", "message", "No other user has searched this tag.");
        }
        move(user, form);
        Chat chat = newChat(user, other.user);
        return json(object("hashSearch", object("is_error", "0", "chatid", chat.id,
                "partner_device_id", other.user.deviceId, "facebook_id", other.user.facebookId)));
    }

    private String sendChatMessage(Map<String, String> form) {
        Chat chat = chats.get(field(form, "chatid"));
        User user = users.get(field(form, "userid"));
        if (chat == null || !chat.open || chat.partnerOf(user) == null) {
            return error("sendChatMessage", "message", "This chat is closed.");
        }
        chat.messages.add(new String[]{user.id, field(form, "message")});
        return json(object("sendChatMessage", object("is_error", "0", "message_id", String.valueOf(chat.messages.size()))));
    }

    private String getChatPartnerLocation(Map<String, String> form) {
        Chat chat = chats.get(field(form, "chat_id"));
        User user = users.get(field(form, "user_id"));
        User partner = chat == null || !chat.open ? null : chat.partnerOf(user);
        if (partner == null) {
            return error("chatPartnerLocation", "error_msg", "This chat is closed.");
        }
        if (field(form, "chat_permission").equals("1")) {
            chat.sharingLocation.add(user);
        }
        if (!chat.sharingLocation.contains(user) || !chat.sharingLocation.contains(partner)) {
            return error("chatPartnerLocation", "error_msg", "Your chat partner has not shared his/her location yet.");
        }
        return json(object("chatPartnerLocation", object("is_error", "0", "location",
                object("userid", partner.id, "userloc", partner.loc, "userlat", partner.lat, "userlon", partner.lon))));
    }

    private String closeCurrentChatWindow(Map<String, String> form) {
        Chat chat = chats.get(field(form, "chat_id"));
        if (chat == null || chat.partnerOf(users.get(field(form, "user_id"))) == null) {
            return error("closeCurrentChatWindow", "message", "No such chat.");
        }
        chat.open = false;
        return json(object("closeCurrentChatWindow", object("is_error", "0")));
    }

    private static String field(Map<String, String> form, String name) {
        return form.getOrDefault(name, "");
    }

    private static void move(User user, Map<String, String> form) {
        user.lat = field(form, "user_lat").isEmpty() ? user.lat : field(form, "user_lat");
        user.lon = field(form, "user_lon").isEmpty() ? user.lon : field(form, "user_lon");
        user.loc = field(form, "user_loc").isEmpty() ? user.loc : field(form, "user_loc");
    }

    /** The latest search of the tag by a user other than userId, or null. */
    private Search otherSearch(Tag tag, String userId) {
        Search found = null;
        for (Search search : searches) {
            if (search.tag == tag && !search.user.id.equals(userId)) {
                found = search;
            }
        }
        return found;
    }

    private Search search(String id) {
        for (Search search : searches) {
            if (search.id.equals(id)) {
                return search;
            }
        }
        return null;
    }

    private Chat newChat(User first, User second) {
        Chat chat = new Chat();
        chat.id = String.valueOf(chats.size() + 1);
        chat.first = first;
        chat.second = second;
        chats.put(chat.id, chat);
        return chat;
    }

    /** Great-circle distance in km between the user's position and where the other search was made. */
    private static String distance(User user, Search other) {
        try {
            double lat1 = Math.toRadians(Double.parseDouble(user.lat));
            double lat2 = Math.toRadians(Double.parseDouble(other.lat));
            double dLat = lat2 - lat1;
            double dLon = Math.toRadians(Double.parseDouble(other.lon) - Double.parseDouble(user.lon));
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            return String.format(java.util.Locale.US, "%.2f", 6371 * 2 * Math.asin(Math.sqrt(a)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String error(String replyName, String messageName, String message) {
        return json(object(replyName, object("is_error", "1", messageName, message)));
    }

    private static Map<String, Object> object(Object... namesAndValues) {
        Map<String, Object> object = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /** JSON text of maps, lists and strings; characters past ASCII are escaped, so any reader's charset decodes it. */
    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in at " + server.baseUrl());
    }
}
