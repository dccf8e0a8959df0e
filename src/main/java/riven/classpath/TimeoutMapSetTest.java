/*
 * Exercises TimeoutMap and TimeoutSet by hand, each with a 4000 timeout: it adds two entries one
 * second apart, then prints the collection every 250 ms while its size stays above zero.
 */
package riven.classpath;

public class TimeoutMapSetTest
{
	public static void main(String[] args) throws Throwable
	{
		testMap();
		testSet();
	}
	private static void testMap() throws Throwable
	{
		TimeoutMap<String, String> map = new TimeoutMap<String, String>(4000);
		map.put("first", "value");
		Thread.sleep(1000);
		map.put("last", "value");

		do {
			Thread.sleep(250);
			System.out.println(map);
		} while(map.size() > 0);
	}
	private static void testSet() throws Throwable
	{
		TimeoutSet<String> set = new TimeoutSet<String>(4000);
		set.add("first");
		Thread.sleep(1000);
		set.add("last");

		do {
			Thread.sleep(250);
			System.out.println(set);
		} while(set.size() > 0);
	}
}
