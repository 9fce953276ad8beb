// Stand-in for the container library's DialogBuilder (its real code is not part of this app).
package com.solmetro.gd.uimessaging;

public class DialogBuilder {
}
