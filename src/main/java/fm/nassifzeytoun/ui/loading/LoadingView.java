/*
 * Builds a full-size view that shows either a loading row (progress bar plus text) or an idle
 * column (icon, text, button), switched by setLoading. Construction reads styled attributes into a
 * LoadingViewSettings instance, builds the child views in code, then applySettings pushes every
 * setting through the public setters, so the initial state and later calls go through the same
 * path. The setters update both settings and the matching child view, and setMessage reads
 * settings.loadingVisible to pick its target. In overlay mode the background is faded by
 * overlayAlpha and the back key is intercepted, so a listener can veto or observe dismissal.
 * Static helpers locate the activity's content view and insert a view above it.
 */
package fm.nassifzeytoun.ui.loading;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StyleAttributes;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * There three ways to use this LoadingView,<br>
 * 1. Preload in the layout file, when the view is to be shown or hidden, use setVisibility().<br>
 * i.e. change <LoadingView /> visibility<br>
 * 2. Insert into view tree dynamically - Use the following function LoadingView.attachLoadingView(activity, fromDecorView); <br>
 * 3. Use LoadingOverlay.attachOverlayWithListener or LoadingOverlay.attachOverlay to cover a the whole view.<br>
 *
 * To use this view, <br>
 *
 * 1. change the state of view on certain events <br>
 * loadingView.setLoading(boolean) <br>
 *
 * 2. listen to the idle button <br>
 * loadingView.setIdleStateListener() <br>
  * 3. change text and button on idle state
 * setIdleText(String);
 * setIdleButtonText(String)
 * <p>
 */
public class LoadingView extends LinearLayout {
    /**
     * Shared by all instances and threads; nextViewId hands out its values so that child views
     * receive ids that RelativeLayout rules can reference.
     */
    private static final AtomicInteger nextIdCounter = new AtomicInteger(1);
    /**
     * LoadingView Settings, changes to this settings instance should not affect the view
     */
    private LoadingViewSettings settings = new LoadingViewSettings();
    /**
     * Notified by show, dismiss and the back-key handling; when null, back always dismisses in
     * overlay mode.
     */
    private LoadingViewListener viewListener;
    /**
     * Array resource id read from the attributes; 0 means no style list was given.
     */
    private int styleResId;
    /**
     * Loading state: the progress bar with the loading text anchored to its right.
     */
    private RelativeLayout loadingContainer;
    /**
     * Idle state: icon, idle text and idle button stacked vertically in that order.
     */
    private LinearLayout idleContainer;

    private TextView loadingText;
    private TextView idleText;

    private ProgressBar progressBar;
    private ImageView idleIcon;
    private Button idleButton;
    /**
     * Built only when a style-list array is given. Element 0 is this view's live settings object
     * itself, followed by one settings instance for each positive resource id in the array;
     * otherwise the list stays null.
     */
    private ArrayList<LoadingViewSettings> styleList;

