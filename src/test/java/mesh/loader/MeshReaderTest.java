/*
 * Builds a small mesh file byte by byte from nested little-endian chunks. It checks that
 * MeshReader parses the first mesh's vertices, face indices and texture coordinates, and that the
 * constructor rejects the same bytes once their tail is cut off.
 */
package mesh.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class MeshReaderTest {

    /**
     * Each chunk is a little-endian short id, then an int length, then the parts in order. The
     * length counts the 6-byte header plus all parts, so chunk(0x0002, new byte[4]) is 10 bytes
     * with a length field of 10.
     */
    private static byte[] chunk(int id, byte[]... parts) {
        int length = 6;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) id).putInt(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    /**
     * Writes a short count followed by the floats. The count is written as given and not checked
     * against numbers.length, so the mapping chunk passes 3 for six floats holding three u,v
     * pairs.
     */
    private static byte[] values(int count, float... numbers) {
        ByteBuffer buffer = ByteBuffer.allocate(2 + numbers.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) count);
        for (float number : numbers) {
            buffer.putFloat(number);
        }
        return buffer.array();
    }

    @Test
    public void readsVerticesFacesAndMappingOfTheFirstMesh() throws Exception {
        byte[] vertices = chunk(0x4110, values(3, 0f, 0f, 0f, 50f, 0f, 0f, 0f, 0f, 25f));
        // As little-endian shorts the face bytes read 1, 2, 0, 1, 0: one face with indices 2, 0, 1
        // and a trailing zero. A nested chunk follows the face record inside the same chunk.
        byte[] faces = chunk(0x4120, new byte[] {1, 0, 2, 0, 0, 0, 1, 0, 0, 0}, chunk(0x4130, new byte[] {'m', 0, 0, 0}));
        byte[] mapping = chunk(0x4140, values(3, 0f, 0f, 1f, 0f, 0f, 1f));
        byte[] object = chunk(0x4000, new byte[] {'b', 'o', 'x', 0}, chunk(0x4100, vertices, faces, mapping));
        byte[] file = chunk(0x4D4D, chunk(0x0002, new byte[4]), chunk(0x3D3D, object));

        Mesh mesh = new MeshReader(new ByteArrayInputStream(file)).getMesh(0);

        assertEquals(1, mesh.faceCount());
        Face face = mesh.faces()[0];
        assertEquals(2, face.v1);
        assertEquals(0, face.v2);
        assertEquals(1, face.v3);
        assertEquals(50f, mesh.position(1).x, 0f);
        assertEquals(25f, mesh.position(2).z, 0f);
        assertEquals(1f, mesh.texCoords()[1].u, 0f);
        assertEquals(1f, mesh.texCoord(2).v, 0f);

        try {
            // Dropping the last 10 bytes cuts into the mapping floats, so every enclosing chunk
            // declares more bytes than remain. Only the constructor is called here, so parsing
            // must already happen while constructing.
            new MeshReader(new ByteArrayInputStream(java.util.Arrays.copyOf(file, file.length - 10)));
            fail("truncated data was accepted");
        } catch (ParseException expected) {
        }
    }
}
