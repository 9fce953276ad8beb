/*
 * Turns a license XML string into a UserLicense. It parses the XML, reads the fields by XPath,
 * decrypts the content key with the user's private key, and maps permission names onto
 * UserPermission values. Missing text fields come back as empty strings, while a missing content
 * key or an unreadable time stops parsing with SAXException.
 */
package com.valnoro.android.sealer;

import android.util.Base64;

import com.valnoro.android.model.UserLicense;
import com.valnoro.android.model.UserPermission;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.EnumSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Reads the XML license the server gives for a user and a document:
 * {@code <license documentId=".." user=".."><contentKey>..</contentKey><currentVersion>..</currentVersion>
 * <expirationTime>..</expirationTime><validUntil>..</validUntil><permissions>VIEW,REQUIRES_PIN</permissions></license>}.
 * The content key is Base64 of the key encrypted (RSA/ECB/PKCS1Padding) with the user's public key;
 * times are seconds since 1970, 0 for none; permissions are UserPermission names.
 */
public class LicenseParser {

    public UserLicense parseLicense(String licenseXml, PrivateKey privateKey)
            throws XPathExpressionException, IOException, SAXException, GeneralSecurityException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(licenseXml)));
        } catch (ParserConfigurationException e) {
            // Parser setup errors surface as IOException, so callers only deal with the exceptions
            // this method declares.
            throw new IOException(e);
        }
        XPath xpath = XPathFactory.newInstance().newXPath();
        String encryptedKey = xpath.evaluate("/license/contentKey", document).trim();
        // Without a key nothing can be decrypted, so the license is refused here rather than
        // failing later inside the cipher.
        if (encryptedKey.isEmpty()) {
            throw new SAXException("License without content key");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // A key that was not encrypted for this private key fails in doFinal with a
        // GeneralSecurityException, which is passed on to the caller.
        byte[] contentKey = cipher.doFinal(Base64.decode(encryptedKey, Base64.DEFAULT));

        Set<UserPermission> permissions = EnumSet.noneOf(UserPermission.class);
        // Names are split on commas and whitespace, so "VIEW, REQUIRES_PIN" gives VIEW and
        // REQUIRES_PIN. The empty token left by a leading separator is skipped, and an empty
        // element gives no permissions.
        for (String name : xpath.evaluate("/license/permissions", document).split("[,\\s]+")) {
            if (!name.isEmpty()) {
                try {
                    permissions.add(UserPermission.valueOf(name));
                } catch (IllegalArgumentException e) {
                    // a permission this client does not know grants nothing
                }
            }
        }
        return new UserLicense(xpath.evaluate("/license/@documentId", document),
                xpath.evaluate("/license/@user", document), contentKey, permissions,
                xpath.evaluate("/license/currentVersion", document).trim(),
                parseSeconds(xpath.evaluate("/license/expirationTime", document)),
                parseSeconds(xpath.evaluate("/license/validUntil", document)));
    }

    private static long parseSeconds(String value) throws SAXException {
        try {
            // An empty or absent time means none and gives 0, while " 3600 " gives 3600 after
            // trimming; anything non-numeric rejects the whole license.
            return value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new SAXException("Bad time in license: " + value);
        }
    }
}
