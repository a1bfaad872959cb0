// Stand-in for the drawer-behavior library (no registry serves it): a DrawerLayout that scales, raises,
// rounds and turns its content, per drawer gravity, as that drawer slides open, over a backdrop of the
// given scrim colour.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;
import java.util.Map;

public class AdvanceDrawerLayout extends DrawerLayout {
    /** Per gravity: scale, elevation, radius and rotation of the content when the drawer is open. */
    private final Map<Integer, float[]> settings = new HashMap<>();
    private float radius;
    private final ViewOutlineProvider rounded = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawer, float offset) {
                float[] s = settings.get(((LayoutParams) drawer.getLayoutParams()).gravity);
                if (s == null) return;
                for (int i = 0; i < getChildCount(); i++) {
                    View content = getChildAt(i);
                    if (content == drawer) continue;
                    content.setScaleX(1 - (1 - s[0]) * offset);
                    content.setScaleY(content.getScaleX());
                    content.setElevation(s[1] * offset);
                    content.setRotation(s[3] * offset);
                    radius = s[2] * offset;
                    content.setOutlineProvider(rounded);
                    content.setClipToOutline(radius > 0);
                    content.invalidateOutline();
                }
            }
        });
    }

    private float[] settings(int gravity) {
        return settings.computeIfAbsent(gravity, g -> new float[]{1, 0, 0, 0});
    }

    public void setViewScale(int gravity, float scale) {
        settings(gravity)[0] = scale;
    }

    public void setViewElevation(int gravity, float elevation) {
        settings(gravity)[1] = elevation;
    }

    public void setRadius(int gravity, float radius) {
        settings(gravity)[2] = radius;
    }

    public void setViewRotation(int gravity, float rotation) {
        settings(gravity)[3] = rotation;
    }

    /**
     * Gravity is ignored here and the whole layout's background is set, unlike the library, which
     * keeps a scrim colour per gravity.
     */
    public void setViewScrimColor(int gravity, int color) {
        setBackgroundColor(color);
    }
}
