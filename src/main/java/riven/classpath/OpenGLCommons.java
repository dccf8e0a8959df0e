/*
 * Static helpers for LWJGL OpenGL work: building shader programs, creating textures and
 * framebuffer objects, reading textures back, and drawing simple shapes in immediate mode.
 * Templated shaders are loaded from resources, rewritten according to capability flags and passed
 * to createProgram. Those flags are read from the current context when the class first
 * initializes, so a GL context should be current on that thread at first use. Empty textures are
 * uploaded from a shared 4 MB scratch buffer when it is large enough. The texture and FBO helpers
 * bind target 0 before returning, and the ortho setup caches the last viewport size in static
 * fields.
 */
package riven.classpath;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GLContext;

import riven.classpath.math.Circle;
import riven.classpath.math.EasyMathOld;
import riven.classpath.math.Rect;
import riven.classpath.math.Vec2;

public class OpenGLCommons {
  /**
   * Pairs a generic attribute index with the shader variable name that createProgram binds it to
   * before linking.
   */
  public static class VertexAttrib {
    public final int attribIndex;
    public final String varName;

    public VertexAttrib(final int attribIndex, final String varName) {
      this.attribIndex = attribIndex;
      this.varName = varName;
    }
  }

  /**
   * Compiles the vertex and fragment shaders and links them into a program.
   * If the given vertexAttribs is not null, each attrib index is bound to its
   * variable name before linking. Compile and link logs are printed.
   */
  public static int createProgram(	
			final String vertSource,
			final String fragSource,
			final List<VertexAttrib> vertexAttribs) {

    // Compile errors are only printed (log read with a 65536-char cap), never thrown, so a broken
    // shader still yields a program id that may fail to link.
    final int shaderVertID = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
    GL20.glShaderSource(shaderVertID, vertSource);
    GL20.glCompileShader(shaderVertID);
    final String vertLog = GL20.glGetShaderInfoLog(shaderVertID, 65536);
    if (vertLog.length() != 0) {
      System.out.println("Vertex-shader compile log: \n" + vertLog);
    }
    final int shaderFragID = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER);
    GL20.glShaderSource(shaderFragID, fragSource);
    GL20.glCompileShader(shaderFragID);
    final String fragLog = GL20.glGetShaderInfoLog(shaderFragID, 65536);
    if (fragLog.length() != 0) {
      System.out.println("Fragment-shader compile log: \n" + fragLog);
    }
    final int programID = GL20.glCreateProgram();
    GL20.glAttachShader(programID, shaderVertID);
    GL20.glAttachShader(programID, shaderFragID);

    // Locations must be bound before glLinkProgram, because bindings only take effect at link
    // time; a null list leaves location choice to the linker.
    if (vertexAttribs != null) {
      for (final VertexAttrib attr : vertexAttribs) {
	GL20.glBindAttribLocation(programID, attr.attribIndex, attr.varName);
      }
    }
    GL20.glLinkProgram(programID);
    // the linked program keeps what it needs of the shaders
    GL20.glDeleteShader(shaderVertID);
    GL20.glDeleteShader(shaderFragID);

