// Stand-in for the container library's GDLogUploadState (its real code is not part of this app).
package com.solmetro.gd.log;

public class GDLogUploadState {
}
