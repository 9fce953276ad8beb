package com.garrobex.attestation.impl;

import android.content.Context;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the implementation of {@link AttestationBuilder}.
 * This will construct the AttestationClient objects used in BlackBerry Attestation.
 *
 * @see AttestationBuilder
 */
public class AttestationBuilderImpl implements AttestationBuilder {
    /**
     * Logger used by the attestation sessions; created on demand if none has been set.
     */
    private Logger logger;

    @Override
    public AttestationBuilder setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    /**
     * This method is used to create a specific type of {@link AttestationClient} that will
     * conduct a specific type of attestation.
     * If the logger has not been set, this will automatically create one with the tag = result of
     * {@link #buildLogTag(AttestationType attestationType)}.
     * @param attestationType @NonNull {@link AttestationType}
     * @return {@link AttestationClient}
     */
    @Override
    public AttestationClient createClient(Context context, AttestationType attestationType){
        AttestationSession session = createSession(context, attestationType);
        session.getLogger().log(Level.INFO, session.getLogTag() + "NCEE");
        // Only SAFETY_NET gets a SafetyNetService and ApiConfig; a PLAY_INTEGRITY client gets just
        // the session and its type.
        switch (attestationType){
            case SAFETY_NET:
                return createSafetyNetClient(session);
            case PLAY_INTEGRITY:
                return new AttestationClientImpl(session, AttestationType.PLAY_INTEGRITY);
            // No current enum value reaches this branch; it logs SEVERE and returns null. A null
            // type throws NullPointerException before any switch completes.
            default:
                session.getLogger().log(Level.SEVERE, session.getLogTag() + "NCFF");
                return null;
        }
    }

    /**
     * Default client type - SafetyNet
     * @param context - Application context
     * @return AttestationClient
     */
    @Override
    public AttestationClient createClient(Context context){
        // Builds the same client as createClient(context, SAFETY_NET), but logs a different
        // marker.
        AttestationSession session = createSession(context, AttestationType.SAFETY_NET);
        session.getLogger().log(Level.INFO, session.getLogTag() + "NCAA");
        return createSafetyNetClient(session);
    }

    private static AttestationClient createSafetyNetClient(AttestationSession session){
        return new AttestationClientImpl(session, AttestationType.SAFETY_NET, new SafetyNetService(session, new ApiConfig(session)));
    }

    private AttestationSession createSession(Context context, AttestationType attestationType){
        // The logger is created once and kept on the builder, so later clients of another type
        // reuse the first type's tag; call setLogger first to choose it.
        if (logger == null) {
            logger = Logger.getLogger(buildLogTag(attestationType));
        }
        return new AttestationSessionImpl(this, context, attestationType);
    }

    /**
     * Static access to the private logger; returns null until setLogger or a client creation has
     * run.
     */
    public static Logger getLogger(AttestationBuilderImpl obj){
        return obj.logger;
    }

    /**
     * Used to create the default log tag if one has not been set by the integrator.
     * @param attestationType @NonNull {@link AttestationType}
     * @return "SNTAG-", "PITAG-" or, for any other type, "ATTAG-",
     *         followed by the current time in milliseconds modulo 1000 and a space
     */
    private static String buildLogTag(AttestationType attestationType){
        // Up to three digits with no padding: a time ending in 123 ms gives "123 ", so the
        // SafetyNet tag is "SNTAG-123 "; a time ending in 7 ms gives "7 ".
        final String TAG = String.valueOf(System.currentTimeMillis() %1000) + " ";
        final String SAFETY_NET_TAG = "SNTAG-" + TAG;
        final String PLAY_INTEGRITY_TAG = "PITAG-" + TAG;
        final String DEFAULT_TAG = "ATTAG-" + TAG;
        switch (attestationType){
            case SAFETY_NET:
                return SAFETY_NET_TAG;
            case PLAY_INTEGRITY:
                return PLAY_INTEGRITY_TAG;
            default:
                return DEFAULT_TAG;
        }
    }
}
