// Stand-in for the container library's MessageBuilder (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class MessageBuilder {
}
