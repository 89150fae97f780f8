/*
 * Drives a settings screen for an animated border light drawn around the display edge, with an
 * optional notch, punch-hole or infinity cut-out, a colour mode and an icon or shape. loadSettings
 * fills the public fields either from stored preferences or, on first run, from a theme chosen by
 * screen width. It then writes them back and pushes them into the sliders, switches and
 * previewView. Each control listener follows the same path: store the value with PrefUtils, update
 * the field, redraw previewView, and usually send a local broadcast tagged "Border" or "Notch".
 * When the screen is left by back or stop, saveFinishSettings copies the working keys into
 * parallel "finish_" keys.
 */
package com.lanbenix.lededge.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanbenix.tormezo.InterstitialAdManager;
import com.lanbenix.lededge.models.ColorSet;
import com.lanbenix.lededge.models.HoleShape;
import com.lanbenix.lededge.models.Icon;
import com.lanbenix.lededge.models.IconCategory;
import com.lanbenix.lededge.models.InfinityShape;
import com.lanbenix.lededge.models.LogInfo;
import com.lanbenix.lededge.models.LogTheme;
import com.lanbenix.lededge.models.Theme;
import com.lanbenix.lededge.ultis.FileUtils;
import com.lanbenix.lededge.ultis.IconDrawableUtils;
import com.lanbenix.lededge.ultis.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.main.CategoryAdapter;
import app.ui.main.IconAdapter;
import databinding.ActivityPreviewBinding;
import kotlin.Unit;
import com.lanbenix.fluidwallpaper.R;
import app.wallpaper.util.ActivityUtilsKt;
import app.wallpaper.util.ViewExtensionsKt;

/**
 * The public fields are shared state between the many anonymous listeners and the setup methods.
 * Each listener reads sibling fields, such as notchBottom and notchTop, to keep related values
 * consistent. Because of that, the order in which fields are assigned matters throughout.
 */
public class PreviewActivity extends AppCompatActivity {

    /**
     * Set to true each time onResume runs; it is static, so it is shared across instances of this
     * activity.
     */
    public static boolean isActivityResumed;

    /**
     * Six parsed colour ints. They come from the stored colour strings, falling back to fixed hex
     * defaults, or from the theme. onModeChanged passes them to previewView.setColors.
     */
    public int[] colors;
    /**
     * Six custom colour ints, where each missing custom entry falls back to the matching base
     * colour. On the theme path this is the same array object as colors, so a change to one shows
     * in the other.
     */
    public int[] customColors;

    /**
     * Current shape or icon name, for example "line" or a "Category-Icon" string built in
     * selectIcon. mapShapeToDefault, scrollToSelection and selectIcon all expect it to be
     * non-null.
     */
    public String shape;
    /**
     * background, backgroundColor and linkBackground are carried through. loadSettings loads them
     * and saveAndShowValues writes them back under "background", "background_color" and
     * "background_link".
     */
    public int background;
    public String backgroundColor;
    public String linkBackground;

    public String pendingName = "";
    public int pendingValue = 0;
    public boolean colorChanged = false;

    /**
     * Created in setupIconPickers and null before it; onCategorySelected and selectIcon
     * dereference them.
     */
    public IconAdapter iconAdapter;
    public CategoryAdapter categoryAdapter;

    public String iconLabel;
    /**
     * Passed as the index argument to previewView.setShape by applyShapeName.
     */
    public int iconIndex;

    public int shapeSize;
    /**
     * Notch geometry in slider units. The notch top listener keeps notchTop at 55 or above and,
     * where possible, keeps the gap to notchBottom and notchRadiusBottom when it moves.
     */
    public int notchTop;
    public int notchBottom;
    /**
     * Held as an absolute value. Its slider shows the inverse, notchBottom minus this value; see
     * updateNotchUi and the radius bottom listener.
     */
    public int notchRadiusTop;
    public int notchRadiusBottom;
    public int notchHeight;

    // notch
    public boolean notchChecked = false;
    // set when the notch top slider moved the notch bottom; manual notch bottom changes are reverted until cleared
    public boolean notchAdjusted = false;

    // hole
    public String holeShape;
    /**
     * Horizontal hole position; updateHoleUi limits its slider to 0..screenWidth, and the label
     * shows it as a percentage of that width.
     */
    public int holeX;
    /**
     * Vertical hole position; its slider is limited to 0..screenHeight / 6.
     */
    public int holeY;
    public int holeRadiusX;
    public int holeRadiusY;
    public int holeCorner;

    public ActivityPreviewBinding binding;
    public List<ColorSet> colorSets = new ArrayList<>();

    public int cornerTop;
    public String infinityShape;
    public int cornerBottom;
    public int infinityWidth;
    public int speed;
    public int infinityHeight;
    /**
     * Border colour code. 0 and 1 are the gradient mode with the gradient checkbox off or on. 2 to
     * 9 are solid colours chosen by the two radio groups, mapped in firstBorderListener and
     * secondBorderListener and shown again by updateBorderRadios.
     */
    public int gradient;
    public int infinityRadiusTop;
    public int infinityRadiusBottom;

