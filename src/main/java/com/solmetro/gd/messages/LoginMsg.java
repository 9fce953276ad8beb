/*
 * Message pairing a password with a flag telling whether it was entered with a PIN.
 */
package com.solmetro.gd.messages;

/***************************************************************************
 *  Object which contains credentials of user for authorization
 * ***************************************************************************/
public class LoginMsg {

    /**
     * The constructor stores the caller's array itself, so later changes to it show here.
     */
    public char[] password;
    public boolean isWithPin;

    public LoginMsg(char[] password, boolean isWithPin) {
        this.password = password;
        this.isWithPin = isWithPin;
    }

    @Override
    public String toString() {
        // Returns only a fixed name, so logging the message prints neither field.
        return "LoginMsg";
    }
}
