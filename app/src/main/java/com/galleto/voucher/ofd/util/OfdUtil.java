/*
 * Helpers for reading files inside an OFD package: JAXB unmarshalling that ignores element
 * namespaces, converting package paths to zip entry names, and reading a stream fully before
 * closing it.
 */
package com.galleto.voucher.ofd.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class OfdUtil {

    /**
     * ofd 内的 xml 转 pojo：元素的命名空间（ofd:）被忽略，不解析外部实体
     */
    public static <T> T xmlToObject(InputStream is, Class<T> clz) throws Exception {
        Unmarshaller unmarshaller = JAXBContext.newInstance(clz).createUnmarshaller();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser supply local names, so the filter below can forward
        // ofd:DocBody as DocBody.
        spf.setNamespaceAware(true);
        // External general and parameter entities and external DTD loading are switched off before
        // the parser is created; setFeature throws if the underlying parser doesn't recognise a
        // feature.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader noNamespace = new XMLFilterImpl(spf.newSAXParser().getXMLReader()) {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // Re-emits each element with an empty URI and its local name, so the prefixed
                // elements match the un-namespaced pojo fields; attributes pass through unchanged.
                super.startElement("", localName, localName, atts);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                super.endElement("", localName, localName);
            }
        };
        return clz.cast(unmarshaller.unmarshal(new SAXSource(noNamespace, new InputSource(is))));
    }

    /**
     * 包内路径转 zip 条目名（去掉开头的 /）
     */
    public static String getPath(String path) {
        // For example, /Doc_0/Signs/Signatures.xml becomes Doc_0/Signs/Signatures.xml; a path
        // without a leading slash is returned as is.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    public static byte[] getBytes(InputStream is) throws IOException {
        // try-with-resources closes the caller's stream once all of it is read, even when the read
        // fails.
        try (InputStream in = is) {
            return in.readAllBytes();
        }
    }
}
