// Stand-in for the container library's DefaultBackgroundConfig (its real code is not part of this app).
package com.solmetro.gd.bgconfig;

public class DefaultBackgroundConfig {
}
