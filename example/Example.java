import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.telvaza.common.JsonMeta;
import net.telvaza.common.Jsonifier;
import net.telvaza.common.binary.BinaryInputStream;
import net.telvaza.common.binary.BinaryOutputStream;
import net.telvaza.common.binary.BinaryStream;
import riven.classpath.Json;
import riven.classpath.Xml;

/**
 * One object through Jsonifier and through the binary object streams, and an Xml tree printed and parsed.
 */
public class Example {

	static class Player {
		String name;
		int score;
		int[] levels;
		@JsonMeta(elementType = String.class)
		List<String> items = new ArrayList<>();
	}

	public static void main(String[] args) throws Exception {
		Player player = new Player();
		player.name = "Ada";
		player.score = 42;
		player.levels = new int[] { 1, 2, 3 };
		player.items.add("sword");
		player.items.add("map");

		Json json = Jsonifier.jsonify(player);
		System.out.println("Jsonifier:\n" + json);
		Player fromJson = Jsonifier.dejsonify(new Player(), Json.parse(json.toString()));
		System.out.println("back from Json: " + fromJson.name + ", " + fromJson.score + ", " + fromJson.items);

		BinaryStream.addAllowedPackage("java");
		BinaryStream.addAllowedClass(Player.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (BinaryOutputStream out = new BinaryOutputStream(bytes)) {
			out.writeObject(new Player[] { player, player });
		}
		try (BinaryInputStream in = new BinaryInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			Player[] players = in.readObject();
			System.out.println("binary stream: " + bytes.size() + " bytes, " + players[0].name + ", levels " + players[0].levels.length
					+ ", same object twice: " + (players[0] == players[1]));
		}

		Xml root = new Xml("game");
		root.ensure("players/player[0]/name", "Ada & co");
		root.ensure("players/player[0]/score", player.score);
		String text = root.export(true);
		System.out.println("Xml:" + text);
		System.out.println("parsed back: " + Xml.parse(text).ensure("players/player/name").text());
	}
}
