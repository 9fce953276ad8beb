/*
 * Maps small integer codes to state names and also acts as a component factory that passes its
 * container to a static helper on FirebaseMessagingRegistrar and returns the result.
 */
package ch.boye.httpclientandroidlib.auth;

import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

public final class AuthProtocolState$EnumUnboxingLocalUtility implements ComponentFactory {
    @Override
    public Object create(RestrictedComponentContainer restrictedComponentContainer) {
        return FirebaseMessagingRegistrar.$r8$lambda$mnyerHGo6RZM3xcn1FE3fapbktk(restrictedComponentContainer);
    }

    /**
     * Codes 1, 2 and 3 map to NONE, ADDING and REMOVING. Any other value, such as 0, returns the
     * text "null", not a null reference.
     */
    public static String stringValueOf(int i) {
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "ADDING";
        }
        if (i != 3) {
            return "null";
        }
        return "REMOVING";
    }

    /**
     * Works the same way over 1 to 5: for example, 4 gives FAILURE and 6 gives "null".
     */
    public static String stringValueOf$1(int i) {
        if (i == 1) {
            return "UNCHALLENGED";
        }
        if (i == 2) {
            return "CHALLENGED";
        }
        if (i == 3) {
            return "HANDSHAKE";
        }
        if (i == 4) {
            return "FAILURE";
        }
        if (i != 5) {
            return "null";
        }
        return "SUCCESS";
    }
}
