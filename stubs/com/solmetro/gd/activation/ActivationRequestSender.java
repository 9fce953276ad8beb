// Stand-in for the container library's ActivationRequestSender (its real code is not part of this app).
package com.solmetro.gd.activation;

public class ActivationRequestSender {
    public static ActivationRequestSender getInstance() { return null; }
}
