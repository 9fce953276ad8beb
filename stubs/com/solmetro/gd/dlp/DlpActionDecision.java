// Stand-in for the container library's DlpActionDecision: what a DLP widget does with a touch or drag event.
package com.solmetro.gd.dlp;

public enum DlpActionDecision {
    REJECT, CONSUME, DEFAULT;

    /** 0 rejects the event, 1 consumes it, 2 leaves it to the default handling. */
    public static int decide(DlpActionDecision decision) {
        return decision == null ? DEFAULT.ordinal() : decision.ordinal();
    }

    public static int ordinalOf(DlpActionDecision decision) {
        return decide(decision);
    }
}
