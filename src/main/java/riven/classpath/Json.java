package riven.classpath;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Wrapper for google.gson.JsonObject
 * 
 * Should give you guidance about how to get/set different object types.
 */
public class Json {

    //<editor-fold defaultstate="collapsed" desc=" core ">
    
    /**
     * Parse a string into a Json object.
     * Value will not be null.
     */
    public static Json parse(String json) {
        JsonObject obj = (JsonObject) new JsonParser().parse(json);
        return new Json(obj);
    }
    
    public Json() {
        this(new JsonObject());
    }
    
    public Json(JsonObject obj) {
        if(obj == null) throw new NullPointerException();
        gson = obj;
    }
    
    /**
     * The underlying JsonObject.
     * Do not edit; use this wrapper instead or things will break.
     */
    final JsonObject gson;
    
    /**
     * All keys mapped in this json object.
     */
    public Set<String> keys() {
        Set<String> keys = new HashSet();
        for(Map.Entry<String,?> entry : gson.entrySet()) keys.add(entry.getKey());
        return keys;
    }
    
    /**
     * All entries mapped in this json object.
     */
    public Set<Map.Entry<String,JsonElement>> entries() {
        return gson.entrySet();
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" boolean ">
    
    public boolean getBoolean(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsBoolean(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not a bool: "+elem);
        }
    }
    
    public boolean getBoolean(String key, boolean val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try { return elem.getAsBoolean(); }
        catch(Exception exc) { return val; }
    }
    
    public Json put(String key, boolean val) {
        gson.addProperty(key, val); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" int ">
    
    public int getInt(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsInt(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not an int: "+elem);
        }
    }
    
    public int getInt(String key, int val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try { return elem.getAsInt(); }
        catch(Exception exc) { return val; }
    }
    
    public Json put(String key, int val) {
        gson.addProperty(key, val); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" float ">
    
    public float getFloat(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsFloat(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not a float: "+elem);
        }
    }
    
    public float getFloat(String key, float val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try { return elem.getAsFloat(); }
        catch(Exception exc) { return val; }
    }
    
    public Json put(String key, float val) {
        gson.addProperty(key, val); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" long ">
    
    public long getLong(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsLong(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not an long: "+elem);
        }
    }
    
    public long getLong(String key, long val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try { return elem.getAsLong(); }
        catch(Exception exc) { return val; }
    }
    
    public Json put(String key, long val) {
        gson.addProperty(key, val); return this;
    }
    
    public void put(String key, long[] vals) {
        JsonArray arr = new JsonArray();
        for(long val : vals) arr.add(new JsonPrimitive(val));
        gson.add(key, arr);
    }
    
    public long[] getLongArray(String key, long[] vals) {
        JsonElement elem = gson.get(key);
        if(elem == null) return vals;
        try {
            JsonArray arr = elem.getAsJsonArray();
            long[] ints = new long[arr.size()];
            for(int i=0;i<ints.length;++i) ints[i] = arr.get(i).getAsLong();
            return ints;
        }
        catch(Exception exc) { return vals; }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" int[] ">
    
    public void put(String key, int[] ints) {
        JsonArray arr = new JsonArray();
        for(int i : ints) arr.add(new JsonPrimitive(i));
        gson.add(key, arr);
    }
    
    public int[] getIntArray(String key, int[] val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try {
            JsonArray arr = elem.getAsJsonArray();
            int[] ints = new int[arr.size()];
            for(int i=0;i<ints.length;++i) ints[i] = arr.get(i).getAsInt();
            return ints;
        }
        catch(Exception exc) { return val; }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" float[] ">
    
    public void put(String key, float[] floats) {
        JsonArray arr = new JsonArray();
        for(float f : floats) arr.add(new JsonPrimitive(f));
        gson.add(key, arr);
    }
    
    public float[] getFloatArray(String key, float[] val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try {
            JsonArray arr = elem.getAsJsonArray();
            float[] floats = new float[arr.size()];
            for(int i=0;i<floats.length;++i) floats[i] = arr.get(i).getAsFloat();
            return floats;
        }
        catch(Exception exc) { return val; }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" String ">
    
    public String getString(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsString(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not a string: "+elem);
        }
    }
    
    public String getString(String key, String def) {
        JsonElement elem = gson.get(key);
        if(elem == null) return def;
        try { return elem.getAsString(); }
        catch(Exception exc) { return def; }
    }
    
    public Json put(String key, String value) {
        gson.addProperty(key, value); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" String[] ">
    
    public void put(String key, String[] strings) {
        JsonArray arr = new JsonArray();
        for(String s : strings) arr.add(new JsonPrimitive(s));
        gson.add(key, arr);
    }
    
    public String[] getStringArray(String key, String[] val) {
        JsonElement elem = gson.get(key);
        if(elem == null) return val;
        try {
            JsonArray arr = elem.getAsJsonArray();
            String[] strings = new String[arr.size()];
            for(int i=0;i<strings.length;++i) strings[i] = arr.get(i).getAsString();
            return strings;
        }
        catch(Exception exc) { return val; }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" byte[] ">
    
    public byte[] getBin(String key) {
        return Hash.fromHex(getString(key));
    }
    
    public byte[] getBin(String key, byte[] def) {
        String dummy = new String("");
        String s = getString(key, dummy);
        if(s == dummy) return def;
        return Hash.fromHex(s);
    }

    public Json put(String key, byte[] value) {
        gson.addProperty(key, value==null?null:Hash.toHex(value)); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Json ">
    
    public Json getObject(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return new Json(elem.getAsJsonObject()); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not an object: "+elem);
        }
    }
    
    public Json getObject(String key, Json def) {
        JsonElement elem = gson.get(key);
        if(elem == null) return def;
        try { return new Json(elem.getAsJsonObject()); }
        catch(Exception exc) { return def; }
    }
    
    public Json put(String key, Json value) {
        gson.add(key, value==null?null:value.gson); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" JsonArray ">
    
    public boolean isArray(String key) {
        return gson.has(key) && gson.get(key).isJsonArray();
    }
    
    public JsonArray getArray(String key) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return elem.getAsJsonArray(); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not an array: "+elem);
        }
    }
    
    public JsonArray getArray(String key, JsonArray def) {
        JsonElement elem = gson.get(key);
        if(elem == null) return def;
        try { return elem.getAsJsonArray(); }
        catch(Exception exc) { return def; }
    }
    
    public Json put(String key, JsonArray value) {
        gson.add(key, value); return this;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" enum ">
    
    public <E extends Enum<E>> E getEnum(String key, Class<E> clazz) {
        JsonElement elem = gson.get(key);
        if(elem == null) throw new NoSuchElementException(key);
        try { return Enum.valueOf(clazz, elem.getAsString()); }
        catch(Exception exc) {
            throw new NoSuchElementException(key+" not an "+clazz.getSimpleName()+"-enum: "+elem);
        }
    }
    
    public <E extends Enum<E>> E getEnum(String key, Class<E> clazz, E def) {
        JsonElement elem = gson.get(key);
        if(elem == null) return def;
        try { return Enum.valueOf(clazz, elem.getAsString()); }
        catch(Exception exc) { return def; }
    }
    
    public <E extends Enum<E>> Json put(String key, Enum<E> value) {
        gson.addProperty(key, value==null?null:value.name()); return this;
    }
    
    public <E extends Enum<E>> Json put(String key, String value, Class<E> clazz, E def) {
        try { put(key, Enum.valueOf(clazz, value)); }
        catch(Exception exc) { put(key, def); }
        return this;
    }
    
    public void put(String key, Enum[] values) {
        JsonArray arr = new JsonArray();
        for(Enum x : values) arr.add(new JsonPrimitive(x.name()));
        gson.add(key, arr);
    }
    
    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T[] getEnumArray(String key, Class<T> clazz, T[] vals) {
        JsonElement elem = gson.get(key);
        if(elem == null) return vals;
        try {
            JsonArray arr = elem.getAsJsonArray();
            T[] enums = (T[]) Array.newInstance(clazz, arr.size());
            for(int i=0;i<enums.length;++i) enums[i] = Enum.valueOf(clazz, arr.get(i).getAsString());
            return enums;
        }
        catch(Exception exc) { return vals; }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Map<String, String> ">
    
    public void put(Map<String, String> map) {
        for(Map.Entry<String, String> e : map.entrySet()) put(e.getKey(), e.getValue());
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" List<Json> ">
    
    /**
     * Return null if key doesn't exist in this json object.
     */
    public List<Json> getObjectList(String key) {
        if(gson.get(key) == null) return null;
        List<Json> list = new ArrayList();
        JsonArray arr = getArray(key);
        for(int i=0,len=arr.size();i<len;++i) {
            JsonElement item = arr.get(i);
            list.add(item == null || item.isJsonNull() ? null : new Json((JsonObject) item));
        }
        return list;
    }
    
    public Json put(String key, List<Json> list) {
        if(list != null) {
            JsonArray arr = new JsonArray();
            for(Json item : list) arr.add(item == null ? null : item.gson);
            gson.add(key, arr);
            return this;
        }
        else {
            gson.add(key, null);
            return this;
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Set<Json> ">
    
    /**
     * Return null if key doesn't exist in this json object.
     */
    public Set<Json> getObjectSet(String key) {
        if(gson.get(key) == null) return null;
        Set<Json> set = new HashSet();
        JsonArray arr = getArray(key);
        for(int i=0,len=arr.size();i<len;++i) {
            JsonElement item = arr.get(i);
            set.add(item == null ? null : new Json((JsonObject) item));
        }
        return set;
    }
    
    public Json put(String key, Set<Json> set) {
        if(set != null) {
            JsonArray arr = new JsonArray();
            for(Json item : set) arr.add(item == null ? null : item.gson);
            gson.add(key, arr);
            return this;
        }
        else {
            gson.add(key, null);
            return this;
        }
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" other Operations ">
    
    public Json putNull(String key) {
        gson.add(key, null); return this;
    }
    
    public Json remove(String key) {
        gson.remove(key); return this;
    }
    
    public boolean has(String key) {
        return gson.has(key);
    }
    
    public JsonObject gson() {
        return gson;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" toString ">
    
    @Override
    public String toString() {
        return gson_writer.toJson(gson);
    }
    
    private static final Gson gson_writer = new GsonBuilder().setPrettyPrinting().create();
    
    //</editor-fold>

}