    // Link failures are likewise only printed; callers get the id either way.
    final String log = GL20.glGetProgramInfoLog(programID, 65536);
    if (log.length() != 0) {
      System.out.println("Shader program link log:\n" + log);
    }
    // Leaves no program in use, so callers must call glUseProgram with the returned id themselves.
    GL20.glUseProgram(0);
    return programID;
  }

  /**
   * These flags are evaluated once, from the context current at class initialization, and are not
   * refreshed if the context changes.
   */
  public static boolean isShaderInOutSyntaxSupported = GLContext
			.getCapabilities().OpenGL31;

  /**
   * Each flag accepts either the core GL version (3.1 instancing, 3.2 base vertex, 3.3 divisor) or
   * the matching ARB extension.
   */
  public static boolean isInstancingSupported = GLContext.getCapabilities().OpenGL31 || GLContext.getCapabilities().GL_ARB_draw_instanced ;

  public static boolean isBaseVertexSupported = GLContext.getCapabilities().OpenGL32 || GLContext.getCapabilities().GL_ARB_draw_elements_base_vertex;

  public static boolean isDivisorSupported = GLContext.getCapabilities().OpenGL33 || GLContext.getCapabilities().GL_ARB_instanced_arrays ;


  /**
   * Loads the ".vert" and ".frag" resources with the given prefix, rewrites
   * them as templates with the given variables (plus instance id and in/out
   * keywords matching the supported GLSL syntax), then compiles and links them.
   */
  public static int compileVertexAttribTemplatedShaders(
			final String resourcePathPrefix,
			final List<VertexAttrib> vertexAttribs,
			final Map<String, String> vars) {

    // use the built-in instance id if available, else a uniform
    if (isInstancingSupported) {
      // Writes into the caller's map, so these two keys remain in it afterwards; with instancing
      // the template uses gl_InstanceID and declares nothing, otherwise it declares a uniform the
      // caller must set for each draw.
      vars.put("in_InstanceID", "gl_InstanceID");
      vars.put("uniform:in_InstanceID", "");
    } else {
      vars.put("in_InstanceID", "in_InstanceID");
      vars.put("uniform:in_InstanceID", "uniform int in_InstanceID;");
    }

    // Separate copies let the vertex and fragment stages map "in" and "out" differently while both
    // keep the instance-id entries above.
    final Map<String, String> vertVars = new HashMap<String, String>(vars);
    final Map<String, String> fragVars = new HashMap<String, String>(vars);

    if (isShaderInOutSyntaxSupported) {
      vertVars.put("in", "in");
      vertVars.put("out", "out");
      fragVars.put("in", "in");
      fragVars.put("out", "out");
    } else {
      // Without GLSL in/out support, vertex inputs become "attribute", vertex outputs "varying
      // out" and fragment inputs "varying".
      vertVars.put("in", "attribute");
      vertVars.put("out", "varying out");
      fragVars.put("in", "varying");
      fragVars.put("out", "???");
    }

    // A prefix such as "shaders/blur" loads "shaders/blur.vert" and "shaders/blur.frag".
    String vert = Streams.loadResourceAsString(resourcePathPrefix + ".vert");
    String frag =  Streams.loadResourceAsString(resourcePathPrefix + ".frag");

    vert = Template.rewrite(vert, vertVars);
    frag = Template.rewrite(frag, fragVars);

    return createProgram(vert, frag, vertexAttribs);
  }



  /**
   * Returns null if all textures are resident, otherwise the residence flag
   * per texture.
   */
  public static boolean[] queryTextureResidence(final int[] textures) {
    // The ids are copied into a direct buffer and flipped so GL reads exactly textures.length
    // entries from position 0.
    final IntBuffer ib = BufferUtils.createIntBuffer(textures.length);
    ib.put(textures);
    ib.flip();

    final ByteBuffer bb = BufferUtils.createByteBuffer(textures.length);

    // When every texture is resident GL returns true and leaves the residence bytes unwritten,
    // which is why null is returned instead of reading bb.
    if (GL11.glAreTexturesResident(ib, bb)) {
      return null;
    } else {
      final int[] histo = new int[256];
      final boolean[] results = new boolean[textures.length];
      for (int i = 0; i < results.length; i++) {
	// Each byte is one texture's flag; only a value of exactly 1 counts as resident, and the
	// histogram of raw flag values is printed for inspection.
	final int got = bb.get();
	histo[got]++;
	results[i] = got == 1;

      }
      System.out.println(Arrays.toString(histo));
      return results;
    }
  }
  

  /**
   * Shared upload source for empty textures, so textures up to 4194304 bytes do not allocate a new
   * direct buffer each time.
   */
  private final static ByteBuffer texData = BufferUtils.createByteBuffer(4 * 1024 * 1024); // 4 MB
  
  /**
   * clear() then limit(size) makes slice() a view of exactly size bytes from offset 0 sharing the
   * same memory; e.g. 1024x1024 RGBA needs 4194304 bytes and fits exactly, while 2048x2048 RGBA
   * needs 16777216 and gets a fresh buffer.
   */
  private static ByteBuffer createScratchBuffer(final int size) {
    // reuse the shared buffer when it is large enough
    if (size <= texData.capacity()) {
      texData.clear();
      texData.limit(size);
      return texData.slice();
    } else {
      return BufferUtils.createByteBuffer(size);
    }
  }
  
  /**
   * makes a 1x1 pixel, solid coloured texture.
   */
  public static int createColorTexture( int r, int g, int b, int a ){
    // The texture is created with an empty RGBA upload and then re-uploaded with the single texel.
    // Each int keeps only its low 8 bits, so 255 becomes byte -1, which GL reads as unsigned 255,
    // and 256 becomes 0.
    final int texId = createTextureRGBA(1,1,GL11.GL_NEAREST);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
    
    final ByteBuffer oneTexel = BufferUtils.createByteBuffer( 4);
    oneTexel
    .put( (byte) r )
    .put( (byte) g )
    .put( (byte) b )
    .put( (byte) a )
    .flip();
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 1, 1, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, oneTexel );
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    return texId;
  }
  
  public static int createRandomTexture(int w, int h){
		final int texId = createTextureRGB(w, h, GL11.GL_NEAREST);
		
		//allocate a random colored texture
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, texId);
		
		// Three bytes per texel; Math.random() is below 1, so each channel value is 0 to 254 after
		// truncation.
		ByteBuffer pixels = BufferUtils.createByteBuffer( w*h*3);
		while( pixels.hasRemaining()){
		pixels.put((byte)( Math.random() * 255 ));
		}
		pixels.flip();

		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB8, w,h, 0, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, pixels);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		
		return texId;
  }
  
  public static int  createRectTextureRGBA( int w, int h, int sampleFilter){
	//create empty texture
		int textureId = GL11.glGenTextures(); // Generate texture ID
		// Rectangle textures take unnormalized texel coordinates and have no mip levels, so only
		// non-mipmap filters suit sampleFilter here.
		GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, textureId);
		GL11.glTexParameterf(GL31.GL_TEXTURE_RECTANGLE, GL11.GL_TEXTURE_MAG_FILTER, sampleFilter );
		GL11.glTexParameterf(GL31.GL_TEXTURE_RECTANGLE, GL11.GL_TEXTURE_MIN_FILTER, sampleFilter );
		GL11.glTexParameterf(GL31.GL_TEXTURE_RECTANGLE, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameterf(GL31.GL_TEXTURE_RECTANGLE, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexImage2D(GL31.GL_TEXTURE_RECTANGLE, 0, GL11.GL_RGBA8, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, createScratchBuffer( w*h*4));
		GL11.glBindTexture(GL31.GL_TEXTURE_RECTANGLE, 0);
		return textureId;
  }

  /**
   * sampleFilter is used for both minification and magnification, so a mipmap minification filter
   * would leave this single-level texture incomplete; generateDebugTexture changes the filter only
   * after supplying mip levels.
   */
  public static int createTextureRGBA(final int w, final int h, final int sampleFilter) {
    // create empty texture
    final int textureId = GL11.glGenTextures(); // Generate texture ID
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, w, h, 0,
			GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, 
    	createScratchBuffer( w*h*4)
			);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    return textureId;
  }

  /**
   * Generates an empty rgb texture, e.g. for use as the color attachment
   * texture of an FBO.
   */
  public static int createTextureRGB(final int w, final int h, final int sampleFilter) {
    // create empty texture
    final int textureId = GL11.glGenTextures(); // Generate texture ID
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGB8, w, h, 0,
			GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, 
			createScratchBuffer( w*h*3)
			);
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    return textureId;
  }

  /**
   * One byte per texel, so the empty upload is w*h bytes.
   */
  public static int createGreyTexture(final int w, final int h ,final int sampleFilter) {
		// create empty texture
		final int textureId = GL11.glGenTextures(); // Generate texture ID
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
				sampleFilter);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
				sampleFilter);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
				GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
				GL12.GL_CLAMP_TO_EDGE);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_LUMINANCE8, w, h, 0,
				GL11.GL_LUMINANCE, GL11.GL_UNSIGNED_BYTE, 
				createScratchBuffer( w*h*1)
				);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		return textureId;
	}

  /**
   * A single-row 2D texture with 16-bit luminance storage, uploaded from floats: w=256 needs
   * 256*1*4 = 1024 scratch bytes, viewed as 256 floats.
   */
  public static int createLuminance16Texture1D(final int w, final int sampleFilter) {
    // create empty texture
    final int h = 1;
    final int textureId = GL11.glGenTextures(); // Generate texture ID
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
			sampleFilter);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T,
			GL12.GL_CLAMP_TO_EDGE);
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_LUMINANCE16, w, h, 0,
			GL11.GL_LUMINANCE, GL11.GL_FLOAT, 
			createScratchBuffer( w*h*4 ).asFloatBuffer()
			); // w * h * pixelbytes
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    return textureId;
  }

  /*
   * Generates an fbo with the given texture attached as color attachment 0.
   */
  public static int createFBO(final int textureId) {
    // attachTextureToFBO binds the new FBO and checks completeness (throwing IllegalStateException
    // if incomplete); only after that does this method unbind.
    final int fboId = ARBFramebufferObject.glGenFramebuffers(); // Generate
							       // frame buffer
    attachTextureToFBO(fboId, textureId);

    ARBFramebufferObject.glBindFramebuffer(
			ARBFramebufferObject.GL_FRAMEBUFFER, 0); // Unbind
    return fboId;
  }

  public static void attachTextureToFBO(final int fboId,
			final int textureId) {
    // Defaults to checking completeness after attaching.
    attachTextureToFBO(fboId, textureId, true);
  }

  public static void attachTextureToFBO(final int fboId,
			final int textureId, final boolean verify) {
    // Bind the frame buffer and attach the texture
    ARBFramebufferObject.glBindFramebuffer(
			ARBFramebufferObject.GL_FRAMEBUFFER, fboId);
    ARBFramebufferObject
			.glFramebufferTexture2D(
				ARBFramebufferObject.GL_FRAMEBUFFER,
				ARBFramebufferObject.GL_COLOR_ATTACHMENT0,
				GL11.GL_TEXTURE_2D, textureId, 0);

    // With verify false no status check runs; in both cases the FBO is left bound when this method
    // returns.
    if (verify) {
      // Check if that did it all ok
      final int status = ARBFramebufferObject
				.glCheckFramebufferStatus(ARBFramebufferObject.GL_FRAMEBUFFER);
      if (status != ARBFramebufferObject.GL_FRAMEBUFFER_COMPLETE) {
	throw new IllegalStateException("fbo incomplete: " + status);
      }
    }
  }

  /**
   * Same flow as createFBO, but it attaches with the rectangle target so it matches textures from
   * createRectTextureRGBA.
   */
  public static int createRectFBO(final int textureId) {
    final int fboId = ARBFramebufferObject.glGenFramebuffers(); // Generate

    ARBFramebufferObject.glBindFramebuffer(
			ARBFramebufferObject.GL_FRAMEBUFFER, fboId);

    ARBFramebufferObject
			.glFramebufferTexture2D(ARBFramebufferObject.GL_FRAMEBUFFER,
				ARBFramebufferObject.GL_COLOR_ATTACHMENT0,
				GL31.GL_TEXTURE_RECTANGLE, textureId, 0);

    // Check if that did it all ok
    final int status = ARBFramebufferObject
			.glCheckFramebufferStatus(ARBFramebufferObject.GL_FRAMEBUFFER);
    if (status != ARBFramebufferObject.GL_FRAMEBUFFER_COMPLETE) {
      throw new IllegalStateException("fbo incomplete: " + status);
    }

    ARBFramebufferObject.glBindFramebuffer(
			ARBFramebufferObject.GL_FRAMEBUFFER, 0); // Unbind
    return fboId;
  }

  /**
   * Creates a debug texture with a pretty UV pattern
   */
  public static int generateDebugTexture(final int dim) {

    final ByteBuffer pixels = BufferUtils
			.createByteBuffer(dim * dim * 4);
    for (int y = 0; y < dim; y++) {
      for (int x = 0; x < dim; x++) {
	final float fx = EasyMathOld.invlerp(x, 0L, dim - 1);
	final float fy = EasyMathOld.invlerp(y, 0L, dim - 1);
	// Texels whose column block x/4 is even and row block y/4 is odd are white, e.g. x 0..3 with y
	// 4..7; all others get a colour from fx and fy with full alpha.
	if (x / 4 % 2 == 0 && y / 4 % 2 == 1) {
	  pixels.put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF)
					.put((byte) 0xFF);
	} else {
	  pixels.put((byte) (fx * 0xFF)).put((byte) (fy * 0xFF))
					.put((byte) ((1 - fx) * (1 - fy) * 0xFF)).put((byte) 0xFF);
	}
      }
    }
    pixels.flip();

    // createTextureRGBA supplies the id and clamp wrapping; its nearest filters are then replaced
    // by linear and trilinear filters, which need the mip levels generated below.
    final int textureHandle = OpenGLCommons.createTextureRGBA(dim, dim,
			GL11.GL_NEAREST);

    GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureHandle);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER,
			GL11.GL_LINEAR);
    GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER,
			GL11.GL_LINEAR_MIPMAP_LINEAR);

    // upload the pixels, then generate the mip map levels.
    GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, dim, dim, 0,
			GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);

    // Works on whatever texture is bound to GL_TEXTURE_2D, so it must run while textureHandle is
    // bound and after level 0 is uploaded.
    generateMipMapForBoundTexture();
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

    return textureHandle;
  }

  /**
   * Prefers core GL 3.0 mipmap generation, then the EXT framebuffer extension, and otherwise sets
   * the GL 1.4 GENERATE_MIPMAP texture parameter on the bound texture.
   */
  public static void generateMipMapForBoundTexture() {
    if (GLContext.getCapabilities().OpenGL30) {
      ARBFramebufferObject.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    } else if (GLContext.getCapabilities().GL_EXT_framebuffer_object) {
      EXTFramebufferObject
				.glGenerateMipmapEXT(GL11.GL_TEXTURE_2D);
    } else {
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL14.GL_GENERATE_MIPMAP,
				GL11.GL_TRUE);
    }
  }

  /**
   * Reads level 0 of the texture bound to GL_TEXTURE_2D; sizeofPixel 4, 3 or 1 selects RGBA, RGB
   * or RED, and any other value throws.
   */
  public static int[] histogramOfBoundTexture(final int w, final int h, final int sizeofPixel) {
    int format = 0;
    if (sizeofPixel == 4) {
      format = GL11.GL_RGBA;
    } else if (sizeofPixel == 3) {
      format = GL11.GL_RGB;
    } else if (sizeofPixel == 1) {
      format = GL11.GL_RED;
    } else {
      throw new IllegalStateException();
    }

    final ByteBuffer pixels = BufferUtils.createByteBuffer(w * h
			* sizeofPixel);
    GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, format,
			GL11.GL_UNSIGNED_BYTE, pixels);

    // create a histogram of the byte values
    final int[] hist = new int[256];
    // Every channel byte is counted separately with an absolute index, so a 2x2 RGBA texture adds
    // 16 counts; & 0xFF maps signed bytes to 0..255.
    for (int i = 0; i < w * h * sizeofPixel; i++) {
      final int b = pixels.get(i) & 0xFF;
      hist[b]++;
    }
    return hist;
  }

  public static void renderTexturedQuad(final int w, final int h) {
    renderTexturedQuad(0, 0, w, h);
  }
  
  /**
   * Two triangles share the diagonal from (x+w, y) to (x, y+h); texture coordinate t=1 maps to the
   * y edge and t=0 to the y+h edge.
   */
  public static void renderTexturedQuad(final int x, final int y, final int w, final int h) {
    GL11.glBegin(GL11.GL_TRIANGLES);

    GL11.glTexCoord2f(0f, 1f);
    GL11.glVertex2f(x + 0 * w, y + 0 * h);

    GL11.glTexCoord2f(1f, 1f);
    GL11.glVertex2f(x + 1 * w, y + 0 * h);

    GL11.glTexCoord2f(1f, 0f);
    GL11.glVertex2f(x + 1 * w, y + 1 * h);

    GL11.glTexCoord2f(1f, 0f);
    GL11.glVertex2f(x + 1 * w, y + 1 * h);

    GL11.glTexCoord2f(0f, 0f);
    GL11.glVertex2f(x + 0 * w, y + 1 * h);

    GL11.glTexCoord2f(0f, 1f);
    GL11.glVertex2f(x + 0 * w, y + 0 * h);

    GL11.glEnd();
  }

  /**
   * -1 never matches a real size, so the first call always sets up the matrices.
   */
  private static int last_viewport_w = -1;
  private static int last_viewport_h = -1;

	public static void initOrthoProjectionModelViewMatrix(final int w, final int h) {
		// Calls with an unchanged size do nothing, so if other code has changed the projection or
		// modelview matrix in the meantime, that change is not undone.
		if (last_viewport_w == w && last_viewport_h == h) {
			return;
		} else {
			last_viewport_w = w;
			last_viewport_h = h;
		}
		
	  //set up projection matrix
	  GL11.glMatrixMode(GL11.GL_PROJECTION);
	  GL11.glLoadIdentity();
	  // Bottom h and top 0 put the origin at the top-left with y growing downward; for 800x600,
	  // (0,0) is top-left and (800,600) bottom-right.
	  GL11.glOrtho(0, w, h, 0,-1,+1); // -1..+1 is the z range
	  
	  //set up modelview matrix
	  GL11.glMatrixMode(GL11.GL_MODELVIEW);
	  GL11.glLoadIdentity();
	}

	/**
	 * Draws the circle outline in immediate mode
	 */
  public static void renderCircle(final Circle circle) {
    // 100 vertices spaced by FULL_CIRCLE/100 steps; the line loop closes the last point back to
    // the first.
    final int points = 100;
    
    GL11.glBegin(	GL11.GL_LINE_LOOP );
	    for( 	int i = 0; i < points; i ++ ){
	    	final float angle = EasyMathOld.FULL_CIRCLE * i / points;
	    	GL11.glVertex2f(
	    			circle.origin.x + FastMath.cos( angle ) * circle.radius, 
	    			circle.origin.y + FastMath.sin( angle ) * circle.radius 
	    			);
	    }
	  GL11.glEnd();
	}
	
	/**
	 * Generates the GL commands for an line loop
	 */
  public static void drawRect(final Rect rect) {
    // Corners are (x, y) and (x+w, y+h); e.g. x=10, y=20, w=30, h=40 gives (10,20) and (40,60).
    renderMinMax(GL11.GL_LINE_LOOP, 
			new Vec2( rect.x, rect.y ), 
			new Vec2( rect.x + rect.w, rect.y + rect.h));
	}
	
	/**
	 * Generates the GL commands for an filled quad
	 */
  public static void fillRect(final Rect rect) {
    renderMinMax(GL11.GL_QUADS,
			new Vec2( rect.x, rect.y ),
			new Vec2( rect.x + rect.w, rect.y + rect.h));
	}
	
	/**
	 * Emits the four corner vertices of the rect spanned by the 'min' and
	 * 'max' corners, using the given primitive type.
	 */
  public static void renderMinMax(	final int type, final Vec2 min, final Vec2 max){
	  
	  // Vertices go around the perimeter in order, so both line loops and quads get a non-crossing
	  // outline.
	  GL11.glBegin( type);
	  GL11.glVertex2f( min.x, min.y);
	  GL11.glVertex2f( max.x, min.y);
	  GL11.glVertex2f( max.x, max.y);
	  GL11.glVertex2f( min.x, max.y); 
	  GL11.glEnd();
	  
	}
	
}
