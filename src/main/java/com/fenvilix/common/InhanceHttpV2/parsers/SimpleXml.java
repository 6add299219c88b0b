/*
 * Parses an XML string into a DOM once, in the constructor, and answers lookups for the text of
 * the first element with a given tag name. Null, empty or unparsable input leaves the document
 * null, and every lookup then returns null.
 */
package com.fenvilix.common.InhanceHttpV2.parsers;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SimpleXml {
    DocumentBuilderFactory factory;
    Document document;


    public SimpleXml(String xml) {
        factory = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations so external entities are never resolved
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Feature not supported by this parser
        }
        document = null;

        if (xml != null && xml.length() > 0) {
            try {
                DocumentBuilder db = factory.newDocumentBuilder();
                // getBytes() encodes with the platform default charset.
                document = db.parse(new ByteArrayInputStream(xml.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Searches the whole document and uses only the first matching element. The result is null if
     * that element has no children, or if its first child is an element rather than text, since
     * DOM elements have a null node value.
     */
    public String getValue(String key)
    {
        if(document == null) return null;
        NodeList nodes = document.getElementsByTagName(key);
        if( nodes!=null && nodes.getLength() > 0 ) {
            NodeList children = nodes.item(0).getChildNodes();
            if( children!=null && children.getLength() > 0 ) {
                return children.item(0).getNodeValue();
            }
        }

        return null;
    }
}
