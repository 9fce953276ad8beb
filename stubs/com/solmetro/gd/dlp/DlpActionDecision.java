// Stand-in for the container library's DlpActionDecision (its real code is not part of this app).
package com.solmetro.gd.dlp;

public class DlpActionDecision {
}
