/*
 * Reads the lighting settings from preferences and pushes them into the WallpaperTarget held in
 * sink: background, speed and size, colors, hole, infinity and notch shapes, and the light-shape
 * texture. Each apply or draw method takes the same string; only the demo-action value reads the
 * plain keys, and any other value reads the finish_ keys. Texture loading runs in two steps: the
 * bitmap is built on a background thread through TaskRunner, then handed to sink.setTexture on the
 * main thread. Background images load asynchronously through Glide, while solid-color backgrounds
 * are drawn and set straight away.
 */
package app.lighting.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import wallpaper.WallpaperTarget;

import com.lanbenix.lededge.models.ColorSet;
import com.lanbenix.lededge.models.HoleShape;
import com.lanbenix.lededge.models.Icon;
import com.lanbenix.lededge.models.IconCategory;
import com.lanbenix.lededge.models.InfinityShape;
import com.lanbenix.lededge.ultis.TaskRunner;
import com.lanbenix.lededge.ultis.BitmapFilter;
import com.lanbenix.lededge.ultis.PathUtils;
import com.lanbenix.lededge.ultis.IconDrawableUtils;
import com.lanbenix.lededge.ultis.PrefUtils;
import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.List;

import kotlin.Unit;

/**
 * Rendering helper that reads the lighting settings from the preferences and sends the
 * loaded bitmaps, colors and shape settings to a {@link WallpaperTarget}.
 *
 * <ul>
 *   <li>icon bitmaps from {@link IconDrawableUtils}</li>
 *   <li>text bitmaps via {@link IconDrawableUtils}</li>
 *   <li>background image via Glide or a solid color</li>
 * </ul>
 */
public class WallpaperRenderer {

    /**
     * Receiver of every result; no method here keeps rendering state of its own, so each call
     * overwrites what the sink last got for that setting.
     */
    public final WallpaperTarget sink;
    public final Context context;
    /**
     * Together with height, sets the size of solid-color background bitmaps and the target size
     * that loaded background images are resized to.
     */
    public final int width;
    public final int height;

