// Stand-in for the container library's DebuggableChecker (its real code is not part of this app).
package com.solmetro.gd.utils;

public class DebuggableChecker {
}
