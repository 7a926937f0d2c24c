/*
 * Draws a flat light-blue square at 15% opacity on the y=0 plane as two triangles, with a side
 * twice RadarPageActivity.openglFarPoint. The constructor copies the fixed vertex,
 * texture-coordinate and index arrays into direct native-order buffers once. draw then binds them,
 * renders, and restores the GL state it changed.
 */
package com.cyvenor.hupoz.radar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/*
 * AR页面的地面：y=0 平面上以观察点为中心、边长为雷达范围两倍的方块，半透明着色
 */
public class Mesh {
	/**
	 * Half the side length, taken when this class is loaded.
	 */
	private static final float SIZE = RadarPageActivity.openglFarPoint;

	private final float[] vertices = {
			-SIZE, 0f, -SIZE,
			-SIZE, 0f, SIZE,
			SIZE, 0f, SIZE,
			SIZE, 0f, -SIZE };
	private final float[] textureCoordinates = {
			0f, 0f,
			0f, 1f,
			1f, 1f,
			1f, 0f };
	/**
	 * Triangles 0-1-2 and 0-2-3 share the diagonal from corner 0 to corner 2 and together cover
	 * the square.
	 */
	private final short[] indices = { 0, 1, 2, 0, 2, 3 };

	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ShortBuffer indexBuffer;

	public Mesh() {
		vertexBuffer = floatBuffer(vertices);
		textureBuffer = floatBuffer(textureCoordinates);
		// Two bytes per short; OpenGL reads client arrays in the native byte order.
		ByteBuffer ib = ByteBuffer.allocateDirect(indices.length * 2);
		ib.order(ByteOrder.nativeOrder());
		indexBuffer = ib.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// Four bytes per float, e.g. the 12 vertex floats take 48 bytes.
		ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}

	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0.46f, 0.75f, 0.95f, 0.15f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Blending off and colour back to opaque white, so later draws are not tinted or made
		// transparent by this mesh.
		gl.glDisable(GL10.GL_BLEND);
		gl.glColor4f(1f, 1f, 1f, 1f);
	}
}
