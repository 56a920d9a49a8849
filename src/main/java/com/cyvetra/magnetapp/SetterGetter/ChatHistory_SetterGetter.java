package com.cyvetra.magnetapp.SetterGetter;

/**
 * One chat message: first_user_id is the sender's own id for sent messages and empty for received ones.
 */
public class ChatHistory_SetterGetter {

    private String first_user_id;
    private String second_user_id;
    private String sender_deviceId;
    private String message;

    public String getFirst_user_id() {
        return first_user_id;
    }

    public void setFirst_user_id(String first_user_id) {
        this.first_user_id = first_user_id;
    }

    public void setSecond_user_id(String second_user_id) {
        this.second_user_id = second_user_id;
    }

    public void setSender_deviceId(String sender_deviceId) {
        this.sender_deviceId = sender_deviceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
