package com.search.gurbani.media.player;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Stands in for the device's native expat library under Robolectric. Android's
 * {@link Xml#parse(InputStream, Xml.Encoding, ContentHandler)} hands the stream to
 * org.apache.harmony.xml.ExpatReader, a JNI wrapper over libexpat, which Robolectric's native
 * runtime does not carry (ExpatParser's static initializer throws UnsatisfiedLinkError), while
 * {@link Xml#newPullParser()} is the pure-Java KXmlParser and works as is. This shadow gives the
 * same SAX events from the JDK's namespace-aware SAX parser, as ExpatReader does (namespaces on).
 * Registered for every run in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXmlParse {

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
			throws IOException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// When this is off, SAX parsers can report an empty localName, and handlers that match on
		// it would see nothing.
		factory.setNamespaceAware(true);
		XMLReader reader;
		try {
			reader = factory.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException e) {
			// Wrapped, because parse may only throw IOException or SAXException.
			throw new SAXException(e);
		}
		reader.setContentHandler(contentHandler);
		// Built from the byte stream, so the parser decodes it with the encoding set below.
		InputSource source = new InputSource(in);
		// US_ASCII, UTF_8, UTF_16, ISO_8859_1: the enum names are the charset names with '-'.
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
