package com.valnoro.android.authenticator.oauth;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

/**
 * NTLM messages for the ADFS sign-in, made with jcifs: the negotiate message and the answer to the
 * server's challenge, both Base64 as they go into the Authorization header.
 */
public class JCIFSEngine {

    private static final int TYPE_1_FLAGS = NtlmFlags.NTLMSSP_NEGOTIATE_56 | NtlmFlags.NTLMSSP_NEGOTIATE_128
            | NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2 | NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN | NtlmFlags.NTLMSSP_REQUEST_TARGET;

    public String generateType1Msg(String domain, String workstation) {
        return Base64.encode(new Type1Message(TYPE_1_FLAGS, domain, workstation).toByteArray());
    }

    public String generateType3Msg(String username, String password, String domain, String workstation, String challenge) throws IOException {
        Type2Message type2 = new Type2Message(Base64.decode(challenge));
        int flags = type2.getFlags() & ~(NtlmFlags.NTLMSSP_TARGET_TYPE_DOMAIN | NtlmFlags.NTLMSSP_TARGET_TYPE_SERVER);
        return Base64.encode(new Type3Message(type2, password, domain, username, workstation, flags).toByteArray());
    }
}
