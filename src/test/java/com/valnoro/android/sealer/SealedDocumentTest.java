/*
 * Builds a license and a sealed file in the format the tests below expect and checks them against
 * LicenseParser, SealedPdfReader and SecurityUtils. license() wraps a 32-byte content key with the
 * user's RSA public key, so only the matching private key recovers it. seal() encrypts a tiny PDF
 * with AES-CBC, taking both the key and the IV from that same content key. The first test
 * round-trips both, and the others expect a refusal for a key from the wrong pair and for a
 * license whose validity has passed.
 */
package com.valnoro.android.sealer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.valnoro.android.model.UserLicense;
import com.valnoro.android.model.UserPermission;
import com.valnoro.android.pdf.reader.SealedPdfReader;
import com.valnoro.android.security.SecurityUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A document sealed for a user opens through SealedPdfReader with the content key of the user's license;
 * a license made for another user's key is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SealedDocumentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A minimal PDF, not a renderable document; only its bytes are compared after decryption.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    /** The license and sealed file as the server writes them (format in Unsealer / LicenseParser). */
    private static String license(PublicKey userKey, byte[] contentKey, String permissions) throws Exception {
        return license(userKey, contentKey, permissions, 4102444800L);
    }

    private static String license(PublicKey userKey, byte[] contentKey, String permissions, long validUntil) throws Exception {
        // PKCS#1 v1.5 RSA wraps the content key, and the result is Base64 without line breaks so
        // the contentKey element holds one line.
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, userKey);
        // validUntil and permissions go in as given; permissions is a comma-separated list such as
        // "VIEW,REQUIRES_PIN".
        return "<license documentId=\"doc-1\" user=\"ann@example.com\"><contentKey>"
                + Base64.encodeToString(rsa.doFinal(contentKey), Base64.NO_WRAP) + "</contentKey><currentVersion>v2</currentVersion>"
                + "<expirationTime>0</expirationTime><validUntil>" + validUntil + "</validUntil><permissions>" + permissions
                + "</permissions></license>";
    }

    private File seal(byte[] contentKey) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Bytes 0 to 15 of the content key are the AES-128 key and bytes 16 to 31 the IV, so every
        // test passes a 32-byte content key.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(contentKey, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(contentKey, 16, 32)));
        // The header is newline-separated key=value text; contentSize is the plain PDF length, not
        // the longer padded ciphertext.
        byte[] header = ("documentId=doc-1\nblockCipherMode=CBC\ncontentSize=" + PDF.length + "\n").getBytes(StandardCharsets.UTF_8);
        File file = tmp.newFile();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: the magic bytes, the header length as a four-byte big-endian int from
        // DataOutputStream, the header, then the ciphertext.
        out.write(Unsealer.MAGIC);
        out.writeInt(header.length);
        out.write(header);
        out.write(aes.doFinal(PDF));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes.toByteArray());
        }
        return file;
    }

    @Test
    public void sealedDocumentOpensWithLicenseKey() throws Exception {
        KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        byte[] contentKey = new byte[32];
        new SecureRandom().nextBytes(contentKey);

        // Parsing unwraps the content key with the private half of the same pair and reads the
        // version, the validity and the REQUIRES_PIN permission from the XML.
        UserLicense license = new LicenseParser().parseLicense(license(user.getPublic(), contentKey, "VIEW,REQUIRES_PIN"), user.getPrivate());
        assertEquals("v2", license.getCurrentVersionId());
        assertEquals(4102444800L, license.getValidUntil());
        assertTrue(license.hasPermission(UserPermission.REQUIRES_PIN));

        // Reading the sealed file with the recovered key must yield exactly the PDF bytes, with
        // getSize reporting the plain length.
        SealedPdfReader reader = new SealedPdfReader(seal(contentKey), license.getContentKey());
        byte[] read = new byte[reader.getSize()];
        assertEquals(PDF.length, reader.readBlock(read, 0, read.length));
        assertArrayEquals(PDF, read);
    }

    @Test
    public void licenseForAnotherUserIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        KeyPair other = generator.generateKeyPair();
        try {
            // The key is wrapped for one pair and unwrapped with the private key of a second,
            // freshly generated pair, which the parser must reject with a
            // GeneralSecurityException.
            new LicenseParser().parseLicense(license(other.getPublic(), new byte[32], "VIEW"), generator.generateKeyPair().getPrivate());
            fail("license of another user accepted");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void expiredLicenseGivesNoKey() throws Exception {
        final KeyPair user = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // validUntil is written in seconds, 60 before now, so the license has already expired when
        // it is checked.
        final String expired = license(user.getPublic(), new byte[32], "VIEW", System.currentTimeMillis() / 1000 - 60);
        // A dynamic proxy implements the API client: it returns the expired license for getLicense
        // and the string "key" for getPrivateKey, parses licenses with the test's private key, and
        // returns null for every other method.
        ValnoRoAPIClient client = (ValnoRoAPIClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ValnoRoAPIClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLicense":
                            return expired;
                        case "getPrivateKey":
                            return "key";
                        case "generateUserLicense":
                            return new LicenseParser().parseLicense((String) args[0], user.getPrivate());
                        default:
                            return null;
                    }
                });
        try {
            // The expired license must make getDocumentKeyAndCheckPin throw a
            // GeneralSecurityException instead of returning the content key.
            SecurityUtils.getDocumentKeyAndCheckPin(client, "doc-1", true, null);
            fail("expired license gave the content key");
        } catch (GeneralSecurityException expected) {
        }
    }
}
