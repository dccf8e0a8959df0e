package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class XmlTest {

	@Test
	public void buildNavigateExportAndParse() throws Exception {
		Xml root = new Xml("root");
		root.ensure("a/b", 7);
		root.ensure("a/b[1]/c", "deep");
		root.append("d").text = "x";
		root.append("d").text = "y";

		Xml a = root.first("a");
		assertEquals(2, a.filter("b").size());
		assertEquals("7", a.nth("b", 0).text());
		assertEquals("deep", a.nth("b", 1).first().text());
		assertSame(a.ensure("b[1]/c"), a.last("b").first("c"));
		assertEquals("y", root.last().text());
		assertEquals("x", root.first("d").text());

		String nested = root.export(true);
		assertTrue(nested.contains("\t\t<c>deep</c>"), nested);
		assertEquals(nested, Xml.parse(nested).export(true));
		String flat = root.export(false);
		assertTrue(flat.contains("<a><b>7</b><b><c>deep</c></b></a>"), flat);

		Xml parsed = Xml.parse(flat);
		assertEquals(flat, parsed.export(false));
		assertEquals("deep", parsed.ensure("a/b[1]/c").text());
	}

	@Test
	public void escapedTextSurvivesExportAndParse() throws Exception {
		Xml root = new Xml("t");
		root.text = "a & b <c>";
		String flat = root.export(false);
		assertTrue(flat.contains("a &amp; b &lt;c&gt;"), flat);
		assertEquals("a & b <c>", Xml.parse(flat).text());
	}
}
