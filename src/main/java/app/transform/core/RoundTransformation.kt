/*
 * Draws the source through a clamped bitmap shader as a rounded rectangle onto a same-size ARGB
 * bitmap, leaving the clipped corners transparent.
 */
package app.transform.core

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Picasso transformation that rounds the image's corners by [radius] pixels. */
class RoundTransformation(private val radius: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        Canvas(output).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        // Picasso requires recycling the input when a different bitmap is returned.
        source.recycle()
        return output
    }

    /**
     * Picasso caches by this key, so radius 8 gives round8, and each radius is cached separately.
     */
    override fun key(): String = "round$radius"
}
