package net.telvaza.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class GridsTest {

	private static ShortGrid source() {
		ShortGrid grid = new ShortGrid(4, 4);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				grid.setValue(x, y, (short) (1 + x + 10 * y));
		return grid;
	}

	private static ShortGrid filled(int w, int h) {
		ShortGrid grid = new ShortGrid(w, h);
		grid.fill((short) 99);
		return grid;
	}

	@Test
	public void gridCopiesAWindowClearingDestWhenItReachesOutside() {
		ShortGrid src = source();
		ShortGrid inside = src.copy(1, 2, filled(2, 2));
		assertArrayEquals(new short[] { 22, 23, 32, 33 }, inside.asArray());

		ShortGrid partly = src.copy(-1, 3, filled(2, 2));
		assertArrayEquals(new short[] { 0, 31, 0, 0 }, partly.asArray());

		ShortGrid outside = src.copy(4, 0, filled(2, 2));
		assertArrayEquals(new short[] { 99, 99, 99, 99 }, outside.asArray());

		assertArrayEquals(src.asArray(), src.copy(0, 0, new ShortGrid(4, 4)).asArray());
		assertEquals(0, src.getValue(4, 0));
		assertEquals(0, src.setValue(-1, 0, (short) 5));

		ShortGrid clone = src.clone();
		clone.clear();
		assertEquals(1, src.getValue(0, 0));
	}

	@Test
	public void cubeCopiesAWindowClearingDestWhenItReachesOutside() {
		LongCube src = new LongCube(3, 3, 3);
		for (int z = 0; z < 3; z++)
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 3; x++)
					src.setValue(x, y, z, 1 + x + 10 * y + 100 * z);

		LongCube inside = new LongCube(2, 2, 2);
		inside.fill(-1);
		src.copy(1, 1, 1, inside);
		assertArrayEquals(new long[] { 112, 113, 122, 123, 212, 213, 222, 223 }, inside.asArray());

		LongCube partly = new LongCube(2, 2, 2);
		partly.fill(-1);
		src.copy(2, -1, 1, partly);
		assertArrayEquals(new long[] { 0, 0, 103, 0, 0, 0, 203, 0 }, partly.asArray());

		LongCube outside = new LongCube(2, 2, 2);
		outside.fill(-1);
		src.copy(0, 0, 3, outside);
		assertEquals(-1, outside.getValue(1, 1, 1));

		LongCube clone = src.clone();
		clone.setValue(0, 0, 0, 7);
		assertEquals(1, src.getValue(0, 0, 0));
	}

	@Test
	public void objectGridAndCubeKeepTheirObjects() {
		ObjectGrid<String> grid = new ObjectGrid<>(2, 2);
		grid.setValue(1, 1, "a");
		ObjectGrid<String> gridDest = grid.copy(1, 1, new ObjectGrid<>(2, 2));
		assertEquals("a", gridDest.getValue(0, 0));
		assertNull(gridDest.getValue(1, 1));

		ObjectCube<String> cube = new ObjectCube<>(2, 2, 2);
		cube.fill("x");
		ObjectCube<String> cubeDest = cube.copy(1, 1, 1, new ObjectCube<>(2, 2, 2));
		assertEquals("x", cubeDest.getValue(0, 0, 0));
		assertNull(cubeDest.getValue(1, 0, 0));

		LongGrid longs = new LongGrid(2, 1);
		longs.setValue(1, 0, 5L);
		assertEquals(5L, longs.copy(1, 0, new LongGrid(1, 1)).getValue(0, 0));

		ShortCube shorts = new ShortCube(1, 1, 2);
		shorts.setValue(0, 0, 1, (short) 3);
		assertEquals(3, shorts.copy(0, 0, 1, new ShortCube(1, 1, 1)).getValue(0, 0, 0));
	}
}
