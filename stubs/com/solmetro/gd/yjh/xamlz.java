// Stand-in for the container library's xamlz (its real code is not part of this app).
package com.solmetro.gd.yjh;

public interface xamlz {
}
