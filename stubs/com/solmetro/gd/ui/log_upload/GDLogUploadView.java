// Stand-in for the container library's GDLogUploadView (its real code is not part of this app).
package com.solmetro.gd.ui.log_upload;

public class GDLogUploadView {
}
