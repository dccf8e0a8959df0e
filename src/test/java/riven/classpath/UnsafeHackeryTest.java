package riven.classpath;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.junit.jupiter.api.Test;

public class UnsafeHackeryTest {

	@Test
	public void readsAddressesAndCastsOneBufferOntoAnother() {
		ByteBuffer bb = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder());
		FloatBuffer view = bb.asFloatBuffer();
		assertEquals(UnsafeHackery.addr(bb), UnsafeHackery.addr(view));
		assertSame(bb, UnsafeHackery.getParent(view));

		assertTrue(UnsafeHackery.hasCleaner(bb));
		UnsafeHackery.removeCleaner(bb);
		assertFalse(UnsafeHackery.hasCleaner(bb));
		bb.position(8);
		FloatBuffer cast = UnsafeHackery.cast(bb, UnsafeHackery.fakeFloatBuffer());
		assertEquals(UnsafeHackery.addr(bb), UnsafeHackery.addr(cast));
		assertEquals(16, cast.capacity());
		assertEquals(2, cast.position());
		bb.putFloat(8, 2.5f);
		assertEquals(2.5f, cast.get(2));

		ByteBuffer other = UnsafeHackery.newBuffer(UnsafeHackery.addr(bb), 64);
		assertEquals(2.5f, other.order(ByteOrder.nativeOrder()).getFloat(8));
	}

	@Test
	public void refusesWhatWouldCorruptTheJvm() {
		assertThrows(IllegalStateException.class, () -> UnsafeHackery.addr(ByteBuffer.allocate(8)));
		ByteBuffer owned = ByteBuffer.allocateDirect(8);
		assertThrows(IllegalStateException.class, () -> UnsafeHackery.cast(owned, UnsafeHackery.fakeFloatBuffer()));
		assertThrows(IllegalStateException.class, () -> UnsafeHackery.newBuffer(0, 8));
	}
}
