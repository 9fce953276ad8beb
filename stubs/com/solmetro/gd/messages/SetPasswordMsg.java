// Stand-in for the container library's SetPasswordMsg (its real code is not part of this app).
package com.solmetro.gd.messages;

public class SetPasswordMsg {
}
