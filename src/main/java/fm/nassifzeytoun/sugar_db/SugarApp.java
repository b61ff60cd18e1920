package fm.nassifzeytoun.sugar_db;

import com.selnenia.core.common_resources.BaseApplication;

/**
 * Application base that starts the ORM once the application is created.
 */
public abstract class SugarApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
    }
}
