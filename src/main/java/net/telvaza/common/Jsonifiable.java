package net.telvaza.common;

import riven.classpath.Json;

/**
 * An object that writes itself as Json; {@link Jsonifier#jsonify(Object)} hands it its own say.
 */
public interface Jsonifiable {
	Json toJSON();
}
