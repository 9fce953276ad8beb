/*
 * Message pairing a password string with a uuid string.
 */
package com.solmetro.gd.messages;

public class PKCSPasswordMsg {

    public String uuid;
    public String password;

    public PKCSPasswordMsg(String uuid, String password) {
        this.uuid = uuid;
        this.password = password;
    }

    @Override
    public String toString() {
        return "PKCSPasswordMsg";
    }
}