    /**
     * Parsed from "single_color", or from the first base colour if that key is absent, or from
     * colors[0] on the theme path.
     */
    public int singleColor;
    /**
     * Filled by setupScreenMetrics. While either is 0, the hole labels show raw slider values
     * instead of ratios, and the theme lookup in loadSettings receives 0.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Attached to cbGradient, not to the notch switch. It maps the checkbox to gradient 1 or 0,
     * stores both the enabled flag and the code, redraws, and always broadcasts a "Border" change,
     * without checking KEY_WINDOW_ACTIVE.
     */
    public final CompoundButton.OnCheckedChangeListener notchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                gradient = 1;
            } else {
                gradient = 0;
            }
            PrefUtils.setBorderEnabled(PreviewActivity.this, isChecked);
            PrefUtils.setGradient(PreviewActivity.this, gradient);
            binding.previewView.setGradient(gradient);
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Border");
            LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
        }
    };
    public boolean unusedFlag = false;
    /**
     * Handles the first row of solid colours, producing codes 2 to 5. The -1 guard skips the
     * callback that clearCheck produces. The other group's listener is detached while it is
     * cleared so that clearing it does not run secondBorderListener, which would undo the choice.
     * This makes the two groups act as one eight-way choice.
     */
    public final RadioGroup.OnCheckedChangeListener firstBorderListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                binding.rgBorderColors2.setOnCheckedChangeListener(null);
                binding.rgBorderColors2.clearCheck();
                binding.rgBorderColors2.setOnCheckedChangeListener(secondBorderListener);

                // An id not listed here leaves gradient at its previous value, which is still
                // stored and broadcast.
                if (checkedId == R.id.rbRed) {
                    gradient = 2;
                } else if (checkedId == R.id.rbOrange) {
                    gradient = 3;
                } else if (checkedId == R.id.rbYellow) {
                    gradient = 4;
                } else if (checkedId == R.id.rbGreen) {
                    gradient = 5;
                }

                // Both setGradient and setBorderGradient receive the code; onBorderModeChanged
                // later reads the last solid choice back through getLastGradient.
                PrefUtils.setGradient(PreviewActivity.this, gradient);
                PrefUtils.setBorderGradient(PreviewActivity.this, gradient);
                binding.previewView.setGradient(gradient);
                Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                intent.putExtra("ControlWindow", "Border");
                LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
            }
        }
    };
    /**
     * Mirror of firstBorderListener for the second row, producing codes 6 to 9 and clearing the
     * first group with its listener detached.
     */
    public final RadioGroup.OnCheckedChangeListener secondBorderListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                binding.rgBorderColors1.setOnCheckedChangeListener(null);
                binding.rgBorderColors1.clearCheck();
                binding.rgBorderColors1.setOnCheckedChangeListener(firstBorderListener);

                if (checkedId == R.id.rbPurple) {
                    gradient = 6;
                } else if (checkedId == R.id.rbCyan) {
                    gradient = 7;
                } else if (checkedId == R.id.rbBlue) {
                    gradient = 8;
                } else if (checkedId == R.id.rbPink) {
                    gradient = 9;
                }

                PrefUtils.setGradient(PreviewActivity.this, gradient);
                PrefUtils.setBorderGradient(PreviewActivity.this, gradient);
                binding.previewView.setGradient(gradient);
                Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                intent.putExtra("ControlWindow", "Border");
                LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
            }
        }
    };

    /**
     * Snapshots the working preference keys into "finish_" prefixed keys. It runs on back (after
     * the ad callback) and in every onStop. Values are read back from preferences rather than from
     * fields, so whatever the listeners last stored is what gets copied. The one exception is
     * shape, which comes from the field.
     */
    public void saveFinishSettings() {
        String color1 = PrefUtils.getString("color1", this);
        String color2 = PrefUtils.getString("color2", this);
        String color3 = PrefUtils.getString("color3", this);
        String color4 = PrefUtils.getString("color4", this);
        String color5 = PrefUtils.getString("color5", this);
        String color6 = PrefUtils.getString("color6", this);
        // Null colours get the same six defaults that loadSettings uses, so the finish copy never
        // holds a null colour string.
        if (color1 == null) {
            color1 = "#EB1111";
        }
        if (color2 == null) {
            color2 = "#1A11EB";
        }
        if (color3 == null) {
            color3 = "#EB11DA";
        }
        if (color4 == null) {
            color4 = "#11D6EB";
        }
        if (color5 == null) {
            color5 = "#EBDA11";
        }
        if (color6 == null) {
            color6 = "#11EB37";
        }
        int speed = PrefUtils.getInt("speed", this);
        int size = PrefUtils.getInt("size", this);
        int top = PrefUtils.getInt("top", this);
        int bottom = PrefUtils.getInt("bottom", this);
        boolean checkNotch = PrefUtils.getBoolean("check_notch", this);
        int notchHeight1 = PrefUtils.getInt("notch_height", this);
        int notchTop1 = PrefUtils.getInt("notch_top", this);
        int notchRadiusTop1 = PrefUtils.getInt("notch_radius_top", this);
        int notchRadiusBottom1 = PrefUtils.getInt("notch_radius_bottom", this);
        int notchBottom1 = PrefUtils.getInt("notch_bottom", this);
        // Only the hole shape gets a fallback, NO_SHAPE; infinityShape1 is copied exactly as read,
        // which may be null.
        String holeShape1 = PrefUtils.getString("hole_sharp", this);
        if (holeShape1 == null) {
            holeShape1 = HoleShape.NO_SHAPE.getValue();
        }
        int holex = PrefUtils.getInt("hole_x", this);
        int holey = PrefUtils.getInt("hole_y", this);
        int holeW = PrefUtils.getInt("hole_radius", this);
        int holeH = PrefUtils.getInt("hole_radius_y", this);
        int holeC = PrefUtils.getInt("hole_corner", this);
        String infinityShape1 = PrefUtils.getString("infinity_sharp", this);
        int infinityWidth1 = PrefUtils.getInt("infinity_width", this);
        int infinityHeight1 = PrefUtils.getInt("infinity_height", this);
        int infinityRadiusTop1 = PrefUtils.getInt("infinity_radius", this);
        int infinityRadiusBottom1 = PrefUtils.getInt("infinity_radius_b", this);
        PrefUtils.setInt("finish_size", size, this);
        PrefUtils.setInt("finish_top", top, this);
        PrefUtils.setInt("finish_bottom", bottom, this);
        PrefUtils.setInt("finish_notch_top", notchTop1, this);
        PrefUtils.setInt("finish_notch_radius_top", notchRadiusTop1, this);
        PrefUtils.setInt("finish_notch_radius_bottom", notchRadiusBottom1, this);
        PrefUtils.setInt("finish_notch_bottom", notchBottom1, this);
        PrefUtils.setInt("finish_notch_height", notchHeight1, this);
        PrefUtils.setInt("finish_hole_x", holex, this);
        // The Y copy is stored under "finish_holey", without the underscore used by the other hole
        // keys, so anything reading it has to use this exact key.
        PrefUtils.setInt("finish_holey", holey, this);
        PrefUtils.setInt("finish_hole_radius", holeW, this);
        PrefUtils.setInt("finish_hole_radius_y", holeH, this);
        PrefUtils.setInt("finish_hole_corner", holeC, this);
        PrefUtils.setInt("finish_infinity_width", infinityWidth1, this);
        PrefUtils.setInt("finish_infinity_height", infinityHeight1, this);
        PrefUtils.setInt("finish_infinity_radius", infinityRadiusTop1, this);
        PrefUtils.setInt("finish_infinity_radius_b", infinityRadiusBottom1, this);

        PrefUtils.setString(this, "finish_color1", color1);
        PrefUtils.setString(this, "finish_color2", color2);
        PrefUtils.setString(this, "finish_color3", color3);
        PrefUtils.setString(this, "finish_color4", color4);
        PrefUtils.setString(this, "finish_color5", color5);
        PrefUtils.setString(this, "finish_color6", color6);
        PrefUtils.setString(this, "finish_hole_sharp", holeShape1);
        PrefUtils.setString(this, "finish_infinity_sharp", infinityShape1);
        PrefUtils.setInt("finish_speed", speed, this);
        PrefUtils.setBoolean("finish_check_notch", checkNotch, this);
        // Taken from the shape field, which may differ from the stored "shape" key. For example,
        // mapShapeToDefault can change the field before the next store.
        PrefUtils.setString(this, "finish_shape", shape);
    }

    // Formats a color as #RRGGBB
    public final String toHexColor(int color) {
        // Masking with 0xffffff drops the alpha byte, and %06X zero-pads to six upper-case digits.
        // For example, 0xFF1A2B3C gives "#1A2B3C" and 0x00000ABC gives "#000ABC".
        return "#" + String.format("%06X", Integer.valueOf(color & 0xffffff));
    }

    public final void setupPreviewClick() {
        // Routes the on-screen back button through the dispatcher, so it takes the same
        // ad-then-save-and-finish path as the system back gesture.
        binding.btnBack.setOnClickListener(v -> onBackClicked(v));
    }

    /**
     * Every listener here does the same steps in order: store the progress, update the field,
     * redraw previewView, broadcast "Border" only while the window flag is set, then refresh the
     * label. onCreate attaches these after loadSettings, so the setProgress calls in
     * updateGeneralProgress do not reach them.
     */
    public final void setupGeneralSeekBars() {
        binding.sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("speed", progress, PreviewActivity.this);
                speed = progress;
                binding.previewView.setSpeed(speed);
                // The window-change broadcast is sent only while the stored KEY_WINDOW_ACTIVE flag
                // is true; otherwise only the in-activity preview changes.
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Border");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvSpeed.setText(String.valueOf(speed));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("size", progress, PreviewActivity.this);
                shapeSize = progress;
                binding.previewView.setSize(shapeSize);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Border");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvSize.setText(String.valueOf(shapeSize));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.sbCornerTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("top", progress, PreviewActivity.this);
                cornerTop = progress;
                // setCorners takes both corners, so the other value comes from the field; this
                // needs cornerBottom to have been loaded first.
                binding.previewView.setCorners(cornerTop, cornerBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Border");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvCornerTop.setText(String.valueOf(cornerTop));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbCornerBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("bottom", progress, PreviewActivity.this);
                cornerBottom = progress;
                // The same pair is sent here, with cornerTop taken from the field.
                binding.previewView.setCorners(cornerTop, cornerBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Border");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvCornerBottom.setText(String.valueOf(cornerBottom));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Wires the hole switch, the two shape radios and five sliders. Every slider calls setHole
     * with all six hole fields, so each one changes a single value and resends the rest. These
     * changes broadcast "Notch" rather than "Border".
     */
    public final void setupHoleListeners() {
        binding.swHole.setOnCheckedChangeListener((buttonView, isChecked) -> onHoleToggled(buttonView, isChecked));

        binding.rbHoleCircle.setOnClickListener(v -> onHoleCircleClicked(v));

        binding.rbHoleRound.setOnClickListener(v -> onHoleRoundClicked(v));

        binding.sbHoleX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("hole_x", progress, PreviewActivity.this);
                holeX = progress;
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                // The label shows the position as a share of the screen width. For example, holeX
                // 540 on a 1080-pixel-wide screen gives 0.5, shown as "50%".
                if (screenWidth > 0) {
                    float ratioX = (float) holeX / screenWidth;
                    binding.tvHoleX.setText(Math.round(ratioX * 100) + "%");
                } else {
                    binding.tvHoleX.setText(String.valueOf(holeX));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbHoleY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("hole_y", progress, PreviewActivity.this);
                holeY = progress;
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                // The ratio is taken against one sixth of the screen height, which matches the
                // slider max set in updateHoleUi. For example, holeY 100 on a 2400-pixel screen
                // gives 100 / 400 = 0.25, shown as "25" with no percent sign.
                if (screenHeight > 0) {
                    float ratioY = (float) (holeY) / (((float) screenHeight) / 6);
                    binding.tvHoleY.setText(String.valueOf(Math.round(ratioY * 100)));
                } else {
                    binding.tvHoleY.setText(String.valueOf(holeY));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbHoleRadiusX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("hole_radius", progress, PreviewActivity.this);
                holeRadiusX = progress;
                // Radius X and Y are separate values, each limited to 0..200 by updateHoleUi.
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvHoleRadiusX.setText(String.valueOf(holeRadiusX));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbHoleRadiusY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("hole_radius_y", progress, PreviewActivity.this);
                holeRadiusY = progress;
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvHoleRadiusY.setText(String.valueOf(holeRadiusY));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbHoleCorner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("hole_corner", progress, PreviewActivity.this);
                holeCorner = progress;
                // Corner is limited to 0..70; its slider is only visible for the round shape, but
                // the value is sent for either shape.
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvHoleCorner.setText(String.valueOf(holeCorner));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Same pattern as the hole controls, for the infinity cut-out. Every slider resends all five
     * infinity values through setInfinity and broadcasts "Notch" while the window flag is set.
     */
    public final void setupInfinityListeners() {
        binding.swInfinity.setOnCheckedChangeListener((buttonView, isChecked) -> onInfinityToggled(buttonView, isChecked));

        binding.rbInfinityU.setOnClickListener(v -> onInfinityUClicked(v));

        binding.rbInfinityV.setOnClickListener(v -> onInfinityVClicked(v));

        binding.sbInfinityWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("infinity_width", progress, PreviewActivity.this);
                infinityWidth = progress;
                // Width is limited to 0..150 and the other three values to 0..100 by
                // updateInfinityUi.
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvInfinityWidth.setText(String.valueOf(infinityWidth));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        binding.sbInfinityHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("infinity_height", progress, PreviewActivity.this);
                infinityHeight = progress;
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvInfinityHeight.setText(String.valueOf(infinityHeight));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbInfinityRadiusTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("infinity_radius", progress, PreviewActivity.this);
                infinityRadiusTop = progress;
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvInfinityRadiusTop.setText(String.valueOf(infinityRadiusTop));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        binding.sbInfinityRadiusBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setInt("infinity_radius_b", progress, PreviewActivity.this);
                infinityRadiusBottom = progress;
                // Radius bottom is stored and sent even while the U shape hides its slider.
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvInfinityRadiusBottom.setText(String.valueOf(infinityRadiusBottom));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Sliders for the notch cut-out. Every slider first stores NO_SHAPE under "hole_sharp", so
     * touching any notch control clears the stored hole shape. The top and bottom sliders also
     * move the bottom and radius-bottom values to keep them consistent.
     */
    public final void setupNotchListeners() {
        binding.swNotch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotchToggled(buttonView, isChecked));

        binding.sbNotchTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the stored key changes here; the holeShape field and the hole switch keep
                // their current state.
                PrefUtils.setString(PreviewActivity.this, "hole_sharp", HoleShape.NO_SHAPE.getValue());

                // handle notch top
                int currentTop = PrefUtils.getInt("notch_top", PreviewActivity.this);
                int newProgress = progress;
                // 55 is the lowest accepted top. A lower value falls to the else branch, which
                // snaps the slider back to 55.
                if (newProgress >= 55) {
                    PrefUtils.setInt("notch_top", progress, PreviewActivity.this);
                    notchTop = progress;

                    // When the new top is at or below the bottom, the bottom is pulled down to the
                    // same value. Calling sbNotchBottom.setProgress re-enters the bottom listener
                    // with a value equal to notchBottom, which clears notchAdjusted again.
                    if (notchTop <= notchBottom) {
                        notchAdjusted = true;
                        PrefUtils.setInt("notch_bottom", progress, PreviewActivity.this);
                        notchBottom = progress;
                        binding.sbNotchBottom.setProgress(progress);

                        binding.tvNotchBottom.setText(String.valueOf(progress));

                    } else {
                        // keep the distance between notch top and notch bottom
                        newProgress = progress - (currentTop - notchBottom);
                        // Example: old top 100 and bottom 80, so the gap is 20. Moving the top to
                        // 120 gives a bottom of 120 - 20 = 100. A negative result leaves the
                        // bottom unchanged.
                        if (newProgress >= 0) {
                            notchAdjusted = true;
                            PrefUtils.setInt("notch_bottom", newProgress, PreviewActivity.this);
                            notchBottom = newProgress;
                            binding.sbNotchBottom.setProgress(newProgress);

                            binding.tvNotchBottom.setText(String.valueOf(newProgress));
                        }
                    }


                    // handler notch radius bottom
                    if (notchTop <= notchRadiusBottom) {
                        // The radius bottom is set equal to the top. setProgress(0) on the radius
                        // slider re-enters its listener, which stores notchBottom minus 0; the
                        // next line then replaces that value with progress.
                        PrefUtils.setInt("notch_radius_bottom", progress, PreviewActivity.this);
                        binding.sbNotchRadiusBottom.setProgress(0);
                        notchRadiusBottom = progress;
                    } else {
                        // Keeps the old gap in the same way. For example, old top 100, radius 70
                        // and new top 110 give 110 - 30 = 80.
                        newProgress = progress - (currentTop - notchRadiusBottom);
                        if (newProgress >= 0) {
                            PrefUtils.setInt("notch_radius_bottom", newProgress, PreviewActivity.this);
                            notchRadiusBottom = newProgress;
                        }
                    }


                    // The preview is redrawn once, after top, bottom and radius bottom have all
                    // been settled.
                    binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
                    if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                        Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                        intent.putExtra("ControlWindow", "Notch");
                        LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                    }

                    binding.tvNotchTop.setText(String.valueOf(notchTop));

                } else {
                    // SeekBar.setProgress calls this listener again with 55 when the value
                    // changes, so the snapped value then goes through the main branch above.
                    PrefUtils.setInt("notch_top", 55, PreviewActivity.this);
                    notchTop = 55;
                    binding.sbNotchTop.setProgress(notchTop);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Keeps notchBottom at 50 or above and no higher than notchTop. It also shifts
        // notchRadiusBottom along with it. Values that are refused are reverted by moving the
        // slider back.
        binding.sbNotchBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setString(PreviewActivity.this, "hole_sharp", HoleShape.NO_SHAPE.getValue());
                // handler notch bottom
                if (progress >= notchBottom) {
                    // This clears the flag set by the notch top listener. Because that listener
                    // assigns notchBottom before calling setProgress, its own programmatic call
                    // arrives equal to notchBottom and clears the flag.
                    notchAdjusted = false;
                }

                // Example with notchTop 120: progress 130 stores and restores 120, and progress 40
                // stores 55. If the flag is set and the value is in range, notchBottom stays as it
                // was and the slider is moved back to it. That setProgress re-enters this
                // listener.
                if (notchAdjusted || progress < 50 || progress > notchTop) {
                    // out of range: store a clamped value and reset the slider
                    if (progress < 50) {
                        PrefUtils.setInt("notch_bottom", 55, PreviewActivity.this);
                        notchBottom = 55;
                    }
                    if (progress > notchTop) {
                        PrefUtils.setInt("notch_bottom", notchTop, PreviewActivity.this);
                        notchBottom = notchTop;
                    }
                    binding.sbNotchBottom.setProgress(notchBottom);
                } else {
                    // handler notch radius bottom
                    if (progress <= notchRadiusBottom) {
                        binding.sbNotchRadiusBottom.setProgress(0);
                        PrefUtils.setInt("notch_radius_bottom", progress, PreviewActivity.this);
                        notchRadiusBottom = progress;
                    } else {
                        // The gap is measured from the old notchBottom, which is why notchBottom
                        // is assigned only after this block. For example, bottom 100, radius 70
                        // and new progress 110 give 110 - 30 = 80.
                        int diff = notchBottom - notchRadiusBottom;
                        int newProgress = progress - diff;
                        if (newProgress >= 0) {
                            PrefUtils.setInt("notch_radius_bottom", newProgress, PreviewActivity.this);
                            notchRadiusBottom = newProgress;
                        }
                    }
                    PrefUtils.setInt("notch_bottom", progress, PreviewActivity.this);
                    notchBottom = progress;
                    binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
                    if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                        Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                        intent.putExtra("ControlWindow", "Notch");
                        LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                    }
                    binding.tvNotchBottom.setText(String.valueOf(notchBottom));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Height is limited to 0..150 by updateNotchUi and is stored and redrawn directly, with no
        // coupling to the other notch values.
        binding.sbNotchHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setString(PreviewActivity.this, "hole_sharp", HoleShape.NO_SHAPE.getValue());

                // handle notch height
                PrefUtils.setInt("notch_height", progress, PreviewActivity.this);
                notchHeight = progress;
                binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }

                binding.tvNotchHeight.setText(String.valueOf(notchHeight));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Radius top has no cross-checks; it is stored and redrawn as given.
        binding.sbNotchRadiusTop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setString(PreviewActivity.this, "hole_sharp", HoleShape.NO_SHAPE.getValue());

                // handle notch radius top
                PrefUtils.setInt("notch_radius_top", progress, PreviewActivity.this);
                notchRadiusTop = progress;
                binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
                if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Notch");
                    LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                }
                binding.tvNotchRadiusTop.setText(String.valueOf(notchRadiusTop));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // This slider is inverted: the stored radius is notchBottom minus the slider position,
        // matching the notchBottom - notchRadiusBottom progress set in updateNotchUi.
        binding.sbNotchRadiusBottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefUtils.setString(PreviewActivity.this, "hole_sharp", HoleShape.NO_SHAPE.getValue());

                // handle notch radius bottom
                if (progress <= notchBottom) {
                    // Example: notchBottom 90 and slider 30 store 60. A slider value above
                    // notchBottom changes nothing but the label.
                    int newProgress = notchBottom - progress;
                    if (newProgress >= 0) {
                        PrefUtils.setInt("notch_radius_bottom", newProgress, PreviewActivity.this);
                        notchRadiusBottom = newProgress;
                        binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
                        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, PreviewActivity.this)) {
                            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                            intent.putExtra("ControlWindow", "Notch");
                            LocalBroadcastManager.getInstance(PreviewActivity.this).sendBroadcast(intent);
                        }
                    }
                }
                // The label shows the raw slider position, not the stored radius, so it can differ
                // from tvNotchRadiusBottom as set by saveAndShowValues.
                binding.tvNotchRadiusBottom.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Sizes a GridView so every row fits without scrolling. It measures only the first item,
     * assumes each item has the same height, and multiplies by the number of rows. A missing
     * adapter leaves the layout untouched.
     */
    public void adjustGridHeight(GridView gridView, int columns) {
        // Get the adapter
        Adapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Calculate the total height of all items
        int totalHeight = 0;
        int itemCount = adapter.getCount();

        // Measure the height of one item
        View item = adapter.getView(0, null, gridView);
        // measure(0, 0) passes MeasureSpec UNSPECIFIED for both axes, so the item reports its
        // natural height with no parent limit.
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight();

        // Calculate the total height of the grid
        if (itemCount > columns) {
            // Rows are the item count divided by the column count, rounded up. For example,
            // 10 items in 3 columns give 4 rows and 6 items give 2. columns must be positive once
            // there are more items than columns, or the division throws.
            int rows = (itemCount + columns - 1) / columns;
            totalHeight = itemHeight * rows;
        } else {
            // With no more items than columns there is one row, so the height is a single item's
            // height.
            totalHeight = itemHeight;
        }

        // Set the new height to the GridView
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * Loads all working state, then builds the UI from it. The presence of the "color1" key
     * decides the source: stored preferences when it exists, otherwise the default theme.
     */
    public final void loadSettings() {
        if (PrefUtils.getString("color1", this) != null) {
            notchChecked = PrefUtils.getBoolean("check_notch", this);
            notchTop = PrefUtils.getIntValue("notch_top", this);
            notchBottom = PrefUtils.getIntValue("notch_bottom", this);
            notchRadiusTop = PrefUtils.getIntValue("notch_radius_top", this);
            notchRadiusBottom = PrefUtils.getIntValue("notch_radius_bottom", this);
            notchHeight = PrefUtils.getIntValue("notch_height", this);

            holeShape = PrefUtils.getStringValue("hole_sharp", this);
            holeX = PrefUtils.getIntValue("hole_x", this);
            holeY = PrefUtils.getIntValue("hole_y", this);
            holeRadiusX = PrefUtils.getIntValue("hole_radius", this);
            holeRadiusY = PrefUtils.getIntValue("hole_radius_y", this);
            holeCorner = PrefUtils.getIntValue("hole_corner", this);

            infinityShape = PrefUtils.getStringValue("infinity_sharp", this);
            infinityWidth = PrefUtils.getIntValue("infinity_width", this);
            infinityHeight = PrefUtils.getIntValue("infinity_height", this);
            infinityRadiusTop = PrefUtils.getIntValue("infinity_radius", this);
            infinityRadiusBottom = PrefUtils.getIntValue("infinity_radius_b", this);

            shapeSize = PrefUtils.getIntValue("size", this);
            speed = PrefUtils.getIntValue("speed", this);
            cornerTop = PrefUtils.getIntValue("top", this);
            cornerBottom = PrefUtils.getIntValue("bottom", this);

            String color1 = PrefUtils.getString("color1", this);
            String color2 = PrefUtils.getString("color2", this);
            String color3 = PrefUtils.getString("color3", this);
            String color4 = PrefUtils.getString("color4", this);
            String color5 = PrefUtils.getString("color5", this);
            String color6 = PrefUtils.getString("color6", this);
            if (color1 == null) {
                color1 = "#EB1111";
            }
            if (color2 == null) {
                color2 = "#1A11EB";
            }
            if (color3 == null) {
                color3 = "#EB11DA";
            }
            if (color4 == null) {
                color4 = "#11D6EB";
            }
            if (color5 == null) {
                color5 = "#EBDA11";
            }
            if (color6 == null) {
                color6 = "#11EB37";
            }
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
            // malformed stored colour stops loading here.
            this.colors = new int[]{Color.parseColor(color1), Color.parseColor(color2), Color.parseColor(color3),
                    Color.parseColor(color4), Color.parseColor(color5), Color.parseColor(color6)};

            shape = PrefUtils.getString("shape", this);
            background = PrefUtils.getIntValue("background", this);
            backgroundColor = PrefUtils.getString("background_color", this);
            linkBackground = PrefUtils.getString("background_link", this);

            // The gradient code read here drives both the preview and, through updateBorderRadios,
            // which radios start checked.
            gradient = PrefUtils.getGradient(this);

            String singleColorString = PrefUtils.getString("single_color", this);
            if (singleColorString != null) {
                this.singleColor = Color.parseColor(singleColorString);
            } else {
                this.singleColor = Color.parseColor(color1);
            }

            String customColor1 = PrefUtils.getString("custom_color_1", this);
            String customColor2 = PrefUtils.getString("custom_color_2", this);
            String customColor3 = PrefUtils.getString("custom_color_3", this);
            String customColor4 = PrefUtils.getString("custom_color_4", this);
            String customColor5 = PrefUtils.getString("custom_color_5", this);
            String customColor6 = PrefUtils.getString("custom_color_6", this);
            int[] tempColors = new int[6];
            // Each custom slot uses its own stored value when present, otherwise the corresponding
            // base colour string after the defaults above have been applied.
            tempColors[0] = Color.parseColor(customColor1 != null ? customColor1 : color1);
            tempColors[1] = Color.parseColor(customColor2 != null ? customColor2 : color2);
            tempColors[2] = Color.parseColor(customColor3 != null ? customColor3 : color3);
            tempColors[3] = Color.parseColor(customColor4 != null ? customColor4 : color4);
            tempColors[4] = Color.parseColor(customColor5 != null ? customColor5 : color5);
            tempColors[5] = Color.parseColor(customColor6 != null ? customColor6 : color6);
            this.customColors = tempColors;

        } else {

            // The theme is picked by screen width, so setupScreenMetrics must run before this;
            // with a width of 0 the lookup receives 0.
            Theme theme = FileUtils.getTheme(screenWidth);
            notchChecked = theme.isNotchCheck();
            notchTop = theme.getNotchTop();
            notchBottom = theme.getNotchBottom();
            notchRadiusTop = theme.getNotchRadiusTop();
            notchRadiusBottom = theme.getNotchRadiusBottom();
            notchHeight = theme.getNotchHeight();

            holeShape = theme.getHoleShape();
            holeX = theme.getHoleX();
            holeY = theme.getHoleY();
            holeRadiusX = theme.getHoleRadiusX();
            holeRadiusY = theme.getHoleRadiusY();
            holeCorner = theme.getHoleCorner();

            infinityShape = theme.getInfinityShape();
            infinityWidth = theme.getInfinityWidth();
            infinityHeight = theme.getInfinityHeight();
            infinityRadiusTop = theme.getInfinityRadiusTop();
            infinityRadiusBottom = theme.getInfinityRadiusBottom();

            shapeSize = theme.getSize();
            speed = theme.getSpeed();
            cornerTop = theme.getCornerTop();
            cornerBottom = theme.getCornerBottom();

            this.colors = theme.getColor();
            shape = theme.getShape();
            background = theme.getCheckBackground();
            backgroundColor = theme.getColorBg();
            linkBackground = theme.getLinkBg();

            gradient = theme.getGradient();


            // On this path singleColor is the first theme colour, and customColors is the very
            // same array as colors.
            this.singleColor = this.colors[0];
            this.customColors = this.colors;
        }
        // Rewrites older shape names to current icon names before anything is stored or shown.
        // shape must be non-null at this point.
        shape = mapShapeToDefault();

        // Order matters. Values are stored first, then the UI is built. The notch, hole, infinity
        // and general sliders get their progress before their listeners exist, so these calls
        // neither store nor broadcast. The border and mode groups, by contrast, have their
        // listeners attached before they are checked.
        saveAndShowValues();
        setupBorderListeners();
        setupModeGroup();
        updateNotchUi();
        updateHoleUi();
        updateInfinityUi();
        updateGeneralProgress();
        setupIconPickers();

        // Show an interstitial ad on back, then save and close
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // saveAndFinish is passed as the continuation, so saving and finish happen only
                // when showAd invokes it.
                InterstitialAdManager.getInstance().showAd(PreviewActivity.this, this::saveAndFinish);
            }

            public final void saveAndFinish() {
                saveFinishSettings();
                finish();
            }
        });
    }

    /**
     * Pushes the four general values into their sliders and the preview. It runs before
     * setupGeneralSeekBars attaches listeners, so no preference writes happen here.
     */
    public final void updateGeneralProgress() {
        binding.sbSize.setProgress(shapeSize);
        binding.sbSpeed.setProgress(speed);
        binding.sbCornerTop.setProgress(cornerTop);
        binding.sbCornerBottom.setProgress(cornerBottom);
        binding.previewView.setSize(shapeSize);
        binding.previewView.setSpeed(speed);
        binding.previewView.setCorners(cornerTop, cornerBottom);
    }

    /**
     * The listener is attached before the stored mode is checked, so checking a radio runs
     * onModeChanged, which stores the mode again and resends colors. A stored mode other than 0, 1
     * or 2 leaves no radio checked.
     */
    public final void setupModeGroup() {
        int mode = PrefUtils.getMode(this);
        binding.rgMode.setOnCheckedChangeListener((group, checkedId) -> onModeChanged(group, checkedId));
        switch (mode) {
            case 0:
                binding.rbMode0.setChecked(true);
                break;
            case 1:
                binding.rbMode1.setChecked(true);
                break;
            case 2:
                binding.rbMode2.setChecked(true);
                break;
        }
    }

    /**
     * Both colour groups are cleared before their listeners are attached. updateBorderRadios then
     * checks the radios matching gradient with the listeners live, so the matching listener stores
     * and broadcasts the code once during setup.
     */
    public final void setupBorderListeners() {
        binding.previewView.setGradient(gradient);
        binding.rgBorderColors1.clearCheck();
        binding.rgBorderColors2.clearCheck();
        binding.rgBorderColors1.setOnCheckedChangeListener(this.firstBorderListener);
        binding.rgBorderColors2.setOnCheckedChangeListener(this.secondBorderListener);
        binding.cbGradient.setOnCheckedChangeListener(this.notchCheckListener);
        binding.rgBorderMode.setOnCheckedChangeListener((group, checkedId) -> onBorderModeChanged(group, checkedId));
        updateBorderRadios();
    }

    public final void setupScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics in pixels; these fill the screen fields used for
        // hole slider ranges, labels and the theme lookup.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;

        int iconColor = ContextCompat.getColor(this, R.color.iconTint);
        // SRC_ATOP tints the icon's opaque pixels with the colour while keeping their alpha.
        binding.ivTitleIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        binding.ivEdgeIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        binding.ivShapeIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Shows the hole section to match holeShape, then sets the slider ranges and values and
     * redraws. A null shape is stored in the field as NO_SHAPE first, so the comparisons below
     * cannot fail on null.
     */
    public final void updateHoleUi() {
        if (this.holeShape == null) {
            this.holeShape = HoleShape.NO_SHAPE.getValue();
        }
        // Only the NO_SHAPE check lower-cases the value; the CIRCLE and ROUND checks compare
        // exactly, so any other spelling shows the section with neither branch applied.
        if (this.holeShape.toLowerCase().equals(HoleShape.NO_SHAPE.getValue())) {
            binding.swHole.setChecked(false);
            binding.layoutHole.setVisibility(View.GONE);
            if (binding.rbHoleRound.isChecked()) {
                binding.rbHoleRound.setChecked(true);
            } else {
                binding.rbHoleCircle.setChecked(true);
                binding.layoutHoleRoundOptions.setVisibility(View.GONE);
            }
        } else {
            binding.swHole.setChecked(true);
            binding.layoutHole.setVisibility(View.VISIBLE);
            if (holeShape.equals(HoleShape.CIRCLE.getValue())) {
                binding.tvHoleShape.setText(getResources().getString(R.string.hole_circle));
                binding.rbHoleCircle.setChecked(true);
                binding.rbHoleRound.setChecked(false);
                binding.layoutHoleRoundOptions.setVisibility(View.GONE);
                binding.tvHoleCornerTitle.setVisibility(View.GONE);
                binding.sbHoleCorner.setVisibility(View.GONE);
            } else if (holeShape.equals(HoleShape.ROUND.getValue())) {
                binding.tvHoleShape.setText(getResources().getString(R.string.hole_round));
                binding.layoutHoleRoundOptions.setVisibility(View.VISIBLE);
                binding.tvHoleCornerTitle.setVisibility(View.VISIBLE);
                binding.sbHoleCorner.setVisibility(View.VISIBLE);
                binding.rbHoleCircle.setChecked(false);
                binding.rbHoleRound.setChecked(true);
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Each max is set before its progress because SeekBar clamps progress to the current max.
        // For example, with screenWidth 1080, holeX can be up to 1080, and on a 2400-pixel screen
        // holeY can be up to 400.
        binding.sbHoleX.setMax(screenWidth);
        binding.sbHoleX.setProgress(holeX);
        binding.sbHoleY.setMax(screenHeight / 6);
        binding.sbHoleY.setProgress(holeY);
        binding.sbHoleRadiusX.setMax(200);
        binding.sbHoleRadiusY.setMax(200);
        binding.sbHoleRadiusY.setProgress(holeRadiusY);
        binding.sbHoleRadiusX.setProgress(holeRadiusX);
        binding.sbHoleCorner.setMax(70);
        binding.sbHoleCorner.setProgress(holeCorner);

        // The preview gets the possibly normalised shape plus all five hole numbers.
        binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
    }


    /**
     * The category adapter selects and scrolls to the current shape before it is attached to
     * rvCategories, while iconAdapter is already attached to rvIcons. Both adapters call back into
     * onIconSelected and onCategorySelected.
     */
    public final void setupIconPickers() {
        List<IconCategory> categories = IconDrawableUtils.INSTANCE.getCategories(this);
        iconAdapter = new IconAdapter(this::onIconSelected);
        binding.rvIcons.setAdapter(iconAdapter);

        categoryAdapter = new CategoryAdapter(this::onCategorySelected);
        categoryAdapter.setCategories(categories);
        scrollToSelection();
        binding.rvCategories.setAdapter(categoryAdapter);
    }

    public final void updateInfinityUi() {
        // A null shape is normalised to NO_INFINITY, so the equals calls below cannot fail on
        // null.
        if (infinityShape == null) {
            infinityShape = InfinityShape.NO_INFINITY.getValue();
        }
        if (infinityShape.equals(InfinityShape.NO_INFINITY.getValue())) {
            binding.swInfinity.setChecked(false);
            binding.layoutInfinity.setVisibility(View.GONE);
            if (binding.rbInfinityV.isChecked()) {
                binding.rbInfinityV.setChecked(false);
            }
            binding.rbInfinityU.setChecked(true);
        } else {
            binding.swInfinity.setChecked(true);
            binding.layoutInfinity.setVisibility(View.VISIBLE);
            // The U shape hides the radius bottom controls and V shows them, matching the click
            // handlers below.
            if (infinityShape.equals(InfinityShape.INFINITY_U.getValue())) {
                binding.tvInfinityRadiusBottomTitle.setVisibility(View.GONE);
                binding.sbInfinityRadiusBottom.setVisibility(View.GONE);
                binding.tvInfinityRadiusBottom.setVisibility(View.GONE);
                binding.rbInfinityU.setChecked(true);
                binding.rbInfinityV.setChecked(false);
            } else if (infinityShape.equals(InfinityShape.INFINITY_V.getValue())) {
                binding.rbInfinityU.setChecked(false);
                binding.rbInfinityV.setChecked(true);
                binding.tvInfinityRadiusBottomTitle.setVisibility(View.VISIBLE);
                binding.tvInfinityRadiusBottom.setVisibility(View.VISIBLE);
                binding.sbInfinityRadiusBottom.setVisibility(View.VISIBLE);
            }
        }
        // The maxes are set before the progress values so that stored values up to these limits
        // are not clamped by the earlier max.
        binding.sbInfinityWidth.setMax(150);
        binding.sbInfinityHeight.setMax(100);
        binding.sbInfinityRadiusTop.setMax(100);
        binding.sbInfinityRadiusBottom.setMax(100);
        binding.sbInfinityWidth.setProgress(infinityWidth);
        binding.sbInfinityHeight.setProgress(infinityHeight);
        binding.sbInfinityRadiusTop.setProgress(infinityRadiusTop);
        binding.sbInfinityRadiusBottom.setProgress(infinityRadiusBottom);
        binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
    }

    /**
     * Shows the notch switch and section, sets the slider ranges and values, and redraws. The
     * local screenWidth is half the display width and hides the field. For example, a 1080-pixel
     * display gives a top and bottom max of 540 - 200 = 340.
     */
    public final void updateNotchUi() {
        binding.swNotch.setChecked(notchChecked);
        binding.layoutNotch.setVisibility(View.VISIBLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels / 2;

        binding.sbNotchTop.setMax(screenWidth - 200);
        binding.sbNotchBottom.setMax(screenWidth - 200);
        binding.sbNotchHeight.setMax(150);
        binding.sbNotchTop.setProgress(notchTop);
        binding.sbNotchBottom.setProgress(notchBottom);
        binding.sbNotchRadiusTop.setProgress(notchRadiusTop);
        // The radius bottom slider takes the inverse form. For example, bottom 90 and radius 60
        // put the slider at 30.
        binding.sbNotchRadiusBottom.setProgress(notchBottom - notchRadiusBottom);
        binding.sbNotchHeight.setProgress(notchHeight);
        // The section is first made visible and then hidden here when the notch is off, so its
        // final visibility follows notchChecked.
        if (!notchChecked) {
            binding.layoutNotch.setVisibility(View.GONE);
        } else {
            binding.layoutNotch.setVisibility(View.VISIBLE);
        }
        binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
    }

    /**
     * The shape field must already hold the new name; selectIcon sets it before calling here. The
     * name is stored and, if the window flag is set, a "Border" update is sent.
     */
    public final void applyIcon(Icon icon) {
        binding.previewView.setIcon(this, shape, icon);
        PrefUtils.setString(this, "shape", shape);
        sendWindowUpdate();
    }

    /**
     * Like applyIcon but draws by shape name and iconIndex, and stores the name passed in rather
     * than the field.
     */
    public final void applyShapeName(String name) {
        binding.previewView.setShape(this, name, iconIndex);
        PrefUtils.setString(this, "shape", name);
        sendWindowUpdate();
    }

    public final void onBackClicked(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * Hole, notch and infinity are mutually exclusive. Turning the hole on switches the other two
     * off. Each setChecked(false) re-enters that switch's own listener, which hides its section,
     * stores the off state and may broadcast before this method continues.
     */
    public final void onHoleToggled(CompoundButton v, boolean newIsChecked) {
        if (newIsChecked) {
            if (binding.swNotch.isChecked()) {
                binding.layoutNotch.setVisibility(View.GONE);
                binding.swNotch.setChecked(false);
                PrefUtils.setBoolean("check_notch", false, this);
                notchChecked = false;
                binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
            }
            if (binding.swInfinity.isChecked()) {
                binding.swInfinity.setChecked(false);
                binding.layoutInfinity.setVisibility(View.GONE);
                PrefUtils.setString(this, "infinity_sharp", InfinityShape.NO_INFINITY.getValue());
                infinityShape = InfinityShape.NO_INFINITY.getValue();
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
            }

            binding.layoutHole.setVisibility(View.VISIBLE);
            // The hole shape keeps the radio that was last checked, ROUND if round was checked and
            // CIRCLE otherwise. That choice is stored as "hole_sharp" and in holeShape.
            if (binding.rbHoleRound.isChecked()) {
                binding.rbHoleRound.setChecked(true);
                binding.layoutHoleRoundOptions.setVisibility(View.VISIBLE);
                binding.tvHoleCornerTitle.setVisibility(View.VISIBLE);
                binding.sbHoleCorner.setVisibility(View.VISIBLE);
                binding.tvHoleShape.setText(getString(R.string.hole_round));
                PrefUtils.setString(this, "hole_sharp", HoleShape.ROUND.getValue());
                holeShape = HoleShape.ROUND.getValue();
            } else {
                binding.rbHoleCircle.setChecked(true);
                binding.layoutHoleRoundOptions.setVisibility(View.GONE);
                binding.tvHoleShape.setText(getString(R.string.hole_circle));
                PrefUtils.setString(this, "hole_sharp", HoleShape.CIRCLE.getValue());
                holeShape = HoleShape.CIRCLE.getValue();
            }
        } else {
            // Turning off stores NO_SHAPE but keeps the position and radius values, so turning the
            // hole back on restores the same geometry.
            binding.layoutHole.setVisibility(View.GONE);
            PrefUtils.setString(this, "hole_sharp", HoleShape.NO_SHAPE.getValue());
            holeShape = HoleShape.NO_SHAPE.getValue();
        }
        binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * The two hole radios are kept exclusive by hand: circle unchecks round, hides the round-only
     * options and stores CIRCLE.
     */
    public final void onHoleCircleClicked(View v) {
        if (binding.rbHoleRound.isChecked()) {
            binding.rbHoleRound.setChecked(false);
        }
        binding.layoutHoleRoundOptions.setVisibility(View.GONE);
        binding.tvHoleShape.setText(getString(R.string.hole_circle));
        PrefUtils.setString(this, "hole_sharp", HoleShape.CIRCLE.getValue());
        holeShape = HoleShape.CIRCLE.getValue();
        binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * The round shape shows the corner slider and its title in addition to the round options, then
     * stores ROUND.
     */
    public final void onHoleRoundClicked(View v) {
        if (binding.rbHoleCircle.isChecked()) {
            binding.rbHoleCircle.setChecked(false);
        }
        binding.layoutHoleRoundOptions.setVisibility(View.VISIBLE);
        binding.tvHoleCornerTitle.setVisibility(View.VISIBLE);
        binding.sbHoleCorner.setVisibility(View.VISIBLE);
        binding.tvHoleShape.setText(getString(R.string.hole_round));
        PrefUtils.setString(this, "hole_sharp", HoleShape.ROUND.getValue());
        holeShape = HoleShape.ROUND.getValue();
        binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Picks the U infinity shape, hides the radius bottom controls, stores the choice and redraws.
     */
    public final void onInfinityUClicked(View v) {
        if (binding.rbInfinityV.isChecked()) {
            binding.rbInfinityV.setChecked(false);
        }
        binding.tvInfinityRadiusBottomTitle.setVisibility(View.GONE);
        binding.tvInfinityRadiusBottom.setVisibility(View.GONE);
        binding.sbInfinityRadiusBottom.setVisibility(View.GONE);
        PrefUtils.setString(this, "infinity_sharp", InfinityShape.INFINITY_U.getValue());
        infinityShape = InfinityShape.INFINITY_U.getValue();
        binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Picks the V infinity shape and shows the radius bottom controls that only V uses.
     */
    public final void onInfinityVClicked(View v) {
        if (binding.rbInfinityU.isChecked()) {
            binding.rbInfinityU.setChecked(false);
        }
        binding.tvInfinityRadiusBottomTitle.setVisibility(View.VISIBLE);
        binding.tvInfinityRadiusBottom.setVisibility(View.VISIBLE);
        binding.sbInfinityRadiusBottom.setVisibility(View.VISIBLE);
        PrefUtils.setString(this, "infinity_sharp", InfinityShape.INFINITY_V.getValue());
        infinityShape = InfinityShape.INFINITY_V.getValue();
        binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Turning infinity on switches the notch and hole off through their switches, which re-enter
     * their listeners. It then restores the last infinity radio, V if checked and U otherwise.
     */
    public final void onInfinityToggled(CompoundButton v, boolean newIsChecked) {
        if (newIsChecked) {
            if (binding.swNotch.isChecked()) {
                binding.layoutNotch.setVisibility(View.GONE);
                binding.swNotch.setChecked(false);
                PrefUtils.setBoolean("check_notch", false, this);
                notchChecked = false;
                binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
            }
            if (binding.swHole.isChecked()) {
                binding.swHole.setChecked(false);
                binding.layoutHole.setVisibility(View.GONE);
                PrefUtils.setString(this, "hole_sharp", HoleShape.NO_SHAPE.getValue());
                binding.layoutHole.setVisibility(View.GONE);
                holeShape = HoleShape.NO_SHAPE.getValue();
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
            }

            binding.layoutInfinity.setVisibility(View.VISIBLE);
            if (binding.rbInfinityV.isChecked()) {
                binding.rbInfinityV.setChecked(true);
                infinityShape = InfinityShape.INFINITY_V.getValue();
                PrefUtils.setString(this, "infinity_sharp", InfinityShape.INFINITY_V.getValue());
            } else {
                PrefUtils.setString(this, "infinity_sharp", InfinityShape.INFINITY_U.getValue());
                binding.rbInfinityU.setChecked(true);
                infinityShape = InfinityShape.INFINITY_U.getValue();
            }
        } else {
            // Turning off stores NO_INFINITY but keeps the size values for the next time it is
            // turned on.
            binding.layoutInfinity.setVisibility(View.GONE);
            PrefUtils.setString(this, "infinity_sharp", InfinityShape.NO_INFINITY.getValue());
            infinityShape = InfinityShape.NO_INFINITY.getValue();
        }

        binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Turning the notch on switches hole and infinity off. The check_notch flag and notchChecked
     * are updated in both directions, and the preview always receives the full notch geometry.
     */
    public final void onNotchToggled(CompoundButton v, boolean newIsChecked) {
        if (newIsChecked) {
            if (binding.swHole.isChecked()) {
                binding.swHole.setChecked(false);
                binding.layoutHole.setVisibility(View.GONE);
                PrefUtils.setString(this, "hole_sharp", HoleShape.NO_SHAPE.getValue());
                holeShape = HoleShape.NO_SHAPE.getValue();
                binding.previewView.setHole(holeShape, holeX, holeY, holeRadiusX, holeRadiusY, holeCorner);
            }
            if (binding.swInfinity.isChecked()) {
                binding.layoutInfinity.setVisibility(View.GONE);
                binding.swInfinity.setChecked(false);
                PrefUtils.setString(this, "infinity_sharp", InfinityShape.NO_INFINITY.getValue());
                infinityShape = InfinityShape.NO_INFINITY.getValue();
                binding.previewView.setInfinity(infinityShape, infinityWidth, infinityHeight, infinityRadiusTop, infinityRadiusBottom);
            }
            binding.layoutNotch.setVisibility(View.VISIBLE);
        } else {
            binding.layoutNotch.setVisibility(View.GONE);
        }
        PrefUtils.setBoolean("check_notch", newIsChecked, this);
        notchChecked = newIsChecked;
        binding.previewView.setNotch(notchChecked, notchTop, notchBottom, notchHeight, notchRadiusTop, notchRadiusBottom);
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Notch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Maps the mode radio to 0, 1 or 2; any id other than the mode 1 and mode 2 radios stores 0.
     * The colours are resent so the preview can redraw in the new mode.
     */
    public final void onModeChanged(RadioGroup group, int checkedId) {
        if (checkedId != -1) {
            if (checkedId == R.id.rbMode2) {
                PrefUtils.setMode(this, 2);
            } else if (checkedId == R.id.rbMode1) {
                PrefUtils.setMode(this, 1);
            } else {
                PrefUtils.setMode(this, 0);
            }
            binding.previewView.setColors(this, colors);
        }
    }

    /**
     * Switches between the gradient options and the solid colour rows. It only rewrites gradient
     * when the mode and the current code disagree.
     */
    public final void onBorderModeChanged(RadioGroup group, int checkedId) {
        if (checkedId != -1) {
            if (checkedId == R.id.rbGradientMode) {
                binding.layoutSolidColors.setVisibility(View.GONE);
                binding.layoutGradientOptions.setVisibility(View.VISIBLE);
                // switching from a solid color back to the gradient mode
                if (gradient != 0 && gradient != 1) {
                    // The stored enabled flag decides between code 1 and code 0.
                    boolean enabled = PrefUtils.isGradientEnabled(this);
                    if (enabled) {
                        gradient = 1;
                    } else {
                        gradient = 0;
                    }
                    PrefUtils.setBorderEnabled(this, enabled);
                    PrefUtils.setGradient(this, gradient);
                    binding.previewView.setGradient(gradient);
                    Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
                    intent.putExtra("ControlWindow", "Border");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    // The checkbox and both colour groups are updated with their listeners
                    // detached, so syncing them does not store a solid code again.
                    binding.cbGradient.setOnCheckedChangeListener(null);
                    binding.cbGradient.setChecked(enabled);
                    binding.cbGradient.setOnCheckedChangeListener(notchCheckListener);
                    binding.rgBorderColors1.setOnCheckedChangeListener(null);
                    binding.rgBorderColors1.clearCheck();
                    binding.rgBorderColors1.setOnCheckedChangeListener(firstBorderListener);
                    binding.rgBorderColors2.setOnCheckedChangeListener(null);
                    binding.rgBorderColors2.clearCheck();
                    binding.rgBorderColors2.setOnCheckedChangeListener(secondBorderListener);
                }
            } else {
                binding.layoutSolidColors.setVisibility(View.VISIBLE);
                binding.layoutGradientOptions.setVisibility(View.GONE);
                // Entering solid mode from code 0 or 1 brings back the last stored solid code.
                // updateBorderRadios then checks the matching radio, whose listener stores and
                // broadcasts it. If the last code is itself 0 or 1, the gradient mode radio is
                // checked again instead.
                if (gradient == 0 || gradient == 1) {
                    gradient = PrefUtils.getLastGradient(this);
                    updateBorderRadios();
                }
            }
        }
    }

    /**
     * Returns Unit because the adapter takes a Kotlin function; only the icon is used.
     */
    public final Unit onIconSelected(Icon icon, Integer position) {
        selectIcon(icon);
        return Unit.INSTANCE;
    }

    /**
     * Loads the category's icons into iconAdapter. For the text category the icon list is swapped
     * for the text layout. Otherwise the icon highlight is synced to the current shape.
     */
    public final Unit onCategorySelected(IconCategory category, Integer position) {
        iconAdapter.setIcons(category.getIcons());
        if (category.getName() != null && category.getName().equals(getString(R.string.category_text))) {
            binding.rvIcons.setVisibility(View.GONE);
            binding.layoutText.setVisibility(View.VISIBLE);
        } else {
            binding.rvIcons.setVisibility(View.VISIBLE);
            binding.layoutText.setVisibility(View.GONE);
            syncCategoryFromShape();
        }

        return Unit.INSTANCE;
    }

    // Maps legacy shape names to the icons of the default category
    public final String mapShapeToDefault() {
        // Any name starting with "emoji" becomes "line". Five fixed names map to icons of the
        // Default category, for example "dot" becomes "Default-05". Any other name is returned
        // unchanged.
        if (shape.startsWith("emoji")) {
            return "line";
        }
        String shapeResult;
        switch (shape) {
            case "dot": {
                shapeResult = "Default-05";
                break;
            }
            case "heart": {
                shapeResult = "Default-01";
                break;
            }
            case "moon": {
                shapeResult = "Default-07";
                break;
            }
            case "snow": {
                shapeResult = "Default-13";
                break;
            }
            case "sun": {
                shapeResult = "Default-15";
                break;
            }
            default: {
                shapeResult = shape;
                break;
            }
        }
        return shapeResult;
    }

    public final void setupNone() {

    }

    public final void setupEmpty() {
    }

    /**
     * Applies per-device geometry only when the model in logInfo equals Build.MODEL. It sets
     * fields only; preferences, sliders and the preview are not touched here. Any exception,
     * including a null model or theme, is printed and ignored.
     */
    public final void applyLogTheme(LogInfo logInfo) {
        try {
            if (logInfo.getModel().equals(Build.MODEL)) {
                LogTheme logTheme = logInfo.getLogTheme();
                cornerTop = logTheme.getCornerTop();
                cornerBottom = logTheme.getCornerBottom();
                holeCorner = logTheme.getHoleCorner();
                holeRadiusX = logTheme.getHoleRadiusX();
                holeRadiusY = logTheme.getHoleRadiusY();
                holeShape = logTheme.getHoleShape();
                holeX = logTheme.getHoleX();
                holeY = logTheme.getHoleY();
                infinityHeight = logTheme.getInfinityHeight();
                infinityRadiusBottom = logTheme.getInfinityRadiusBottom();
                infinityRadiusTop = logTheme.getInfinityRadiusTop();
                infinityShape = logTheme.getInfinityShape();
                infinityWidth = logTheme.getInfinityWidth();
                notchBottom = logTheme.getNotchBottom();
                notchChecked = logTheme.isNotchCheck();
                notchHeight = logTheme.getNotchHeight();
                notchRadiusBottom = logTheme.getNotchRadiusBottom();
                notchRadiusTop = logTheme.getNotchRadiusTop();
                notchTop = logTheme.getNotchTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the six colour strings and the set name under the keys that loadSettings reads, so
     * the new colours take effect the next time loadSettings runs.
     */
    public final void saveColorSet(ColorSet colorSet) {
        PrefUtils.setString(this, "color1", colorSet.getColor1());
        PrefUtils.setString(this, "color2", colorSet.getColor2());
        PrefUtils.setString(this, "color3", colorSet.getColor3());
        PrefUtils.setString(this, "color4", colorSet.getColor4());
        PrefUtils.setString(this, "color5", colorSet.getColor5());
        PrefUtils.setString(this, "color6", colorSet.getColor6());
        PrefUtils.setString(this, "color6", colorSet.getColor6());
        PrefUtils.setString(this, "color_set_name", colorSet.getName());
    }

    /**
     * Highlights and scrolls to the current selection. Shapes starting with "text" select the text
     * category. Other shapes are split into a category name and an icon name; with fewer than two
     * parts nothing is selected. A selected index of -1 means no match and skips scrolling.
     */
    public final void scrollToSelection() {
        if (this.shape.startsWith("text")) {
            categoryAdapter.selectByName(getString(R.string.category_text));

            int selectedCategory = categoryAdapter.getSelectedIndex();
            if (selectedCategory != -1) {
                binding.rvCategories.smoothScrollToPosition(selectedCategory);
            }
        } else {
            String[] categoryAndIcon = IconDrawableUtils.INSTANCE.splitName(shape);
            if (categoryAndIcon.length >= 2) {
                String categoryName = categoryAndIcon[0];
                String iconName = categoryAndIcon[1];
                categoryAdapter.selectByName(categoryName);
                iconAdapter.selectByName(iconName);

                int selectedIcon = iconAdapter.getSelectedIndex();
                int selectedCategory = categoryAdapter.getSelectedIndex();
                if (selectedCategory != -1) {
                    binding.rvCategories.smoothScrollToPosition(selectedCategory);
                }
                if (selectedIcon != -1) {
                    binding.rvIcons.smoothScrollToPosition(selectedIcon);
                }
            }
        }
    }

    /**
     * A null icon name is ignored. The name "line" is used as the shape directly; any other name
     * is prefixed with the selected category and a dash. For example, category "Default" and icon
     * "05" give "Default-05", the same form mapShapeToDefault produces. Without a selected
     * category nothing changes.
     */
    public final void selectIcon(Icon icon) {
        String iconName = icon.getName();
        if (iconName != null) {
            if (iconName.equals("line")) {
                shape = iconName;
                applyIcon(icon);
            } else {
                IconCategory currentCategory = categoryAdapter.getSelectedCategory();
                if (currentCategory != null && currentCategory.getName() != null) {
                    shape = currentCategory.getName() + "-" + iconName;
                    applyIcon(icon);
                }
            }
        }
    }

    /**
     * After the icon list is swapped, the icon is highlighted only when the shape's category part
     * equals the selected category; otherwise any highlight is cleared.
     */
    public final void syncCategoryFromShape() {
        String[] categoryAndIcon = IconDrawableUtils.INSTANCE.splitName(shape);
        if (categoryAndIcon.length >= 2 && categoryAdapter.getSelectedCategory() != null) {
            String selectedCategory = categoryAdapter.getSelectedCategory().getName();
            String categoryName = categoryAndIcon[0];
            String iconName = categoryAndIcon[1];
            if (categoryName.equals(selectedCategory)) {
                iconAdapter.selectByName(iconName);
            } else {
                iconAdapter.clearSelection();
            }
        }
    }

    /**
     * Sends the "Border" window update only while the window flag is set; the icon and shape paths
     * use this.
     */
    public final void sendWindowUpdate() {
        if (PrefUtils.getBoolean(PrefUtils.KEY_WINDOW_ACTIVE, this)) {
            Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionChangeWindowManager");
            intent.putExtra("ControlWindow", "Border");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * The order is required. The binding must exist before any setup. Screen metrics must exist
     * before loadSettings for the theme lookup and the hole ranges. The notch, hole, infinity and
     * general listeners are attached only after loadSettings has pushed the initial slider values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActivityUtilsKt.enterFullScreen(this);

        ViewExtensionsKt.applyInsetsPadding(binding.contentLayout, false, true, true, true, false, false);

        // Setup screen metrics before loading settings (to compute % correctly)
        setupScreenMetrics();
        loadSettings();
        setupPreviewClick();
        setupNotchListeners();
        setupHoleListeners();
        setupInfinityListeners();
        setupGeneralSeekBars();
        setupNone();
    }


    @Override
    public void onResume() {
        super.onResume();
        isActivityResumed = true;
        // Full screen is applied again on every resume, not only in onCreate.
        ActivityUtilsKt.enterFullScreen(this);
    }

    /**
     * Every stop, not only back, saves the finish_ snapshot and then broadcasts the live wallpaper
     * action with the stop extra set to "run".
     */
    @Override
    public void onStop() {
        super.onStop();
        saveFinishSettings();

        Intent intent = new Intent("com.cutestudio.edge.lighting.colors.actionSetLiveWallpaper");
        intent.putExtra("com.cutestudio.edge.lighting.colors.actionStopLiveWallpaper", "run");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Writes every loaded field back to its working key, so the stored values match the UI even on
     * the theme path. It then refreshes all value labels. It writes preferences and labels but not
     * slider positions.
     */
    public final void saveAndShowValues() {
        PrefUtils.setInt("size", shapeSize, this);
        PrefUtils.setInt("top", cornerTop, this);
        PrefUtils.setInt("bottom", cornerBottom, this);
        PrefUtils.setInt("notch_top", notchTop, this);
        PrefUtils.setInt("notch_radius_top", notchRadiusTop, this);
        PrefUtils.setInt("notch_radius_bottom", notchRadiusBottom, this);
        PrefUtils.setInt("notch_bottom", notchBottom, this);
        PrefUtils.setInt("notch_height", notchHeight, this);

        PrefUtils.setInt("hole_x", holeX, this);
        PrefUtils.setInt("hole_y", holeY, this);
        PrefUtils.setInt("hole_radius", holeRadiusX, this);
        PrefUtils.setInt("hole_radius_y", holeRadiusY, this);
        PrefUtils.setInt("hole_corner", holeCorner, this);

        PrefUtils.setInt("infinity_width", infinityWidth, this);
        PrefUtils.setInt("infinity_height", infinityHeight, this);
        PrefUtils.setInt("infinity_radius", infinityRadiusTop, this);
        PrefUtils.setInt("infinity_radius_b", infinityRadiusBottom, this);

        PrefUtils.setString(this, "hole_sharp", holeShape);
        PrefUtils.setString(this, "infinity_sharp", infinityShape);

        PrefUtils.setInt("speed", speed, this);
        PrefUtils.setBoolean("check_notch", notchChecked, this);
        PrefUtils.setString(this, "shape", shape);
        PrefUtils.setInt("background", background, this);
        PrefUtils.setString(this, "background_color", backgroundColor);
        PrefUtils.setString(this, "background_link", linkBackground);

        binding.tvSpeed.setText(String.valueOf(speed));
        binding.tvSize.setText(String.valueOf(shapeSize));

        binding.tvCornerTop.setText(String.valueOf(cornerTop));
        binding.tvCornerBottom.setText(String.valueOf(cornerBottom));

        binding.tvNotchTop.setText(String.valueOf(notchTop));
        binding.tvNotchBottom.setText(String.valueOf(notchBottom));
        binding.tvNotchHeight.setText(String.valueOf(notchHeight));

        binding.tvNotchRadiusTop.setText(String.valueOf(notchRadiusTop));
        binding.tvNotchRadiusBottom.setText(String.valueOf(notchRadiusBottom));

        // Uses the same ratios as the hole slider listeners: a percentage of the screen width for
        // X, and a share of one sixth of the screen height with no percent sign for Y. A zero
        // dimension falls back to the raw value.
        if (screenWidth > 0) {
            float ratioX = (float) holeX / screenWidth;
            binding.tvHoleX.setText(Math.round(ratioX * 100) + "%");
        } else {
            binding.tvHoleX.setText(String.valueOf(holeX));
        }
        if (screenHeight > 0) {
            float ratioY = (float) (holeY) / (((float) screenHeight) / 6);
            binding.tvHoleY.setText(String.valueOf(Math.round(ratioY * 100)));
        } else {
            binding.tvHoleY.setText(String.valueOf(holeY));
        }
        binding.tvHoleRadiusX.setText(String.valueOf(holeRadiusX));
        binding.tvHoleRadiusY.setText(String.valueOf(holeRadiusY));
        binding.tvHoleCorner.setText(String.valueOf(holeCorner));

        binding.tvInfinityWidth.setText(String.valueOf(infinityWidth));
        binding.tvInfinityHeight.setText(String.valueOf(infinityHeight));
        binding.tvInfinityRadiusTop.setText(String.valueOf(infinityRadiusTop));
        binding.tvInfinityRadiusBottom.setText(String.valueOf(infinityRadiusBottom));

    }

    /**
     * Checks the mode radio and colour radio matching gradient. With listeners attached, these
     * checks run onBorderModeChanged, the colour group listener or notchCheckListener. Code 0
     * leaves cbGradient as it is, and a code outside 0 to 9 changes nothing.
     */
    public final void updateBorderRadios() {
        switch (gradient) {
            case 0:
                binding.rbGradientMode.setChecked(true);
                break;
            case 1:
                binding.rbGradientMode.setChecked(true);
                binding.cbGradient.setChecked(true);
                break;
            case 2:
                binding.rbSolidMode.setChecked(true);
                binding.rbRed.setChecked(true);
                break;
            case 3:
                binding.rbSolidMode.setChecked(true);
                binding.rbOrange.setChecked(true);
                break;
            case 4:
                binding.rbSolidMode.setChecked(true);
                binding.rbYellow.setChecked(true);
                break;
            case 5:
                binding.rbSolidMode.setChecked(true);
                binding.rbGreen.setChecked(true);
                break;
            case 6:
                binding.rbSolidMode.setChecked(true);
                binding.rbPurple.setChecked(true);
                break;
            case 7:
                binding.rbSolidMode.setChecked(true);
                binding.rbCyan.setChecked(true);
                break;
            case 8:
                binding.rbSolidMode.setChecked(true);
                binding.rbBlue.setChecked(true);
                break;
            case 9:
                binding.rbSolidMode.setChecked(true);
                binding.rbPink.setChecked(true);
                break;
        }
    }
}
