/*
 * Stands in for the Rajawali 3D library: a small replacement written for this app.
 */
package lib.rajawali.parser;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lib.rajawali.Geometry3D;
import lib.rajawali.Object3D;
import lib.rajawali.materials.Material;
import lib.rajawali.renderer.RajawaliRenderer;

/**
 * Reads a Wavefront OBJ file: v, vt, f (v, v/vt, v//vn, v/vt/vn, negative indices, polygons as a
 * fan), o/g and usemtl (each starts a child object), mtllib (Kd and map_Kd, read relative to the
 * OBJ's folder; a missing MTL is skipped). vn and other lines are ignored. The constructor only
 * keeps the path: every parse reads the file again and replaces the previous result.
 */
public class LoaderOBJ {
    private static final int WHITE = 0xFFFFFFFF;

    private final String mPath;
    private Object3D mParsedObject;

    public LoaderOBJ(RajawaliRenderer renderer, String path) {
        // The renderer argument is ignored in this stub, unlike the library's loader, which takes
        // its resources and texture manager from the renderer.
        mPath = path;
    }

    public LoaderOBJ parse() throws ParsingException {
        return parse(null);
    }

    /**
     * Returns this, or null (keeping the previous result) when the task is cancelled meanwhile.
     * A file with one object gives a leaf; several groups give a parent with one child each.
     */
    public LoaderOBJ parse(AsyncTask<?, ?, ?> task) throws ParsingException {
        try {
            File file = new File(mPath);
            if (!file.exists() && mPath.contains("%")) {
                file = new File(URLDecoder.decode(mPath.replace("+", "%2B"), "UTF-8"));
            }
            Floats positions = new Floats();
            Floats uvs = new Floats();
            Map<String, Integer> colors = new HashMap<>();
            Map<String, String> textures = new HashMap<>();
            List<Part> parts = new ArrayList<>();
            Part part = new Part(null);
            parts.add(part);
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (task != null && task.isCancelled()) {
                        return null;
                    }
                    String[] t = line.trim().split("\\s+");
                    switch (t[0]) {
                        case "v":
                            positions.add(Float.parseFloat(t[1]));
                            positions.add(Float.parseFloat(t[2]));
                            positions.add(Float.parseFloat(t[3]));
                            break;
                        case "vt":
                            uvs.add(Float.parseFloat(t[1]));
                            uvs.add(t.length > 2 ? Float.parseFloat(t[2]) : 0f);
                            break;
                        case "f":
                            int[] corners = new int[(t.length - 1) * 2];
                            for (int i = 1; i < t.length; i++) {
                                String[] p = t[i].split("/");
                                corners[i * 2 - 2] = index(p[0], positions.mSize / 3);
                                corners[i * 2 - 1] = p.length > 1 && !p[1].isEmpty() ? index(p[1], uvs.mSize / 2) : -1;
                            }
                            for (int i = 2; i < t.length - 1; i++) {
                                part.mCorners.add(corners[0], corners[1]);
                                part.mCorners.add(corners[i * 2 - 2], corners[i * 2 - 1]);
                                part.mCorners.add(corners[i * 2], corners[i * 2 + 1]);
                            }
                            break;
                        case "o":
                        case "g":
                        case "usemtl":
                            if (part.mCorners.mSize > 0) {
                                part = new Part(part.mMaterialName);
                                parts.add(part);
                            }
                            if (t[0].equals("usemtl")) {
                                part.mMaterialName = rest(line, "usemtl");
                            }
                            break;
                        case "mtllib":
                            readMtl(new File(file.getParentFile(), rest(line, "mtllib")), colors, textures);
                            break;
                        // vn lines also end up here, so the meshes carry no normals, unlike the
                        // library's loader, which reads them into the geometry.
                        default:
                            break;
                    }
                }
            }
            if (task != null && task.isCancelled()) {
                return null;
            }
            List<Object3D> children = new ArrayList<>();
            Ints all = new Ints();
            for (Part p : parts) {
                if (p.mCorners.mSize > 0) {
                    Integer color = colors.get(p.mMaterialName);
                    // The material gets only the map_Kd name and no image is loaded, unlike the
                    // library's loader, which turns that map into a texture on the material.
                    children.add(new Object3D(build(p.mCorners, positions, uvs, true),
                            new Material(color != null ? color : WHITE, textures.get(p.mMaterialName)),
                            new ArrayList<Object3D>()));
                    all.add(p.mCorners.mValues, p.mCorners.mSize);
                }
            }
            if (children.size() == 1) {
                mParsedObject = children.get(0);
            } else {
                if (children.isEmpty()) {
                    // No faces: one leaf holding every vertex, without triangles.
                    for (int v = 0; v < positions.mSize / 3; v++) {
                        all.add(v, v < uvs.mSize / 2 ? v : -1);
                    }
                }
                mParsedObject = new Object3D(build(all, positions, uvs, !children.isEmpty()),
                        new Material(WHITE, null), children);
            }
            return this;
        } catch (IOException | RuntimeException e) {
            throw new ParsingException("Cannot parse " + mPath + ": " + e, e);
        }
    }

    public Object3D getParsedObject() {
        return mParsedObject;
    }

    /** Turns a 1-based or negative (relative) OBJ index into a 0-based one. */
    private static int index(String value, int count) {
        int i = Integer.parseInt(value);
        return i < 0 ? count + i : i - 1;
    }

    private static String rest(String line, String keyword) {
        return line.trim().substring(keyword.length()).trim();
    }

    /** One vertex per distinct (v, vt) pair met in the corners; vt -1 gives texture (0, 0). */
    private static Geometry3D build(Ints corners, Floats positions, Floats uvs, boolean withIndices)
            throws ParsingException {
        Map<Long, Integer> known = new HashMap<>();
        Floats vertices = new Floats();
        Floats coords = new Floats();
        Ints indices = new Ints();
        for (int i = 0; i < corners.mSize; i += 2) {
            int v = corners.mValues[i];
            int vt = corners.mValues[i + 1];
            if (v < 0 || v >= positions.mSize / 3 || vt < -1 || vt >= uvs.mSize / 2) {
                throw new ParsingException("Face index out of range");
            }
            Long key = ((long) v << 32) | (vt & 0xFFFFFFFFL);
            Integer vertex = known.get(key);
            if (vertex == null) {
                vertex = vertices.mSize / 3;
                known.put(key, vertex);
                vertices.add(positions.mValues[v * 3]);
                vertices.add(positions.mValues[v * 3 + 1]);
                vertices.add(positions.mValues[v * 3 + 2]);
                coords.add(vt < 0 ? 0f : uvs.mValues[vt * 2]);
                coords.add(vt < 0 ? 0f : uvs.mValues[vt * 2 + 1]);
            }
            indices.add(vertex);
        }
        return new Geometry3D(vertices.toArray(), coords.toArray(),
                withIndices ? Arrays.copyOf(indices.mValues, indices.mSize) : new int[0]);
    }

    /** Reads newmtl, Kd (as an opaque ARGB colour) and map_Kd (the name as written). */
    private static void readMtl(File file, Map<String, Integer> colors, Map<String, String> textures)
            throws IOException {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String name = null;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] t = line.trim().split("\\s+");
                switch (t[0].toLowerCase(Locale.ROOT)) {
                    case "newmtl":
                        name = rest(line, t[0]);
                        break;
                    case "kd":
                        colors.put(name, 0xFF000000 | channel(t[1]) << 16 | channel(t[2]) << 8 | channel(t[3]));
                        break;
                    case "map_kd":
                        textures.put(name, rest(line, t[0]));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static int channel(String value) {
        return Math.round(Math.max(0f, Math.min(1f, Float.parseFloat(value))) * 255);
    }

    /** The triangle corners, as (v, vt) index pairs, of one object of the file. */
    private static class Part {
        final Ints mCorners = new Ints();
        String mMaterialName;

        Part(String materialName) {
            mMaterialName = materialName;
        }
    }

    private static class Floats {
        float[] mValues = new float[64];
        int mSize;

        void add(float value) {
            if (mSize == mValues.length) {
                mValues = Arrays.copyOf(mValues, mSize * 2);
            }
            mValues[mSize++] = value;
        }

        float[] toArray() {
            return Arrays.copyOf(mValues, mSize);
        }
    }

    private static class Ints {
        int[] mValues = new int[64];
        int mSize;

        void add(int... values) {
            add(values, values.length);
        }

        void add(int[] values, int count) {
            if (mSize + count > mValues.length) {
                mValues = Arrays.copyOf(mValues, Math.max(mValues.length * 2, mSize + count));
            }
            System.arraycopy(values, 0, mValues, mSize, count);
            mSize += count;
        }
    }
}
