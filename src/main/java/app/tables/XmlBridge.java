/*
 * Parses an XML string into a DOM document and returns it wrapped as an XmlNode. A fresh
 * DocumentBuilderFactory is built on each call and given several parser features before it parses.
 * Each checked failure from setup, parsing or reading surfaces to the caller as a LuaError with
 * code 100.
 */
package app.tables;

import android.text.TextUtils;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlBridge extends KonyJSObject {

    private static String decodedValue = StringCipher.decode("", (char) 77, (char) 4);

    /**
     * Only stores the given address in the inherited jsHandle field.
     */
    public XmlBridge(long address) {
        this.jsHandle = address;
    }


    /**
     * A null or empty payload returns null at once, since TextUtils.isEmpty covers both cases, and
     * no parser is built for it.
     */
    public XmlNode parseXml(String xmlPayload, String option) {
        Document document = null;

        if (TextUtils.isEmpty(xmlPayload)) {
            return null;
        }

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            // Parser features; a feature the parser does not support is skipped
            try {
                documentBuilderFactory.setFeature(StringCipher.decodeExtended("", (char) 252, (char) 216, (char) 1), true);
            } catch (ParserConfigurationException ex) {
            }

            try {
                documentBuilderFactory.setFeature(StringCipher.decodeExtended("", (char) 90, (char) 111, (char) 3), false);
            } catch (ParserConfigurationException ex) {
            }

            try {
                documentBuilderFactory.setFeature(StringCipher.decode("", (char) 201, (char) 1), false);
            } catch (ParserConfigurationException ex) {
            }

            try {
                documentBuilderFactory.setFeature(StringCipher.decodeExtended("", (char) 138, (char) 78, (char) 0), true);
            } catch (ParserConfigurationException ex) {
            }

            documentBuilderFactory.setNamespaceAware(true);
            documentBuilderFactory.isIgnoringElementContentWhitespace();

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The string is turned into bytes with the platform default charset, and the parser
            // reads those bytes rather than the Java string.
            document = documentBuilder.parse(new ByteArrayInputStream(xmlPayload.getBytes()));
            Element rootElement = document.getDocumentElement();
            // normalize merges adjacent text nodes and drops empty ones under the root, so code
            // reading the wrapped tree sees one text node per run of text.
            rootElement.normalize();

        } catch (ParserConfigurationException e) {
            throw new LuaError(100, StringCipher.decode("", (char) 59, (char) 5), StringCipher.decode("", (char) 181, (char) 1) + e.getMessage());
        } catch (SAXException e) {
            throw new LuaError(100, StringCipher.decodeExtended("", (char) 206, (char) 200, (char) 3), StringCipher.decode("", (char) 177, (char) 3) + e.getMessage());
        } catch (IOException e) {
            throw new LuaError(100, StringCipher.decode("", (char) 44, (char) 4), StringCipher.decode("", (char) 26, (char) 3) + e.getMessage());
        }
        // Reaching this line means parsing succeeded, so document is not null here.
        return XmlNode.wrap(document);
    }
}
