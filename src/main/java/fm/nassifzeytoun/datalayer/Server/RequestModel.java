/*
 * Holds the endpoint URL and string-entity body of one request, as built by
 * DOBRequestDataProvider. The no-argument constructor leaves both null until the setters run.
 */
package fm.nassifzeytoun.datalayer.Server;

import cz.msebera.android.httpclient.entity.StringEntity;

public class RequestModel {

    private String url;
    private StringEntity entity;

    public RequestModel() {
    }

    public StringEntity getEntity() {
        return entity;
    }

    public String getUrl() {
        return url;
    }

    public void setEntity(StringEntity entity) {
        this.entity = entity;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestModel(String url, StringEntity entity) {
        this.url = url;

        this.entity = entity;
    }
}
