package com.valnoro.android.pdf.reader;

import com.valnoro.android.model.UserLicense;
import com.valnoro.android.sealer.DocumentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * The interface Watch dox api document loader.
 */
public interface ValnoRoAPIDocumentLoader {

    /**
     * Gets document info.
     *
     * @param file 文件
     * @return 文件 document info
     * @throws FileNotFoundException the file not found exception
     * @throws IOException           the io exception
     */
    DocumentInfo getDocumentInfo(File file) throws FileNotFoundException, IOException;

    /**
     * Create tmp file file.
     *
     * @param file 文件
     * @return 文件 file
     * @throws IOException the io exception
     */
    File createTmpFile(File file) throws IOException;

    /**
     * Generate user license for key user license.
     *
     * @param deviceId  设备id
     * @param publicKey 公用key
     * @return 用户license user license
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws InvalidKeySpecException  the invalid key spec exception
     * @throws XPathExpressionException the x path expression exception
     * @throws IOException              the io exception
     * @throws SAXException             the sax exception
     * @throws GeneralSecurityException the general security exception
     */
    UserLicense generateUserLicenseForKey(String deviceId, String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException, XPathExpressionException, IOException, SAXException, GeneralSecurityException;

}
