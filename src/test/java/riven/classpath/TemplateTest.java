package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

public class TemplateTest {

	@Test
	public void rewritesEveryVariable() {
		assertEquals("in vec2 pos; out x", Template.rewrite("${in} vec2 pos; ${out} x", Map.of("in", "in", "out", "out")));
		assertEquals("plain", Template.rewrite("plain", Map.of()));
	}

	@Test
	public void undefinedOrUnclosedVariableFails() {
		IllegalArgumentException exc = assertThrows(IllegalArgumentException.class, () -> Template.rewrite("a ${b} c", Map.of()));
		assertTrue(exc.getMessage().contains("'b'"));
		assertThrows(IllegalStateException.class, () -> Template.rewrite("a ${b c", Map.of("b", "x")));
	}
}
