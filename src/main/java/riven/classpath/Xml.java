/*
 * Holds an XML document as a mutable tree of elements, each with a tag name, ordered children,
 * optional text and a link to its parent; attributes are not kept. Trees are built with append or
 * with ensure, which walks a slash-separated path and creates missing elements. They are queried
 * by tag name, written out through a StAX writer with optional indentation, and read back by a SAX
 * handler that builds the same node structure.
 */
package riven.classpath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Xml {
	
	/**
	 * Null for a root; set once, with the node registered in the parent's children by the
	 * constructor.
	 */
	public final Xml parent;
	public final String tagName;
	public final List<Xml> children;
	public String text;
	
	public Xml(String tagName) {
		this(null, tagName);
	}
	
	/**
	 * Adding the node to the parent here keeps parent links and children lists consistent for
	 * every node made by append or by the parser.
	 */
	private Xml(Xml parent, String tagName) {
		this.parent = parent;
		this.tagName = tagName;
		this.children = new ArrayList<Xml>();
		if (parent != null)
			parent.children.add(this);
	}
	
	public Xml first() {
		return children.isEmpty() ? null : children.get(0);
	}
	
	public Xml first(String tagName) {
		for (Xml child : children)
			if (child.tagName.equals(tagName))
				return child;
		return null;
	}
	
	/**
	 * The index counts only children with a matching tag, from zero; for children a, b, a,
	 * nth("a", 1) returns the second a. A negative index never reaches zero, so it returns null.
	 */
	public Xml nth(String tagName, int index) {
		for (Xml child : children)
			if (child.tagName.equals(tagName) && index-- == 0)
				return child;
		return null;
	}
	
	public Xml last() {
		return children.isEmpty() ? null : children.get(children.size() - 1);
	}
	
	/**
	 * Keeps overwriting, so the last matching child wins; null if none matches.
	 */
	public Xml last(String tagName) {
		Xml last = null;
		for (Xml child : children)
			if (child.tagName.equals(tagName))
				last = child;
		return last;
	}
	
	public List<Xml> filter(String tagName) {
		List<Xml> found = new ArrayList<Xml>();
		for (Xml child : children)
			if (child.tagName.equals(tagName))
				found.add(child);
		return found;
	}
	
	public Xml append(String tagName) {
		return new Xml(this, tagName);
	}
	
	/**
	 * For "x/y[1]/z", each '/'-separated segment picks the nth child with that tag (0 when no
	 * bracket) and appends one new element when it is missing. With no y yet, y[1] creates the
	 * first y, which is then index 0.
	 */
	public Xml ensure(String tagNames) {
		Xml node = this;
		for (String tagName : Text.split(tagNames, '/')) {
			int nth = 0;
			if (tagName.endsWith("]")) {
				// Integer.parseInt throws NumberFormatException if the bracket holds no number.
				nth = Integer.parseInt(Text.between(tagName, '[', ']'));
				tagName = Text.before(tagName, '[');
			}
			Xml first = node.nth(tagName, nth);
			if (first == null)
				first = node.append(tagName);
			node = first;
		}
		return node;
	}
	
	public void ensure(String tagNames, boolean textValue) {
		ensure(tagNames).text = String.valueOf(textValue);
	}
	
	public void ensure(String tagNames, int textValue) {
		ensure(tagNames).text = String.valueOf(textValue);
	}
	
	public void ensure(String tagNames, String textValue) {
		ensure(tagNames).text = textValue;
	}
	
	public String text() {
		return text;
	}
	
	/**
	 * Any failure during export surfaces as IllegalStateException.
	 */
	public String toString() {
		try {
			return export(true);
		}
		catch (Exception exc) { }
		throw new IllegalStateException();
	}
	
	/**
	 * The document is written as UTF-8 bytes and decoded back into a String.
	 */
	public String export(boolean nested) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(new OutputStreamWriter(baos, "utf-8"));
			out.writeStartDocument("UTF-8", "1.0");
			// Integer.MIN_VALUE keeps depth negative for any realistic nesting after each +1, so
			// tabs writes nothing and the output stays on one line.
			export(out, nested ? 0 : Integer.MIN_VALUE);
			out.writeEndDocument();
			out.close();
			return Text.utf8(baos.toByteArray());
		}
		catch (Exception exc) {
			throw new ImpossibleRuntimeException();
		}
	}
	
	/**
	 * A line break followed by a run of tabs; tabs writes the line break plus depth tabs from it,
	 * so nesting is limited by the number of tabs.
	 */
	private static char[] newline_tabs = "\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t".toCharArray();
	
	/**
	 * Depth 0 writes only the line break, and depth 2 writes the line break and two tabs.
	 */
	private static void tabs(XMLStreamWriter out, int depth) throws Exception {
		if (depth >= 0)
			out.writeCharacters(newline_tabs, 0, 2 + depth);
	}
	
	/**
	 * An element with neither text nor children is written as an empty element; otherwise children
	 * come first, then text.
	 */
	private void export(XMLStreamWriter out, int depth) throws Exception {
		tabs(out, depth);
		if (text == null && children.isEmpty()) {
			out.writeEmptyElement(tagName);
			return;
		}
		out.writeStartElement(tagName);
		for (Xml child : children)
			child.export(out, depth+1);
		// With no text, the closing tag goes on its own line at the element's depth; with text, it
		// follows the text directly.
		if (text != null)
			out.writeCharacters(text);
		else
			tabs(out, depth);
		out.writeEndElement();
	}
	
	/**
	 * External general and parameter entities and external DTD loading are switched off before the
	 * parser is created.
	 */
	public static Xml parse(String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser saxParser = factory.newSAXParser();
		final AtomicReference<Xml> root = new AtomicReference<Xml>();
		DefaultHandler handler = new DefaultHandler() {
			private Xml current;
			public void startDocument() throws SAXException {
				current = null;
			}
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				// The first element started becomes the root, and every later element is attached
				// to the current one through the constructor.
				current = new Xml(current, qName);
				if (root.get() == null)
					root.set(current);
			}
			public void characters(char ch[], int start, int length) throws SAXException {
				// SAX may deliver one run of text in several calls, so the pieces are
				// concatenated.
				current.text = (current.text == null ? "" : current.text) + new String(ch, start, length);
			}
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// the indentation between child elements is not text
				if (!current.children.isEmpty() && current.text != null && current.text.trim().isEmpty())
					current.text = null;
				// Whitespace-only text in a leaf element is kept, and on the way out current
				// climbs back to the parent.
				current = current.parent;
			}
			// current is null again only if every started element was closed.
			public void endDocument() throws SAXException {
				if (current != null)
					throw new IllegalStateException();
			}
		};
		saxParser.parse(new ByteArrayInputStream(Text.utf8(xml)), handler);
		return root.get();
	}
	
}
