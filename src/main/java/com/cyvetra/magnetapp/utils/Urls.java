package com.cyvetra.magnetapp.utils;

public class Urls {

    /**
     * The endpoints below are built once at class load; reassigning BaseUrl later leaves them
     * pointing at the old base. The system property magnet.baseUrl, when set, replaces the default.
     */
    public static String BaseUrl = System.getProperty("magnet.baseUrl", "https://www.app-server.example/service/api/");

    public static String urlUserLogin = BaseUrl + "loginUser";

    public static String urlUserLogOut = BaseUrl + "logoutUser";

    public static String urlTopHashList = BaseUrl + "topHashTags";

    public static String urlUserHashSearch = BaseUrl + "userHashSearch";

    public static String urlInitializeChat = BaseUrl + "initializeChat";

    public static String urlInitializeTopHashesChat = BaseUrl + "topHashesChat";

    public static String urlSendChatMessage = BaseUrl + "sendChatMessage";

    public static String urlGetChatPartnerLocation = BaseUrl + "getChatPartnerLocation";

    public static String urlCloseCurrentChatWindow = BaseUrl + "closeCurrentChatWindow";

}
