// Stand-in for the container library's LogUploadView (its real code is not part of this app).
package com.solmetro.gd.logupload;

public class LogUploadView {
}
