// Stand-in for the platform-internal multipart HTTP entity (hidden framework API, not in the SDK jar). The app only
// carries it as a type and always passes null; its uploads go through the served httpmime builder.
package com.android.internal.http.multipart;

public class MultipartEntity {
}
