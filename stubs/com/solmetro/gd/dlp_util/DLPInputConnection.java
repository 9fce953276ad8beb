// Stand-in for the container library's DLPInputConnection (its real code is not part of this app).
package com.solmetro.gd.dlp_util;

public class DLPInputConnection {
}
