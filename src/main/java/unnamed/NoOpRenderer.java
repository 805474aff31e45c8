/*
 * Placeholder renderer that ignores every setting and draws nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NoOpRenderer implements PlaceholderRenderer{
        public NoOpRenderer() {
        }

        @Override
        public Renderer setAlpha(float alpha) {
            return this;
        }

        @Override
        public Renderer setVisible(boolean visible) {
            return this;
        }

        @Override
        public Renderer setColorFilter(RenderColorFilter colorFilter) {
            return this;
        }

        @Override
        public Renderer setPlaceholder(Drawable placeholder) {
            return this;
        }

        @Override
        public Renderer setCircular(boolean circular) {
            return this;
        }

        /**
         * Drawing, recycling and destroying hold no resources, so they are empty.
         */
        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public void recycle() {
        }

        @Override
        public void destroy() {
        }
}
