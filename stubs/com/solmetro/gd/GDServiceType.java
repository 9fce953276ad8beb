// Stand-in for the secure-container platform's service type (served by a container app or by a server).
package com.solmetro.gd;

public enum GDServiceType {
    GD_SERVICE_TYPE_APPLICATION, GD_SERVICE_TYPE_SERVER
}
