package fm.nassifzeytoun;

/**
 * Attribute sets read with obtainStyledAttributes. The entries of R.styleable.LoadingView are
 * named lvNN_... so that their indices are the positions LoadingView reads.
 */
public final class StyleAttributes {
    public static final int[] LoadingView = R.styleable.LoadingView;
}
