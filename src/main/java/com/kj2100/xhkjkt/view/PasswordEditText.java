/*
 * An edit text that shows an eye icon at the end side and switches between masked and plain text
 * when that icon is tapped. XML attributes choose the two icons, whether toggling happens on press
 * rather than on release, whether the typeface is reset, and whether the icons stay fully opaque;
 * initialization loads and adjusts the icons before a text watcher is attached. A toggle flips
 * passwordVisible, reapplies the transformation while keeping the selection, and redraws the icon.
 * drawableShown and passwordVisible are written to and restored from the saved instance state.
 */
package com.kj2100.xhkjkt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.kj2100.xhkjkt.R;

/**
 * InputType为PasswordInputType,显示密码开关
 */
public class PasswordEditText extends AppCompatEditText {

    /**
     * drawableShown decides whether touches are tested against the icon; passwordVisible picks
     * both the transformation and which icon is drawn.
     */
    boolean drawableShown, errorShown, passwordVisible;
    /**
     * The left compound drawable present at initialization, put back beside the eye icon each time
     * the drawables are redrawn.
     */
    Drawable originalDrawable;

    /**
     * Default icons, replaced by the pe_drawable_hidden and pe_drawable_visible attributes when
     * given.
     */
    @DrawableRes
    private int hiddenIconResId = R.drawable.ic_pass_hidden;

    @DrawableRes
    private int visibleIconResId = R.drawable.ic_pass_visible;

    private Drawable visibleIcon;
    private Drawable hiddenIcon;
    private boolean alphaDisabled;
    private boolean toggleOnTouch;
    private boolean touchPressed;
    private boolean isRtl;
    private boolean defaultTypeface;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    /**
     * Calls super directly instead of chaining, so the parent's default style applies and
     * initAttributes receives a defStyle of 0.
     */
    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * The selection is captured before the transformation changes and reapplied after it, so the
     * cursor stays put; a null method shows the plain text.
     */
    final void refreshTransformation() {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        setTransformationMethod(passwordVisible ? null : PasswordTransformationMethod.getInstance());
        setSelection(selStart, selEnd);
    }

    final void updateDrawables(boolean show) {
        if (show) {
            Drawable currentDrawable = passwordVisible ? visibleIcon : hiddenIcon;
            drawableShown = true;
            // Intrinsic bounds give each icon its own size, and onTouchEvent later reads that
            // width from hiddenIcon; in RTL the eye is placed on the left and the original
            // drawable on the right.
            setCompoundDrawablesWithIntrinsicBounds(
                    isRtl ? currentDrawable : originalDrawable,
                    null,
                    isRtl ? originalDrawable : currentDrawable,
                    null
            );
        } else {
            // Unlike the branch above, this keeps whatever bounds originalDrawable already has.
            setCompoundDrawables(originalDrawable, null, null, null);
            drawableShown = false;
        }
    }

    private boolean isRtlLayout() {
        // Layout direction exists only from API 17, so older versions are treated as
        // left-to-right.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void toggleVisibility() {
        passwordVisible = !passwordVisible;
        refreshTransformation();
        updateDrawables(true);
    }

    public void initAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Reading through the theme lets defStyle values apply; the finally block recycles the
            // array even if a read throws.
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordEditText, defStyle, 0);
            try {
                hiddenIconResId = ta.getResourceId(R.styleable.PasswordEditText_pe_drawable_hidden, hiddenIconResId);
                visibleIconResId = ta.getResourceId(R.styleable.PasswordEditText_pe_drawable_visible, visibleIconResId);
                toggleOnTouch = ta.getBoolean(R.styleable.PasswordEditText_pe_toggle_on_touch, false);
                defaultTypeface = ta.getBoolean(R.styleable.PasswordEditText_pe_default_typeface, false);
                alphaDisabled = ta.getBoolean(R.styleable.PasswordEditText_pe_alpha_disabled, false);
            } finally {
                ta.recycle();
            }
        }

        // mutate gives these drawables their own state, so the alpha set below does not affect
        // other users of the same resources.
        visibleIcon = ContextCompat.getDrawable(getContext(), visibleIconResId).mutate();
        hiddenIcon = ContextCompat.getDrawable(getContext(), hiddenIconResId).mutate();

        // Read after the super constructor has applied the XML drawables, so an
        // android:drawableLeft is kept.
        originalDrawable = getCompoundDrawables()[0];
        if (!alphaDisabled) {
            // 图标半透明显示
            visibleIcon.setAlpha(137);
            hiddenIcon.setAlpha(96);
        }

        if (defaultTypeface) {
            setTypeface(Typeface.DEFAULT);
        }

        // Computed once here; updateDrawables and onTouchEvent both rely on this cached value.
        isRtl = isRtlLayout();

        addTextChangedListener(new PasswordTextWatcher(this));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to come from onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        drawableShown = savedState.isDrawableShown();
        passwordVisible = savedState.isPasswordVisible();
        // The transformation is applied before the drawables, so the text and the icon both follow
        // the restored flag.
        refreshTransformation();
        updateDrawables(drawableShown);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        return new SavedState(superState, drawableShown, passwordVisible);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawableShown) {
            return super.onTouchEvent(event);
        }

        // The hit zone is the icon width plus 50 px. Example: view 400 px wide, icon 48 px, LTR
        // gives a threshold of 400 - 48 - 50 = 302, so x ≥ 302 hits; in RTL the zone is x ≤ 98.
        Rect bounds = hiddenIcon.getBounds();
        int distance = 50;

        int x = (int) event.getX();
        int rightThreshold = isRtl ? bounds.width() + distance : this.getWidth() - bounds.width() - distance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // With toggleOnTouch the press has already toggled and set touchPressed, so the
                // release toggles back wherever the finger is, showing the text only while held;
                // without it, a release inside the zone toggles once.
                if (touchPressed || (isRtl ? x <= rightThreshold : x >= rightThreshold)) {
                    toggleVisibility();
                    // Turning the event into CANCEL before super sees it keeps the tap from also
                    // acting as a cursor placement or click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    touchPressed = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (toggleOnTouch && (isRtl ? x <= rightThreshold : x >= rightThreshold)) {
                    toggleVisibility();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    touchPressed = true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setError(final CharSequence error) {
        super.setError(error);
        errorShown = true;
        // Focus is requested because a TextView shows its error popup only while focused.
        requestFocus();
    }

    @Override
    public void setError(final CharSequence error, final Drawable icon) {
        super.setError(error, icon);
        errorShown = true;
        requestFocus();
    }

    /**
     * The two flags are written as one byte each after the parent state; the Parcel constructor
     * must read them back in the same order.
     */
    protected static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        private final boolean drawableShown;
        private final boolean passwordVisible;

        SavedState(Parcel source) {
            super(source);
            this.drawableShown = source.readByte() != 0;
            this.passwordVisible = source.readByte() != 0;
        }

        private SavedState(Parcelable superState, boolean drawableShown, boolean passwordVisible) {
            super(superState);
            this.drawableShown = drawableShown;
            this.passwordVisible = passwordVisible;
        }

        public boolean isPasswordVisible() {
            return passwordVisible;
        }

        public boolean isDrawableShown() {
            return drawableShown;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeByte(drawableShown ? (byte) 1 : (byte) 0);
            dest.writeByte(passwordVisible ? (byte) 1 : (byte) 0);
        }
    }
}
