package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

import riven.classpath.math.Circle;
import riven.classpath.math.Rect;
import riven.classpath.math.Vec2;

/**
 * Runs where LWJGL 2's native library loads (x86) and a display can be opened (Xvfb in CI); skipped elsewhere.
 */
public class OpenGLCommonsTest {

	private static boolean created;
	private static String whyNot;

	@BeforeAll
	public static void createContext() {
		try {
			Display.setDisplayMode(new DisplayMode(64, 64));
			Display.create();
			created = true;
		}
		catch (Throwable exc) {
			whyNot = "no LWJGL 2 GL context on " + System.getProperty("os.arch") + ": " + exc;
			System.out.println("OpenGLCommonsTest skipped: " + whyNot);
		}
	}

	@BeforeEach
	public void needContext() {
		assumeTrue(created, whyNot);
	}

	@AfterAll
	public static void destroyContext() {
		if (created)
			Display.destroy();
	}

	@AfterEach
	public void noGlError() {
		if (created)
			assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());
	}

	@Test
	public void colorTextureHistogram() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, OpenGLCommons.createColorTexture(10, 20, 30, 40));
		int[] histogram = OpenGLCommons.histogramOfBoundTexture(1, 1, 4);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		assertEquals(1, histogram[10]);
		assertEquals(1, histogram[20]);
		assertEquals(1, histogram[30]);
		assertEquals(1, histogram[40]);
	}

	@Test
	public void templatedShadersLink() {
		int program = OpenGLCommons.compileVertexAttribTemplatedShaders("shaders/tinted",
				Collections.singletonList(new OpenGLCommons.VertexAttrib(0, "position")), new HashMap<String, String>());
		assertEquals(GL11.GL_TRUE, GL20.glGetProgrami(program, GL20.GL_LINK_STATUS));
	}

	@Test
	public void framebufferAndMipmappedTexture() {
		int fbo = OpenGLCommons.createFBO(OpenGLCommons.createTextureRGBA(16, 16, GL11.GL_NEAREST));
		assertTrue(ARBFramebufferObject.glIsFramebuffer(fbo));
		assertTrue(GL11.glIsTexture(OpenGLCommons.generateDebugTexture(16)));
	}

	@Test
	public void immediateModeShapes() {
		OpenGLCommons.initOrthoProjectionModelViewMatrix(64, 64);
		OpenGLCommons.renderCircle(new Circle(new Vec2(32, 32), 10));
		OpenGLCommons.fillRect(new Rect(4, 4, 8, 8));
		OpenGLCommons.drawRect(new Rect(4, 4, 8, 8));
		OpenGLCommons.renderTexturedQuad(16, 16);
	}
}
