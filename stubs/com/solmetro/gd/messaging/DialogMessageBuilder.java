// Stand-in for the container library's DialogMessageBuilder (its real code is not part of this app).
package com.solmetro.gd.messaging;

public class DialogMessageBuilder {
    public void build() { }
    public void setCancelable(boolean p0) { }
}
