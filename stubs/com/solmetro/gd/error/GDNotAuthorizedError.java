// Stand-in for the secure-container platform's unchecked error for calls made before the app is authorized; the
// stand-in authorizes at once and never throws it.
package com.solmetro.gd.error;

public class GDNotAuthorizedError extends Error {
}
