// Stand-in for the container library's ActivationRequestSender (its real code is not part of this app).
package com.solmetro.gd.activation;

public class ActivationRequestSender {
    private static final ActivationRequestSender INSTANCE = new ActivationRequestSender();

    public static ActivationRequestSender getInstance() { return INSTANCE; }
}
