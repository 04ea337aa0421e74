// Stand-in for an outside mesh library that no registry serves: a small 3DS reader written for this
// project's Mesh3dSprite, with only the members it calls.
package mesh.loader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the triangle meshes of a 3DS file: chunks of a little-endian 2-byte id and 4-byte length
 * (header included). Of each object's mesh it keeps the vertex list (0x4110), the face list
 * (0x4120) and the mapping coordinates (0x4140); other chunks are skipped.
 */
public class MeshReader {
    private static final int MAIN = 0x4D4D;
    private static final int EDITOR = 0x3D3D;
    private static final int OBJECT = 0x4000;
    private static final int TRIANGLES = 0x4100;
    private static final int VERTICES = 0x4110;
    private static final int FACES = 0x4120;
    private static final int MAPPING = 0x4140;

    private final List<Mesh> meshes = new ArrayList<Mesh>();

    public MeshReader(InputStream stream) throws ParseException {
        ByteBuffer data;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                bytes.write(chunk, 0, read);
            }
            stream.close();
            data = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            throw new ParseException("cannot read mesh: " + e.getMessage());
        }
        try {
            readChunks(data, data.limit(), null);
        } catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
            throw new ParseException("truncated 3DS data");
        }
        if (meshes.isEmpty()) {
            throw new ParseException("no triangle mesh in 3DS data");
        }
    }

    public Mesh getMesh(int index) {
        return meshes.get(index);
    }

    private void readChunks(ByteBuffer data, int end, Mesh mesh) throws ParseException {
        while (data.position() + 6 <= end) {
            int start = data.position();
            int id = data.getShort() & 0xFFFF;
            int length = data.getInt();
            if (length < 6 || start + length > end) {
                throw new ParseException("bad chunk length " + length + " at " + start);
            }
            int chunkEnd = start + length;
            switch (id) {
                case MAIN:
                case EDITOR:
                    readChunks(data, chunkEnd, null);
                    break;
                case OBJECT:
                    while (data.get() != 0) {
                        // skips the object's name
                    }
                    readChunks(data, chunkEnd, null);
                    break;
                case TRIANGLES:
                    Mesh triangles = new Mesh();
                    readChunks(data, chunkEnd, triangles);
                    meshes.add(triangles);
                    break;
                case VERTICES:
                    if (mesh != null) {
                        mesh.positions = new Mesh.Position[data.getShort() & 0xFFFF];
                        for (int i = 0; i < mesh.positions.length; i++) {
                            mesh.positions[i] = new Mesh.Position(data.getFloat(), data.getFloat(), data.getFloat());
                        }
                    }
                    break;
                case FACES:
                    if (mesh != null) {
                        mesh.faces = new Face[data.getShort() & 0xFFFF];
                        for (int i = 0; i < mesh.faces.length; i++) {
                            mesh.faces[i] = new Face(data.getShort() & 0xFFFF, data.getShort() & 0xFFFF,
                                data.getShort() & 0xFFFF);
                            data.getShort();
                        }
                    }
                    break;
                case MAPPING:
                    if (mesh != null) {
                        mesh.texCoords = new Mesh.TexCoord[data.getShort() & 0xFFFF];
                        for (int i = 0; i < mesh.texCoords.length; i++) {
                            mesh.texCoords[i] = new Mesh.TexCoord(data.getFloat(), data.getFloat());
                        }
                    }
                    break;
                default:
                    break;
            }
            data.position(chunkEnd);
        }
    }
}