    /**
     * Passes no attributes, so only the theme's loadingViewStyle and the defaults apply.
     */
    public LoadingView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: the attributes fill settings first, initViews then creates the children the
     * setters write to, and applySettings runs last because every setter dereferences those
     * children.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs, R.attr.loadingViewStyle);
        initViews();
        //apply the values read from the attributes
        applySettings();
    }

    /**
     * Uses the same target search and the same three placement cases as
     * LoadingOverlay.attachOverlay. In the wrapping case the RelativeLayout is added with
     * addView(view, params), so it lands after the parent's remaining children, not in the
     * content's former slot.
     */
    public static LoadingView attachLoadingView(Activity activity, boolean fromDecorView) {
        View contentView;
        if (fromDecorView){
            contentView = activity.getWindow().getDecorView();
            if (contentView instanceof  ViewGroup) {
                contentView = findContentChild((ViewGroup) contentView);
            }
            if (contentView == null){
                contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }
        else {
            contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            //content may hold a linear layout with the action bar containers around the actual content
            if (contentView instanceof ViewGroup){
                contentView = findActionBarContent((ViewGroup) contentView);
            }

            if (contentView == null){
                contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }

        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            Context context = contentView.getContext();
            ViewGroup contentParent = (ViewGroup) contentView.getParent();

            LoadingView view = new LoadingView(context);
            boolean isRelative = contentView instanceof RelativeLayout;
            if (isRelative || (contentView instanceof FrameLayout)){
                ViewGroup.MarginLayoutParams viewParams;
                if (isRelative){
                    viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                            .LayoutParams.MATCH_PARENT);
                }else {
                    viewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                            .LayoutParams.MATCH_PARENT);
                }
                ((ViewGroup) contentView).addView(view, viewParams);
            }else if (contentParent instanceof RelativeLayout || contentParent instanceof FrameLayout){
                //add to contentParent directly
                contentParent.addView(view, new LinearLayout.LayoutParams(params));
            }else{
                //wrap with a new Relative Layout

                //1. remove from parent
                contentParent.removeView(contentView);

                //2. create a wrapper
                RelativeLayout relativeLayout = new RelativeLayout(context);
                //3. add current to this wrapper
                relativeLayout.addView(contentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                //4. add a loadingview to relative container

                relativeLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                        .FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                //5. add the wrapper to parent
                contentParent.addView(relativeLayout, params);

            }
            return view;
        } else {
            throw new NullPointerException("Null Content found");
        }
    }

    /**
     * Generate a value suitable for use in {@link #setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int nextViewId() {
        // Compare-and-set loop: if another thread moved the counter between get and compareAndSet,
        // the attempt fails and retries with the fresh value. Values run from 1 to 0x00FFFFFF;
        // when the counter holds 0x00FFFFFF, that value is returned and the counter resets to 1.
        for (; ; ) {
            final int result = nextIdCounter.get();
            // Roll over to 1, not 0.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (nextIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Matches the support action-bar layout. The first child must be a LinearLayout with exactly
     * three children: the first and third of exactly the ActionBarContainer class (getClass
     * equality, so subclasses fail), and a middle FrameLayout, which is returned. Any other shape
     * returns null, and so does a missing class after its stack trace is printed.
     */
    protected static View findActionBarContent(ViewGroup viewGroup){
        View child = viewGroup.getChildAt(0);
        if (child != null && child instanceof LinearLayout){
            int count = ((LinearLayout) child).getChildCount();
            if (count == 3){
                //action bar container, content frame and a second action bar container
                try {
                    // Loaded by name so there is no compile-time dependency on that library; if
                    // the class is absent, the catch below handles it.
                    Class<?> actionbar = Class.forName("android.support.v7.internal.widget.ActionBarContainer");
                    LinearLayout l = (LinearLayout) child;
                    if (l.getChildAt(0).getClass() == actionbar && l.getChildAt(1) instanceof FrameLayout
                            && l.getChildAt(2).getClass()==actionbar) {
                       return ((LinearLayout) child).getChildAt(1);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Returns the first child only when it exists and is a ViewGroup. A leaf view or an empty
     * group yields null, which the attach methods treat as a reason to fall back to
     * android.R.id.content.
     */
    protected static View findContentChild(ViewGroup viewGroup){
        View child = viewGroup.getChildAt(0);
        if (child == null || !(child instanceof ViewGroup)) {
            child = null;
        }
        return child;
    }

    /**
     * mutate gives this view its own drawable state, so the alpha change does not reach other
     * users of the same resource. Example: overlayAlpha 0.8 gives (int)(255 * 0.8) = 204, while
     * outside overlay mode the background is reset to fully opaque 255. Without a background
     * nothing happens, which is why each background setter calls this again.
     */
    private void applyOverlayAlpha(){
        Drawable background = getBackground();
        if (background != null) {
            background = background.mutate();
            if (settings.overlayMode) {
                int alpha = (int) (255.0f * settings.overlayAlpha);
                background.setAlpha(alpha);
            } else {
                background.setAlpha(255);
            }
        }
    }

    /**
     * Only the two internal containers are accepted through this overload; any other child raises
     * IllegalArgumentException.
     */
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child != loadingContainer && child != idleContainer) {
            throw new IllegalArgumentException();
        }
        super.addView(child, params);
    }

    /**
     * GONE frees the view's layout space; the listener is told only after the view is already
     * hidden.
     */
    public void dismiss() {
        setVisibility(View.GONE);

        if (viewListener != null) {
            viewListener.onDismissed(this);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Clickable, so touches on the view are consumed rather than reaching the content below.
     * Focusable in touch mode and focused, so onKeyPreIme receives the back key.
     */
    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        loadingContainer = new RelativeLayout(getContext());
        loadingContainer.setGravity(Gravity
                .CENTER);
        idleContainer = new LinearLayout(getContext());
        idleContainer.setGravity(Gravity
                .CENTER);
        idleContainer.setOrientation(LinearLayout
                .VERTICAL);

        // The loading container comes first, so in the vertical layout it sits above the idle
        // container; setLoading keeps only one of them visible.
        addView(loadingContainer);
        addView(idleContainer);

        loadingText = new TextView(getContext());
        // Padding is in raw pixels, not dp.
        loadingText.setPadding(12, 12, 12, 12);
        loadingText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

        progressBar = new ProgressBar(getContext());
        // The id is required because loadingText is positioned with RIGHT_OF this id; a
        // RelativeLayout rule can only anchor to a view that has an id.
        progressBar.setId(LoadingView.nextViewId());
        loadingContainer.addView(progressBar);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, progressBar.getId());
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingContainer.addView(loadingText, lp);

        idleText = new TextView(getContext());
        idleText.setPadding(12, 12, 12, 12);
        idleText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        idleText.setId(nextViewId());
        idleText.setGravity(Gravity.CENTER);

        idleIcon = new ImageView(getContext());
        idleIcon.setAdjustViewBounds(true);
        idleIcon.setId(nextViewId());

        idleButton = new Button(getContext());
        idleButton.setId(nextViewId());

        // Each idle child gets LinearLayout.LayoutParams here; setIdleIconVisible and
        // setIdleIconMarginBottom cast idleIcon's params to that type and depend on this.
        idleContainer.addView(idleIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT));
        idleContainer.addView(idleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT));
        idleContainer.addView(idleButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT));
    }

    public boolean isOverlayMode() {
        return settings.overlayMode;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Deprecated
    public Button getIdleButton() {
        return idleButton;
    }

    public String getIdleButtonText(){ return settings.idleButtonTextValue; }

    public String getIdleText(){
        return settings.idleTextValue;
    }

    public String getLoadingText(){ return settings.loadingTextValue; }

    /**
     * Indices are positions in StyleAttributes.LoadingView, resolved from the view's attributes
     * and then the defStyleAttr theme style. Missing strings become "Loading...", "No Connection"
     * and "Retry", missing sizes -1, and the loading and idle texts stay hidden unless enabled. An
     * exception is printed and leaves later fields at the LoadingViewSettings defaults; the array
     * is recycled in finally either way.
     */
    protected void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttributes.LoadingView, defStyleAttr, 0);
        try {
            //parse background
            settings.backgroundResId = a.getResourceId(11, -1);

            if (settings.idleButtonStyleResId <= 0){
                //only get the background color when idle button style not set
                try{
                    // The same slot is also read as a colour; getColor throws for values that are
                    // not colours, such as a drawable reference, and the catch keeps the earlier
                    // backgroundColor.
                    settings.backgroundColor = a.getColor(11, -1);
                }catch (Exception e){
                    //ignored
                }

            }
            settings.loadingVisible = a.getBoolean(12, true);
            settings.overlayMode = a.getBoolean(17, false);
            settings.loadingTextVisibleFlag = a.getBoolean(21, false);
            settings.idleTextVisibleFlag = a.getBoolean(20, false);
            settings.idleIconVisibleFlag = a.getBoolean(19, true);
            settings.idleButtonVisibleFlag = a.getBoolean(18, true);

            settings.loadingTextValue = a.getString(13) == null ? "Loading..." :
                    a.getString(13);
            settings.idleTextValue = a.getString(6) == null ? "No Connection" :
                    a.getString(6);
            settings.idleButtonTextValue = a.getString(3) == null ? "Retry" :
                    a.getString(3);

            // getDimensionPixelSize returns whole pixels; -1 marks the size as unset, and
            // applySettings then picks 18sp.
            settings.loadingTextSize = a.getDimensionPixelSize(15, -1);
            settings.idleTextSize = a.getDimensionPixelSize(9, -1);
            settings.loadingTextColor = a.getColor(14, Color.GRAY);
            // Defaults to the loading colour just read, so one colour attribute styles both texts.
            settings.idleTextColor = a.getColor(8, settings.loadingTextColor);

            settings.idleIconMarginBottom = a.getDimension(5, 0);
            settings.idleIconResId = a.getResourceId(4, 0);
            settings.overlayAlpha = a.getFloat(16, 0.8f);
            settings.loadingTextAppearance = a.getResourceId(10, 0);
            settings.idleTextAppearance = a.getResourceId(7, 0);

            settings.idleButtonStyleResId = a.getResourceId(0, 0);
            settings.progressBarStyleResId = a.getResourceId(1, 0);

            //read style list
            styleResId = a.getResourceId(23, 0);
            if (styleResId > 0){
                TypedArray styleListAttr = getResources().obtainTypedArray(styleResId);
                if (styleListAttr != null){
                    styleList = new ArrayList<LoadingViewSettings>();

                    //the first style is the current,
                    styleList.add(settings);
                    for (int i=0; i<styleListAttr.length(); i++) {
                        int resid = styleListAttr.getResourceId(i, 0);
                        if (resid > 0) {
                            // Each entry is parsed on its own by the LoadingViewSettings(Context,
                            // int) constructor, independent of this view's attributes.
                            LoadingViewSettings s = new LoadingViewSettings(getContext(), resid);
                            styleList.add(s);
                        }
                    }
                    styleListAttr.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    /**
     * @param unit the desired dimension unit.
     * @param size the desired size in the given units.
     */
    public void setIdleTextSizeWithUnit(int unit, float size) {
        // settings stores only the number and not the unit, so after an SP call it holds sp and
        // after a PX call it holds pixels.
        settings.idleTextSize = size;
        idleText.setTextSize(unit, size);
    }

    /**
     * @param unit the desired dimension unit.
     * @param size the desired size in the given units.
     */
    public void setLoadingTextSizeWithUnit(int unit, float size) {
        settings.loadingTextSize = size;
        loadingText.setTextSize(unit, size);
    }

    /**
     * Replays every setting through the setters. Text appearances are applied after the sizes, so
     * a textSize inside an appearance wins. The colours are applied after the appearances, so
     * settings' colours (gray by default) always win over an appearance colour.
     */
    protected void applySettings() {
        setLoading(settings.loadingVisible);
        setLoadingTextVisible(settings.loadingTextVisibleFlag);
        setIdleTextVisible(settings.idleTextVisibleFlag);
        setLoadingText(settings.loadingTextValue);
        setIdleText(settings.idleTextValue);
        setIdleButtonText(settings.idleButtonTextValue);
        // Runs before setIdleIconRes; the float margin is truncated to whole pixels, e.g. 7.6
        // becomes 7.
        setIdleIconVisible(settings.idleIconVisibleFlag, (int) settings.idleIconMarginBottom);
        setIdleButtonVisible(settings.idleButtonVisibleFlag);
        setIdleIconRes(settings.idleIconResId);

        // Example: with no size attributes both texts get 18sp. With only a loading size of 36px,
        // both get 36px, because the idle text copies loadingText.getTextSize() in pixels. With
        // both sizes given, each is applied independently.
        if (settings.loadingTextSize == -1) {
            setLoadingTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            setLoadingTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, settings.loadingTextSize);
        }
        if (settings.idleTextSize == -1) {
            if (settings.loadingTextSize == -1) {
                setIdleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, 18);
            } else {
                setIdleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, loadingText.getTextSize());
            }
        } else {
            setIdleTextSizeWithUnit(TypedValue.COMPLEX_UNIT_PX, settings.idleTextSize);
        }
        if (settings.loadingTextAppearance != 0) {
            loadingText.setTextAppearance(getContext(), settings.loadingTextAppearance);
        }

        if (settings.idleTextAppearance != 0) {
            idleText.setTextAppearance(getContext(), settings.idleTextAppearance);
        }

        setLoadingTextColor(settings.loadingTextColor);
        setIdleTextColor(settings.idleTextColor);

        // Both setters apply the alpha to whatever background exists now; the background setters
        // below call applyOverlayAlpha again, so the alpha also reaches a background set
        // afterwards.
        setOverlayMode(settings.overlayMode);
        setOverlayAlpha(settings.overlayAlpha);
        //set background later since it may overrides the overlay mode

        if (settings.backgroundResId > -1) {
            setBackgroundResource(settings.backgroundResId);
        } else {
            // Reached only when no background resource id was read; a colour of -1 counts as unset
            // and leaves the background untouched.
            if (settings.backgroundColor != -1) {
                setBackgroundColor(settings.backgroundColor);
            }
        }

        // Style resources are applied last, so attributes in them override anything set above,
        // e.g. a text in the button style replaces "Retry".
        if (settings.idleButtonStyleResId > 0) {
            setIdleButtonStyle(settings.idleButtonStyleResId);
        }
        if (settings.progressBarStyleResId > 0) {
            setProgressBarStyle(settings.progressBarStyleResId);
        }
    }

    /**
     * A back press in overlay mode while showing is always consumed (returns true), so the
     * activity never sees it. allowDismiss returning true keeps the view; false, or having no
     * listener, dismisses it. Other keys and states get the default handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isOverlayMode() && isShowing()) {
                if (viewListener != null) {
                    boolean allowDismiss = viewListener.allowDismiss(this);
                    if (!allowDismiss) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Focus is requested so the back key reaches onKeyPreIme; the listener runs after the view is
     * visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        requestFocus();

        if (viewListener != null) {
            viewListener.onShown(this);
        }
    }

    /**
     * Shows or hides the idle button
     */
    public void setIdleButtonVisible(boolean visible) {
        if (visible == false) {
            idleButton.setVisibility(GONE);
        }else{
            idleButton.setVisibility(VISIBLE);
        }

    }

    /**
     * Shows or hides the idle icon and sets its bottom margin
     */
    public void setIdleIconVisible(boolean visible, int offsetBottom) {

        // Also records and applies the bottom margin in pixels; the params cast requires idleIcon
        // to still carry the LinearLayout params set in initViews.
        if (visible == false) {
            idleIcon.setVisibility(GONE);
        }else{
            idleIcon.setVisibility(VISIBLE);
        }
        settings.idleIconMarginBottom = offsetBottom;
        ((LinearLayout.LayoutParams) idleIcon.getLayoutParams()).setMargins(0, 0, 0, offsetBottom);
    }

    /**
     * Shows or hides the idle text
     */
    public void setIdleTextVisible(boolean visible) {
        if (visible == false) {
            idleText.setVisibility(GONE);
        }else{
            idleText.setVisibility(VISIBLE);
        }
    }

    /**
     * Each background setter reapplies the overlay alpha to the new drawable, so overlay mode
     * survives a background change; e.g. a colour set in overlay mode at alpha 0.8 ends up at 204.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        applyOverlayAlpha();
    }

    /**
     * setBackground also passes through this method, so it gets the same alpha handling.
     */
    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);

        applyOverlayAlpha();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);

        applyOverlayAlpha();
    }

    /**
     * Set the style for the idle button
     *
     * @param resid
     */
    protected void setIdleButtonStyle(int resid) {

        TypedArray a = getContext().obtainStyledAttributes(resid,
                new int[]{android.R.attr.background, android.R.attr.minWidth, android.R.attr.minHeight,
                        android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.gravity, android.R.attr.text,
                        android.R.attr.textAppearance, android.R.attr.textColor, android.R.attr.textSize});

        // getIndexCount covers only the attributes the style defines, and getIndex returns a
        // position in the requested array, so the case labels are those positions: 0 background, 1
        // minWidth, 2 minHeight, 3 maxWidth, 4 maxHeight, 5 gravity, 6 text, 7 textAppearance, 8
        // textColor, 9 textSize. Attributes the style leaves out keep the button's current values.
        int count = a.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case 6:
                    // text
                    String text = a.getString(attr);
                    if (text != null) {
                        idleButton.setText(text);
                    }
                    break;
                case 8:
                    // textColor
                    int textColorResId = a.getResourceId(attr, -1);
                    // A colour resource reference is resolved through getResources; an inline
                    // colour is read with getColor; -1 means neither was found and the colour is
                    // left alone.
                    int textColorId;
                    if (textColorResId != -1) {
                        textColorId = -1;
                    } else {
                        textColorId = a.getColor(8, -1);
                    }

                    if (textColorResId != -1) {
                        idleButton.setTextColor(getResources().getColor(textColorResId));
                    } else if (textColorId != -1) {
                        idleButton.setTextColor(textColorId);
                    }
                    break;
                case 5:
                    // gravity
                    int gravity = a.getInt(attr, Gravity.CENTER);
                    idleButton.setGravity(gravity);
                    break;
                case 7:
                    // textAppearance
                    int appearance = a.getResourceId(attr, -1);
                    if (appearance != -1) {
                        idleButton.setTextAppearance(getContext(), appearance);
                    }
                    break;
                case 9:
                    // textSize
                    float textSize = a.getDimension(attr, -1);
                    // -1 marks absence; sizes that are found are in pixels, hence COMPLEX_UNIT_PX.
                    if (textSize != -1) {
                        idleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }

                    break;

                case 0:
                    // background
                    int backgroundId = a.getResourceId(attr, -1);
                    // As with textColor, a resource reference wins and a plain colour value is
                    // used only when there is none.
                    int bgId;
                    if (backgroundId != -1) {
                        bgId = -1;
                    } else {
                        bgId = a.getColor(attr, -1);
                    }
                    if (backgroundId != -1){
                        idleButton.setBackgroundResource(backgroundId);
                    }else if (bgId != -1){
                        idleButton.setBackgroundColor(bgId);
                    }
                    break;
                case 1:
                    // minWidth
                    float minWidth = a.getDimension(attr, -1);
                    // Dimensions are truncated to whole pixels, e.g. 12.7px becomes 12.
                    if (minWidth != -1.0f) {
                        idleButton.setMinWidth((int) minWidth);
                    }
                    break;
                case 2:
                    // minHeight
                    float minHeight = a.getDimension(attr, -1);
                    if (minHeight != -1) {
                        idleButton.setMinHeight((int) minHeight);
                    }
                    break;
                case 3:
                    // maxWidth
                    float maxWidth = a.getDimension(attr, -1);
                    if (maxWidth != -1) {
                        idleButton.setMaxWidth((int) maxWidth);
                    }
                    break;
                case 4:
                    // maxHeight
                    float maxHeight = a.getDimension(attr, -1);
                    if (maxHeight != -1) {
                        idleButton.setMaxHeight((int) maxHeight);
                    }
                    break;
                default:
                    break;
            }
        }
        a.recycle();
    }

    public void setIdleButtonText(String text) {

        // The assignment inside the call records the text in settings and passes it to the button
        // in one step.
        idleButton.setText(settings.idleButtonTextValue = text);
    }

    public void setIdleIconMarginBottom(int marginBottom) {
        settings.idleIconMarginBottom = marginBottom;
        ((LinearLayout.LayoutParams) idleIcon.getLayoutParams()).setMargins(0, 0, 0, marginBottom);
    }

    /**
     * Unlike the other setters, this one does not record the id in settings.
     */
    public void setIdleIconRes(int resId) {
        idleIcon.setImageResource(resId);
    }

    /**
     * A null listener leaves any earlier click listener on the button in place; the wrapper passes
     * this LoadingView, not the clicked button, to onClick2.
     */
    public void setIdleStateListener(final IdleClickListener listener) {
        if (listener != null) {
            idleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick2(LoadingView.this);
                }
            });
        }
    }

    public void setIdleText(String idleText) {
        settings.idleTextValue = idleText;
        this.idleText.setText(idleText);
    }

    public void setIdleTextColor(int idleTextColor) {
        settings.idleTextColor = idleTextColor;
        this.idleText.setTextColor(idleTextColor);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp, so settings.idleTextSize then holds sp
     * rather than pixels.
     */
    public void setIdleTextSize(float idleTextSize) {
        settings.idleTextSize = idleTextSize;
        this.idleText.setTextSize(idleTextSize);
    }

    /**
     * Only one container is visible at a time. Focus is requested on entering the loading state so
     * the back key can still be intercepted. The flag stored here also decides which text
     * setMessage writes.
     */
    public void setLoading(boolean isLoading) {
        settings.loadingVisible = isLoading;

        if (isLoading) {
            idleContainer.setVisibility(LinearLayout.GONE);

            loadingContainer.setVisibility(RelativeLayout.VISIBLE);

            requestFocus();
        } else {
            idleContainer.setVisibility(LinearLayout.VISIBLE);

            loadingContainer.setVisibility(RelativeLayout.GONE);
        }
    }

    public void setLoadingText(String loadingText) {
        settings.loadingTextValue = loadingText;
        this.loadingText.setText(loadingText);
    }

    public void setLoadingTextColor(int loadingTextColor) {
        settings.loadingTextColor = loadingTextColor;
        this.loadingText.setTextColor(loadingTextColor);
    }

    /**
     * As with setIdleTextSize, the stored value is in sp.
     */
    public void setLoadingTextSize(float loadingTextSize) {
        settings.loadingTextSize = loadingTextSize;
        this.loadingText.setTextSize(loadingTextSize);
    }

    public void setLoadingViewListener(LoadingViewListener listener) {
        this.viewListener = listener;
    }

    /**
     * Changes the visible state's text on screen only; settings keeps the earlier value, so
     * getLoadingText and getIdleText do not return the message.
     */
    public void setMessage(String message) {
        if (settings.loadingVisible) {
            loadingText.setText(message);
        } else {
            idleText.setText(message);
        }
    }

    public void setMessage(int stringResId) {
        if (settings.loadingVisible) {
            loadingText.setText(stringResId);
        } else {
            idleText.setText(stringResId);
        }
    }

    /**
     * Stored first, then applied at once to the current background.
     */
    public void setOverlayAlpha(float overlayAlpha) {
        settings.overlayAlpha = overlayAlpha;
        applyOverlayAlpha();
    }

    public void setOverlayMode(boolean overlayMode) {
        settings.overlayMode = overlayMode;
        applyOverlayAlpha();
    }

    /**
     * Reads by fixed positions in the requested array: 0 background, 1 minWidth, 2 minHeight, 5
     * indeterminateOnly, 7 indeterminateDrawable. Unlike the idle-button style, every call sets
     * the minimum size (0 when absent) and the indeterminate mode (true when absent); the
     * background and drawable change only when present.
     */
    protected void setProgressBarStyle(int resid) {
        TypedArray a = getContext().obtainStyledAttributes(resid,
                new int[]{android.R.attr.background, android.R.attr.minWidth, android.R.attr.minHeight,
                        android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.indeterminateOnly,
                        android.R.attr.indeterminateBehavior, android.R.attr.indeterminateDrawable,
                        android.R.attr.indeterminateDuration});

        // A background resource reference takes priority; getColor is tried only when there is
        // none, and -1 stays as "no background".
        int backgroundId = a.getResourceId(0, -1);
        int bgId;
        if (backgroundId != -1) {
            bgId = -1;
        } else {
            bgId = a.getColor(0, -1);
        }
        float minWidth = a.getDimension(1, 0);
        float minHeight = a.getDimension(2, 0);
        boolean indeterminateOnly = a.getBoolean(5, true);
        Drawable d = a.getDrawable(7);

        if (backgroundId > -1) {
            progressBar.setBackgroundResource(backgroundId);
        } else if (bgId != -1){
            progressBar.setBackgroundColor(bgId);
        }

        progressBar.setMinimumWidth((int) minWidth);
        progressBar.setMinimumHeight((int) minHeight);
        progressBar.setIndeterminate(indeterminateOnly);
        if (d != null) {
            progressBar.setIndeterminateDrawable(d);
        }

        a.recycle();
    }

    /**
     * Shows or hides the loading text
     */
    public void setLoadingTextVisible(boolean visible) {

        if (visible == false) {
            loadingText.setVisibility(GONE);
        }else{
            loadingText.setVisibility(VISIBLE);
        }
    }

    /**
     * LoadingView Settings, changes to this settings instance should not affect the view
     */
    public static class LoadingViewSettings {

        /**
         * Chooses whether the loading container, rather than the idle one, is shown.
         */
        protected boolean loadingVisible = true;
        protected boolean loadingTextVisibleFlag = true;
        protected boolean idleTextVisibleFlag = false;
        protected boolean idleButtonVisibleFlag = true;
        protected boolean idleIconVisibleFlag = true;
        protected boolean overlayMode = false;
        protected String loadingTextValue;
        /**
         * Text sizes hold pixels after parsing, a negative sentinel when unset (-1 from
         * readAttributes, -1.1f from a style entry), or sp after setIdleTextSize or
         * setLoadingTextSize.
         */
        protected float loadingTextSize;
        protected float idleTextSize;
        protected int loadingTextColor;
        protected int idleTextColor;
        /**
         * -1 when the attribute is not a resource reference; applySettings then looks at
         * backgroundColor.
         */
        protected int backgroundResId;
        protected int backgroundColor;
        protected String idleTextValue;

        /**
         * Pixels; truncated to int when applied.
         */
        protected float idleIconMarginBottom;
        protected int idleIconResId;
        /**
         * Fraction of full opacity used in overlay mode; the 0.8 default gives alpha 204.
         */
        protected float overlayAlpha;
        protected int loadingTextAppearance;
        protected int idleTextAppearance;
        protected String idleButtonTextValue;
        protected int idleButtonStyleResId;
        protected int progressBarStyleResId;

        /**
         * Defaults used before attributes are read; any field the parsing does not reach keeps
         * these values.
         */
        public LoadingViewSettings() {
            loadingTextValue = "Loading...";

            idleTextValue = "No Connection";
            idleButtonTextValue = "Retry";

            loadingTextSize = 18f;
            idleTextSize = 18f;

            loadingTextColor = Color.GRAY;
            idleTextColor = Color.GRAY;
        }

        /**
         * Builds settings from a style resource alone, with the same defaults and indices as
         * readAttributes. Unlike readAttributes, the background colour is always read, and sizes
         * use getDimension (fractional pixels) with -1.1f when unset.
         */
        public LoadingViewSettings(Context context, int styleResId){

            loadingTextValue = "Loading...";

            idleTextValue = "No Connection";
            idleButtonTextValue = "Retry";

            loadingTextSize = 18f;
            idleTextSize = 18f;

            loadingTextColor = Color.GRAY;
            idleTextColor = Color.GRAY;
            TypedArray a = context.obtainStyledAttributes(styleResId, StyleAttributes.LoadingView);
            try {
                //parse background
                backgroundResId = a.getResourceId(11, -1);
                try {
                    backgroundColor = a.getColor(11, -1);
                } catch (Exception e) {
                    //ignored
                }

                loadingVisible = a.getBoolean(12, true);
                overlayMode = a.getBoolean(17, false);
                loadingTextVisibleFlag = a.getBoolean(21, false);
                idleTextVisibleFlag = a.getBoolean(20, false);
                idleIconVisibleFlag = a.getBoolean(19, true);
                idleButtonVisibleFlag = a.getBoolean(18, true);

                loadingTextValue = (a.getString(13) == null ?
                        "Loading..." : a.getString(13));
                idleTextValue = (a.getString(6) == null ? "No Connection" : a.getString(6));
                idleButtonTextValue = (a.getString(3) == null ?
                        "Retry" : a.getString(3));


                loadingTextSize = a.getDimension(15, -1.1f);
                idleTextSize = a.getDimension(9, -1.1f);
                // Chained assignment: both colours first take the loading colour, then the idle
                // colour is replaced by its own attribute when present.
                idleTextColor = loadingTextColor = a.getColor(14, Color.GRAY);
                idleTextColor = a.getColor(8, loadingTextColor);

                idleIconMarginBottom = a.getDimension(5, 0);
                idleIconResId = a.getResourceId(4, 0);
                overlayAlpha = a.getFloat(16, 0.8f);
                loadingTextAppearance = a.getResourceId(10, 0);
                idleTextAppearance = a.getResourceId(7, 0);

                idleButtonStyleResId = a.getResourceId(0, 0);
                progressBarStyleResId = a.getResourceId(1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }

        }

    }

    /**
     * onShown runs after show makes the view visible, and onDismissed after dismiss sets it GONE;
     * allowDismiss is consulted only by onKeyPreIme.
     */
    public interface LoadingViewListener {
        /***
         * Called on the back event in overlay mode; returning true keeps the view shown.
         *
         * @param view
         */
        public boolean allowDismiss(LoadingView view);

        public void onDismissed(LoadingView view);

        public void onShown(LoadingView view);

    }

    /**
     * setIdleStateListener wraps this in the idle button's click listener and passes the
     * LoadingView, not the button, to onClick2.
     */
    public static abstract class IdleClickListener{
        public abstract void onClick2(LoadingView loadingView);
    }
}
