// Stand-in for Minecraft 1.20.1 (client): own small working code, written from the mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Takes vertices element by element; the stand-in's buffers only count them. */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    /** color */
    VertexConsumer m_6122_(int r, int g, int b, int a);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    VertexConsumer overlayCoords(int u, int v);

    VertexConsumer uv2(int u, int v);

    VertexConsumer normal(float x, float y, float z);

    /** endVertex */
    void m_5752_();

    /** vertex: the point moved by the matrix. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f p = matrix.transform(new Vector4f(x, y, z, 1));
        return vertex(p.x(), p.y(), p.z());
    }

    /** overlayCoords, packed */
    default VertexConsumer m_86008_(int packed) { return overlayCoords(packed & 0xFFFF, packed >> 16 & 0xFFFF); }

    /** uv2, packed light */
    default VertexConsumer m_85969_(int packedLight) { return uv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }

    /** normal, turned by the matrix */
    default VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
        Vector3f n = matrix.transform(new Vector3f(x, y, z));
        return normal(n.x(), n.y(), n.z());
    }
}