    public WallpaperRenderer(WallpaperTarget sink,
                             Context context,
                             int width,
                             int height) {
        this.sink = sink;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    // ------------------------------------------------------------------
    // Texture loading
    // ------------------------------------------------------------------

    /**
     * Loads the light-shape texture for {@code textureKey}.
     */
    public void loadTexture(Context context,
                            String textureKey,
                            int fontResId) {
        // Dispatch depends on the key: a "text" prefix builds a text bitmap, the exact key "line"
        // clears the texture, and anything else is looked up as a category and icon name pair. The
        // context argument is used instead of the field; applyShapeSettings passes the field.
        if (textureKey.startsWith("text")) {
            // Bitmap creation runs off the calling thread, so the texture reaches the sink later,
            // after this method has returned.
            TaskRunner.INSTANCE.runInBackground(() -> decodeAndDeliver(context, textureKey, fontResId));
        } else if (textureKey.equals("line")) {
            // Nothing is decoded for "line": the sink gets a null bitmap at once, on the calling
            // thread.
            sink.setTexture(textureKey, null);
        } else {
            try {
                // The catch only covers scheduling the task; errors raised inside the background
                // task are not caught here.
                TaskRunner.INSTANCE.runInBackground(() -> loadIconBitmap(context, textureKey));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the background thread and builds the text bitmap for the key with the given font
     * resource. It returns Unit.INSTANCE as the task's result.
     */
    public final Unit decodeAndDeliver(Context context, String textureKey, int fontResId) {
        final Bitmap bmp = IconDrawableUtils.INSTANCE.createTextBitmap(context, textureKey, fontResId);
        // The bitmap is built here but handed to the sink only on the main thread; bmp is captured
        // in the lambda as it is.
        TaskRunner.INSTANCE.runOnMainThread(() -> deliverBitmap(textureKey, bmp));
        return Unit.INSTANCE;
    }

    public final void deliverBitmap(String key, Bitmap bmp) {
        sink.setTexture(key, bmp);
    }

    /**
     * Runs on the background thread. splitName breaks the key into category and icon names; a key
     * that splits into fewer than two parts delivers nothing. Example: a key splitting into
     * ["Default", "01"] matches the category named "Default" and, inside it, the icon named "01".
     */
    public final Unit loadIconBitmap(Context context, String textureKey) {
        IconDrawableUtils iconUtils = IconDrawableUtils.INSTANCE;
        List<IconCategory> categories = iconUtils.getIconCategories(context);
        String[] split = iconUtils.splitName(textureKey);
        if (split.length >= 2) {
            String categoryName = split[0];
            String iconName = split[1];
            // Every category and every icon is checked with no early exit, so duplicate names each
            // post their own delivery and the last one to run wins at the sink. Entries with null
            // names are skipped, and no match leaves the texture unchanged.
            for (IconCategory iconCategory : categories) {
                if (iconCategory.getName() != null && iconCategory.getName().equals(categoryName)) {
                    for (Icon icon : iconCategory.getIcons()) {
                        if (icon.getName() != null && icon.getName().equals(iconName)) {
                            // Load drawable on background thread
                            Drawable drawable = IconDrawableUtils.INSTANCE.createDrawable(context, icon);
                            // The drawable is created off the main thread; only the bitmap
                            // conversion in deliverDrawable and the sink call run on the main
                            // thread.
                            TaskRunner.INSTANCE.runOnMainThread(() -> deliverDrawable(textureKey, drawable));
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    public final void deliverDrawable(String key, Drawable drawable) {
        // The sink accepts only bitmaps, so the drawable is flattened first.
        sink.setTexture(key, drawableToBitmap(drawable));
    }

    /**
     * A BitmapDrawable with a bitmap returns that same Bitmap object, with no copy made. Any other
     * drawable is rendered into a new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // A drawable without an intrinsic size reports zero or a negative value, for example -1
        // for a plain color drawable; a 1x1 bitmap is used instead, so createBitmap is never asked
        // for a zero size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into its old or empty bounds.
        // Example: an intrinsic size of 48x32 gives a 48x32 bitmap with bounds (0, 0, 48, 32).
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // ------------------------------------------------------------------
    // Background loading
    // ------------------------------------------------------------------

    /**
     * Applies the background (image / solid-color / none) to the sink based on the prefs.
     * When {@code isEdge} is the demo live wallpaper action the normal prefs are used;
     * otherwise the {@code finish_*} prefs.
     */
    public void drawBackground(String isEdge) {
        int bType;
        String colorCode;
        String bPath;

        // Only this exact action string selects the plain keys; any other value, including an
        // empty string, selects the finish_ keys. A null argument throws NullPointerException
        // here.
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            bType = PrefUtils.getInt("background", context);
            colorCode = PrefUtils.getString("background_color", context);
            bPath = PrefUtils.getString("background_link", context);
        } else {
            bType = PrefUtils.getInt("finish_background", context);
            colorCode = PrefUtils.getString("finish_background_color", context);
            bPath = PrefUtils.getString("finish_background_link", context);
        }

        // Type 2 loads an image and type 1 sets nothing. Every other value, including 0, draws a
        // solid color.
        switch (bType) {
            default: {
                // Solid color
                try {
                    // The bitmap matches the renderer's width and height, so both must be positive
                    // or createBitmap throws.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // A missing color falls back to black. A malformed color string makes
                    // parseColor throw IllegalArgumentException, which the OutOfMemoryError catch
                    // does not handle.
                    if (colorCode == null) {
                        canvas.drawColor(Color.parseColor("#000000"));
                    } else {
                        canvas.drawColor(Color.parseColor(colorCode));
                    }
                    sink.setBackground(bitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
            }
            // When bPath is null nothing is sent, and the sink keeps its previous background.
            case 2: {
                // Custom image loaded via Glide
                if (bPath != null) {
                    // When PathUtils says the stored path needs resolving, it is replaced by the
                    // resolved path, which may be null, so it is checked again below.
                    if (PathUtils.shouldResolve(bPath)) {
                        bPath = PathUtils.resolve(bPath);
                    }
                    // Glide is used only for a path that resolves to an existing file. A null or
                    // missing file falls through to the solid-color branch instead.
                    if (bPath != null && new File(bPath).exists()) {
                        // The load is asynchronous and the method returns before the image
                        // arrives. Glide delivers onResourceReady on the main thread, at the
                        // image's original size, because no size is given to the CustomTarget.
                        Glide.with(context).asBitmap().load(bPath).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(Drawable drawable) {}

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // The decoded image is scaled to the renderer's width and height
                                // so it fills the wallpaper.
                                Bitmap resized = BitmapFilter.INSTANCE.resizeBitmap(bitmap,
                                        WallpaperRenderer.this.width, WallpaperRenderer.this.height);
                                // If resizing returns null, the unscaled bitmap is used, so the
                                // sink still gets a background.
                                if (resized != null) {
                                    WallpaperRenderer.this.sink.setBackground(resized);
                                } else {
                                    WallpaperRenderer.this.sink.setBackground(bitmap);
                                }
                            }
                        });
                    } else {
                        // Fall back to solid color
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // This repeats the solid-color path but without the OutOfMemoryError
                        // catch. A null color again means black.
                        Canvas canvas = new Canvas(bitmap);
                        if (colorCode == null) {
                            canvas.drawColor(Color.parseColor("#000000"));
                        } else {
                            canvas.drawColor(Color.parseColor(colorCode));
                        }
                        sink.setBackground(bitmap);
                    }
                }
                break;
            }
            // A type of 1 leaves the sink's background untouched rather than clearing it.
            case 1:
                // No background
                break;
        }
    }

    // ------------------------------------------------------------------
    // State application
    // ------------------------------------------------------------------

    /**
     * Reads speed/size/top/bottom/light from SharedPreferences and pushes them to the sink.
     */
    public void applySpeedAndSize(String isEdge) {
        int speed;
        int size;
        int animDir;
        int animDura;

        // These are the same four settings under either key set. The stored "top" and "bottom"
        // values are passed on under the names animDir and animDura.
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            speed = PrefUtils.getInt("speed", context);
            size = PrefUtils.getInt("size", context);
            animDir = PrefUtils.getInt("top", context);
            animDura = PrefUtils.getInt("bottom", context);
        } else {
            speed = PrefUtils.getInt("finish_speed", context);
            size = PrefUtils.getInt("finish_size", context);
            animDir = PrefUtils.getInt("finish_top", context);
            animDura = PrefUtils.getInt("finish_bottom", context);
        }
        // The light value comes from a single source, whichever action string is given.
        int light = PrefUtils.getLight(context);
        sink.setSpeed(speed);
        sink.setSize(size);
        // The two values go to the sink together as one pair, in the order top, then bottom.
        sink.setTopBottom(animDir, animDura);
        sink.setLight(light);
    }

    /**
     * Applies the six colors from the given {@link ColorSet}.
     */
    public void applyColorSet(ColorSet colorSet) {
        String color1 = colorSet.getColor1();
        String color2 = colorSet.getColor2();
        String color3 = colorSet.getColor3();
        String color4 = colorSet.getColor4();
        String color5 = colorSet.getColor5();
        String color6 = colorSet.getColor6();

        // Each missing color falls back to its own fixed default, so a ColorSet without any colors
        // still yields six valid values.
        if (color1 == null) color1 = "#EB1111";
        if (color2 == null) color2 = "#1A11EB";
        if (color3 == null) color3 = "#EB11DA";
        if (color4 == null) color4 = "#11D6EB";
        if (color5 == null) color5 = "#EBDA11";
        if (color6 == null) color6 = "#11EB37";

        // The stored effect decides the array length: 24 for effect 1, 12 for effect 2, and 6 for
        // any other value.
        int effect = PrefUtils.getEffect(context);
        switch (effect) {
            case 1: {
                // Effect 1 → 24 colors
                int[] allColors = new int[24];
                // Only slots 0 to 5 get colors; slots 6 to 23 stay 0, which is fully transparent
                // black.
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
            case 2: {
                // Effect 2 → 12 colors
                int[] allColors = new int[12];
                // Same six colors as effect 1, but in a 12-slot array, so slots 6 to 11 stay 0.
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
            default: {
                // Any other effect → 6 colors
                int[] allColors = new int[6];
                // With six slots every entry is filled, in ColorSet order from color1 to color6.
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
        }
    }

    /**
     * Reads the six colors directly from prefs and applies them.
     */
    public void applyColorPrefs(String isEdge) {
        // Works like applyColorSet, but the six colors come from the plain or finish_ preference
        // keys rather than from a ColorSet.
        String color1, color2, color3, color4, color5, color6;
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            color1 = PrefUtils.getString("color1", context);
            color2 = PrefUtils.getString("color2", context);
            color3 = PrefUtils.getString("color3", context);
            color4 = PrefUtils.getString("color4", context);
            color5 = PrefUtils.getString("color5", context);
            color6 = PrefUtils.getString("color6", context);
        } else {
            color1 = PrefUtils.getString("finish_color1", context);
            color2 = PrefUtils.getString("finish_color2", context);
            color3 = PrefUtils.getString("finish_color3", context);
            color4 = PrefUtils.getString("finish_color4", context);
            color5 = PrefUtils.getString("finish_color5", context);
            color6 = PrefUtils.getString("finish_color6", context);
        }
        // The defaults match applyColorSet's, so a missing preference gives the same color as a
        // missing ColorSet entry.
        if (color1 == null) color1 = "#EB1111";
        if (color2 == null) color2 = "#1A11EB";
        if (color3 == null) color3 = "#EB11DA";
        if (color4 == null) color4 = "#11D6EB";
        if (color5 == null) color5 = "#EBDA11";
        if (color6 == null) color6 = "#11EB37";

        // Arrays are sized by effect exactly as in applyColorSet, and only the first six slots are
        // set.
        int effect = PrefUtils.getEffect(context);
        switch (effect) {
            case 1: {
                int[] allColors = new int[24];
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
            case 2: {
                int[] allColors = new int[12];
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
            default: {
                int[] allColors = new int[6];
                allColors[0] = Color.parseColor(color1);
                allColors[1] = Color.parseColor(color2);
                allColors[2] = Color.parseColor(color3);
                allColors[3] = Color.parseColor(color4);
                allColors[4] = Color.parseColor(color5);
                allColors[5] = Color.parseColor(color6);
                sink.setColors(allColors);
                break;
            }
        }
    }

    /** Applies hole-punch settings from prefs. */
    public void applyHoleSettings(String isEdge) {
        String sharp;
        int x, y, radius, radiusY, corner;
        // A missing shape name falls back to HoleShape.NO_SHAPE's value. The integer settings are
        // passed on as read, without range checks.
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            sharp = PrefUtils.getString("hole_sharp", context);
            if (sharp == null) sharp = HoleShape.NO_SHAPE.getValue();
            x = PrefUtils.getInt("hole_x", context);
            y = PrefUtils.getInt("hole_y", context);
            radius = PrefUtils.getInt("hole_radius", context);
            radiusY = PrefUtils.getInt("hole_radius_y", context);
            corner = PrefUtils.getInt("hole_corner", context);
        } else {
            sharp = PrefUtils.getString("finish_hole_sharp", context);
            if (sharp == null) sharp = HoleShape.NO_SHAPE.getValue();
            x = PrefUtils.getInt("finish_hole_x", context);
            y = PrefUtils.getInt("finish_holey", context);
            radius = PrefUtils.getInt("finish_hole_radius", context);
            radiusY = PrefUtils.getInt("finish_hole_radius_y", context);
            corner = PrefUtils.getInt("finish_hole_corner", context);
        }
        // The order is shape, x, y, radius, radiusY, then corner, the same as the order they are
        // read in.
        sink.setHole(sharp, x, y, radius, radiusY, corner);
    }

    /** Applies infinity settings from prefs. */
    public void applyInfinitySettings(String isEdge) {
        String sharp;
        // These locals hide the renderer's width and height fields, so the values here are the
        // stored infinity sizes, not the wallpaper size.
        int width, height, radius, radiusB;
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            sharp = PrefUtils.getString("infinity_sharp", context);
            // When the shape preference is null, the demo branch uses HoleShape.NO_SHAPE and the
            // finish branch uses InfinityShape.NO_INFINITY as the default.
            if (sharp == null) sharp = HoleShape.NO_SHAPE.getValue();
            width = PrefUtils.getInt("infinity_width", context);
            height = PrefUtils.getInt("infinity_height", context);
            radius = PrefUtils.getInt("infinity_radius", context);
            radiusB = PrefUtils.getInt("infinity_radius_b", context);
        } else {
            sharp = PrefUtils.getString("finish_infinity_sharp", context);
            if (sharp == null) sharp = InfinityShape.NO_INFINITY.getValue();
            width = PrefUtils.getInt("finish_infinity_width", context);
            height = PrefUtils.getInt("finish_infinity_height", context);
            radius = PrefUtils.getInt("finish_infinity_radius", context);
            radiusB = PrefUtils.getInt("finish_infinity_radius_b", context);
        }
        // The height here is the local preference value, not the wallpaper height field.
        sink.setInfinity(sharp, width, height, radius, radiusB);
    }

    /** Applies notch settings from prefs. */
    public void applyNotchSettings(String isEdge) {
        boolean isCheck;
        int top, radiusTop, radiusBottom, bottom, height;
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            isCheck = PrefUtils.getBoolean("check_notch", context);
            top = PrefUtils.getInt("notch_top", context);
            radiusTop = PrefUtils.getInt("notch_radius_top", context);
            radiusBottom = PrefUtils.getInt("notch_radius_bottom", context);
            bottom = PrefUtils.getInt("notch_bottom", context);
            height = PrefUtils.getInt("notch_height", context);
        } else {
            isCheck = PrefUtils.getBoolean("finish_check_notch", context);
            top = PrefUtils.getInt("finish_notch_top", context);
            radiusTop = PrefUtils.getInt("finish_notch_radius_top", context);
            radiusBottom = PrefUtils.getInt("finish_notch_radius_bottom", context);
            bottom = PrefUtils.getInt("finish_notch_bottom", context);
            height = PrefUtils.getInt("finish_notch_height", context);
        }
        // The sink's argument order differs from the read order: top, bottom and height come
        // before the two radii.
        sink.setNotch(isCheck, top, bottom, height, radiusTop, radiusBottom);
    }

    /**
     * Loads the texture bitmap for the current shape. If no shape has been selected
     * (i.e. prefs key is null) the texture is left as it is.
     */
    public void applyShapeSettings(String isEdge) {
        String shape;
        // The key is chosen by the action string here too, but the font resource id below is read
        // from one key for both modes.
        if (isEdge.equals("com.cutestudio.edge.lighting.colors.actionDemoLiveWallpaper")) {
            shape = PrefUtils.getString("shape", context);
        } else {
            shape = PrefUtils.getString("finish_shape", context);
        }
        // If no shape key is stored yet, leave the texture as it is.
        if (shape == null) return;

        // "emoji" prefix → "line", special names mapped to drawable names
        int fontResId = PrefUtils.getResId("font_res_id", context);

        // The stored shape name is mapped to a texture key before loading. Example: "heart"
        // becomes "Default-01", which loadTexture then looks up as an icon.
        String mappedTextureKey = resolveShapeKey(shape);
        // This only starts the load; the texture reaches the sink later on the main thread, except
        // for "line", which is set at once.
        loadTexture(context, mappedTextureKey, fontResId);
    }

    /** Maps shape SharedPreferences names to IconDrawable resource names. */
    public final String resolveShapeKey(String shape) {
        // Any "emoji…" name becomes "line", and this check runs before the switch, so it takes
        // priority over the named cases.
        if (shape.startsWith("emoji")) {
            return "line";
        }
        // Five names map to fixed icon keys. Any other name is passed through unchanged, so names
        // starting with "text" still reach the text-bitmap path in loadTexture.
        switch (shape) {
            case "dot": return "Default-05";
            case "heart": return "Default-01";
            case "sun": return "Default-15";
            case "moon": return "Default-07";
            case "snow": return "Default-13";
            default: return shape;
        }
    }
}
