// Stand-in for the secure-container platform's sample helper listing the container apps that send email.
package com.solmetro.gd.valnoro.util;

import android.content.Context;

public class SendEmailService extends ServiceProviderList {
    public SendEmailService(Context context) {
        super("com.solmetro.gfeservice.send-email");
    }
}
