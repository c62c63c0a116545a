/*
 * Builds a Gson that writes a Font as name, style and size and a Color as one RGB value, and reads
 * them back the same way, so style objects holding fonts and colours can pass through JSON.
 */
package com.callebex.npserver.rptcenter.wrap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Type;

/**
 * 样式的Gson:java.awt.Font/Color按name,style,size与value(RGB)读写,
 * 与反射写出的字段同名,不需要反射JDK内部字段。
 */
public class Stylegson {
	public static Gson create() {
		return new GsonBuilder().registerTypeAdapter(Font.class, new FontAdapter())
				.registerTypeAdapter(Color.class, new ColorAdapter()).create();
	}

	static class FontAdapter implements JsonSerializer<Font>, JsonDeserializer<Font> {
		public JsonElement serialize(Font f, Type t, JsonSerializationContext c) {
			JsonObject o = new JsonObject();
			o.addProperty("name", f.getName());
			o.addProperty("style", f.getStyle());
			// getSize is the integer point size, so a fractional size is not kept.
			o.addProperty("size", f.getSize());
			return o;
		}

		public Font deserialize(JsonElement e, Type t, JsonDeserializationContext c) {
			JsonObject o = e.getAsJsonObject();
			return new Font(o.get("name").getAsString(), o.get("style").getAsInt(), o.get("size").getAsInt());
		}
	}

	static class ColorAdapter implements JsonSerializer<Color>, JsonDeserializer<Color> {
		public JsonElement serialize(Color color, Type t, JsonSerializationContext c) {
			JsonObject o = new JsonObject();
			// getRGB packs alpha into the top byte, so opaque red is 0xFFFF0000, written as the
			// int -65536.
			o.addProperty("value", color.getRGB());
			return o;
		}

		public Color deserialize(JsonElement e, Type t, JsonDeserializationContext c) {
			// The true flag reads alpha back from that top byte, so transparency survives the
			// round trip.
			return new Color(e.getAsJsonObject().get("value").getAsInt(), true);
		}
	}
}
