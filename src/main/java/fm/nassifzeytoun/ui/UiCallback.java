package fm.nassifzeytoun.ui;

/**
 * The screen that most recently resumed, as held by ApplicationContext, for showing app-wide
 * loading.
 */
public interface UiCallback {
    void showLoading();

    void dismissLoading();
}
